/*
 * A GLSurfaceView subclass that only passes its context to the superclass.
 */
package com.sz.comm;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES view.
 */
public class SzGlView extends GLSurfaceView
{
	public SzGlView(Context INcontext)
	{
		super(INcontext);
	}
}

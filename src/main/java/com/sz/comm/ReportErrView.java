/*
 * A text view that shows, centred, the error text it is built with.
 */
package com.sz.comm;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows why the game can't start.
 */
public class ReportErrView extends TextView
{
	public ReportErrView(Context INcontext, String INerr)
	{
		super(INcontext);
		setGravity(Gravity.CENTER);
		setText(INerr);
	}
}

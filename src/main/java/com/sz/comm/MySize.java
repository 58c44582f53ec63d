/*
 * Holds a width and height pair, stored in MyActivity's supported-size list.
 */
package com.sz.comm;

public class MySize
{
	public int w = 0;
	public int h = 0;
	
	public MySize(int INw, int INh)
	{
		this.w = INw;
		this.h = INh;
	}
}

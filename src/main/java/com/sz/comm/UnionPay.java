package com.sz.comm;

/**
 * UnionPay: nothing here starts a payment, so none is pending when the activity comes back.
 */
public class UnionPay
{
	/**
	 * Calling this has no effect at any point of the activity's lifecycle.
	 */
	public static void onResume()
	{
	}
}

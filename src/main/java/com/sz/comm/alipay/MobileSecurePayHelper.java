/*
 * detectMobile_sp asks the package manager for PACKAGE; the lookup throws when the package isn't
 * installed, and any exception counts as not installed.
 */
package com.sz.comm.alipay;

import android.app.Activity;

/**
 * Tells whether Alipay's secure-payment service app is installed.
 */
public class MobileSecurePayHelper
{
	public static final String PACKAGE = "com.alipay.android.app";

	private Activity m_activity = null;

	public MobileSecurePayHelper(Activity INactivity)
	{
		m_activity = INactivity;
	}

	public boolean detectMobile_sp()
	{
		try
		{
			m_activity.getPackageManager().getPackageInfo(PACKAGE, 0);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}

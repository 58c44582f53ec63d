/*
 * Static helpers for debug logging and for dialogs. The alert's single confirm button has no
 * listener, so it only closes the alert. The progress dialog is shown before it is returned, so
 * the caller keeps it to dismiss later.
 */
package com.sz.comm.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper
{
	public static void log(String INtag, String INmsg)
	{
		Log.d(INtag, INmsg);
	}

	public static void showDialog(Activity INcontext, String INtitle, String INmsg, int INicon)
	{
		new AlertDialog.Builder(INcontext)
			.setIcon(INicon)
			.setTitle(INtitle)
			.setMessage(INmsg)
			.setPositiveButton("确定", null)
			.show();
	}

	public static ProgressDialog showProgress(Context INcontext, CharSequence INtitle, CharSequence INmsg, boolean INindeterminate, boolean INcancelable)
	{
		ProgressDialog dialog = new ProgressDialog(INcontext);
		dialog.setTitle(INtitle);
		dialog.setMessage(INmsg);
		dialog.setIndeterminate(INindeterminate);
		dialog.setCancelable(INcancelable);
		dialog.show();
		return dialog;
	}
}

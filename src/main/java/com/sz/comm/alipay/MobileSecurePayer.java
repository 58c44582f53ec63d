/*
 * pay binds to the service by its interface name, restricted to Alipay's package, and returns only
 * whether the bind was started. Once connected, the blocking Pay call runs on a new thread, off
 * the main thread. Its answer, or the exception text on failure, goes to the handler as obj with
 * the caller's what, after the service is unbound.
 */
package com.sz.comm.alipay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * Hands an order to Alipay's secure-payment service and its answer to a handler.
 */
public class MobileSecurePayer
{
	public boolean pay(final String INorder, final Handler INhandler, final int INwhat, final Activity INactivity)
	{
		Intent intent = new Intent(IAlixPay.class.getName());
		intent.setPackage(MobileSecurePayHelper.PACKAGE);
		ServiceConnection conn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName INname, final IBinder INservice)
			{
				final ServiceConnection self = this;
				new Thread()
				{
					public void run()
					{
						String result = null;
						try
						{
							result = IAlixPay.Stub.asInterface(INservice).Pay(INorder);
						}
						catch (Exception e)
						{
							result = e.toString();
						}
						INactivity.unbindService(self);
						INhandler.sendMessage(INhandler.obtainMessage(INwhat, result));
					}
				}.start();
			}

			public void onServiceDisconnected(ComponentName INname)
			{
			}
		};
		return INactivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
}

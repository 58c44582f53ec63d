package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the interface of Alipay's secure-payment service (not here): a local binder only.
 */
public interface IAlixPay extends IInterface
{
	String Pay(String INorder) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay
	{
		public Stub()
		{
			attachInterface(this, IAlixPay.class.getName());
		}

		public static IAlixPay asInterface(IBinder INbinder)
		{
			return (IAlixPay) INbinder.queryLocalInterface(IAlixPay.class.getName());
		}

		public IBinder asBinder()
		{
			return this;
		}
	}
}

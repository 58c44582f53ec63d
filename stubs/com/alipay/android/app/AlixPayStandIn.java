package com.alipay.android.app;

/**
 * Stand-in for Alipay's secure-payment service (a payment service, not here): every order is
 * answered unpaid, as cancelled by the user.
 */
public class AlixPayStandIn extends IAlixPay.Stub
{
	public String Pay(String INorder)
	{
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}

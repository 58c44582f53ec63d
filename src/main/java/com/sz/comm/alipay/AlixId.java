/*
 * Integer request codes for Alipay client actions: a payment and an installation check.
 */
package com.sz.comm.alipay;

/**
 * 
 * Alipay Client
 *
 */
public final class AlixId  {
	/**
	 * 支付交易
	 */
	public static final  int RQF_PAY = 1 ;
	/**
	 * 判断安装
	 */
	public static final  int RQF_INSTALL_CHECK = 2 ;
	
	public static final int BASE_ID = 0 ;
	
}

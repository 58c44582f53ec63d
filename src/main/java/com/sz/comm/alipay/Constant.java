/*
 * Holds the fixed HTTPS address of the Alipay service.
 */
package com.sz.comm.alipay;

public class Constant {
	/**
	 * 服务地址
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm" ;

}

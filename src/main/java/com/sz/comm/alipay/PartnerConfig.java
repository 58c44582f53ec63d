/*
 * Fixed Alipay settings: a base64 public key string and the file name of a plugin package.
 */
package com.sz.comm.alipay;

public class PartnerConfig {
	/**
	 * 安全公钥
	 */
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCxW5qusKh2lxLVlvA5osrjWaub7NyDhfB5JN0dbtL+8DKUM6w7RewJd+lRvG0HZyx4mMtniP2pJXYB/pIYeEfkHMZapHf/eoPD8+MCgmRKC/o2ap9KRkfU7zqN0BllXxRZbviT0RN+1OIo86KfbsD1zccstYZnVLJ7fjd9WW3cQIDAQAB";
    /**
     * The name ends in .apk, so it names an Android package file.
     */
    public static final String ALIPAY_PLUGIN_NAME = "20121018133442msp.apk" ;
    
}

package com.app.entity;

/**
 * 商户的PID、KEY
 */
public class Keys {

	// 合作商户ID。
	public static final String DEFAULT_PARTNER = "";
	// 商户收款账号。
	public static final String DEFAULT_SELLER = "";
	// 商户私钥。
	public static final String PRIVATE ="";
	// 支付宝公钥。
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3...................";
}

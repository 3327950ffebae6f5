/*
 * Seven payment parameters read from the same-named JSON keys, each kept as a string.
 */
package com.fenrimex.team.funnybike.bean;

/**
 * 微信支付实体类
 */
public class WePay {

	public String appid;
	public String noncestr;
	public String prepayid;
	public String timestamp;
	public String partnerid;
	public String pack;
	public String sign;
}

package com.fenrimex.team.funnybike.bean;

/**
 * Only flag, money and operate_at bind; Gson drops the other keys.
 */
public class DepositList {

	// id : "1", *
	// operate_type : "0",
	// operate_at : "0",
	// card_money : "1.00",
	// flag : "1",
	// money : "100.00",
	// user_id : "2",
	// pay_id : "35",
	// created_at : "2016-05-16"
	// is_pay : "1"

	public String flag;
	public String money;
	public String operate_at;

}

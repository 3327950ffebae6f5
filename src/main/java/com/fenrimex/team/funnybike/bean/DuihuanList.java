package com.fenrimex.team.funnybike.bean;

/**
 * Only the six declared fields bind. money is not among the sample keys and stays null unless
 * sent.
 */
public class DuihuanList {

	// id : "1",
	// user_id : "1",
	// merchant_id : "3",
	// mall_itm_id : "1",
	// serial_no : "1",
	// title : "20元猫里奥现金券",
	// created_at : "2016-06-15 12:23:08",
	// updated_at : "2016-06-15",
	// in_price : "1111.00",
	// price : "1111.00",
	// integral : "1"

	public String id;
	public String money;
	public String title;
	public String created_at;
	public String updated_at;
	public String integral;
}

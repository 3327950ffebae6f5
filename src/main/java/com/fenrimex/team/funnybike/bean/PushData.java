package com.fenrimex.team.funnybike.bean;

public class PushData {

	// type ---0 纯通知 1 订单消息 2 优惠券消息 3 月卡消息

	// id --------- type = 1 订单id

	// ----------type = 2 优惠券ID

	// ----------type = 3 原因： 1 购买成功；2 即将到期；3 （自动）过期；4 免费骑行开始；

	public int type;

	/**
	 * What id refers to depends on type, as the codes above list.
	 */
	public String id;

}

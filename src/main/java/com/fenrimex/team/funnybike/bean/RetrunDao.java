package com.fenrimex.team.funnybike.bean;

public class RetrunDao extends Base<RetrunDao.Return> {

	/**
	 * car_status : 3 journal_status : 2 mileage : ----- time : 0 journal_status :
	 * 2 0 是已还车，未提交行程 1 是未还车已提交行程 2 是行程已完成 3 无订单（正常情况）
	 */

	public class Return {
		/**
		 * An int, so a missing journal_status reads as 0, the first status in the note.
		 */
		public int journal_status;
		public String journal_id;
		public String mileage;
		public String time;
		// 3 车已离桩 4 车已还桩 
		public String car_status;
	}
}

package com.fenrimex.team.funnybike.bean;

/**
 * Envelope for the current ride state of one car.
 */
public class YongCheDao extends Base<YongCheDao.YongChe> {

	// journal_status : 0, journal_id : 0（int类型）
	//

	// WEB返回：
	// car_status : 1, 车辆状态，1可借，2租借中（不能用了），3借用中，4已还车，5维修中，6已预订(保留)
	// start_lat : 32.098551, 维度
	// start_lng : 118.833579, 经度
	// start_time : 2016-06-19 16:55, 开始时间
	// end_lat : 32.098551, 结束维度
	// end_lng : 118.833579, 结束经度
	// end_time : 2016-06-19 17:40 结束时间

	public class YongChe {

		/**
		 * is_reserved : 0, car_id : 306, mileage : 0, lng : 0.000000, lat :
		 * 0.000000, journal_status : 2, car_status : 4, car_status_name :
		 * 已还车，未提交行程 journal_id : 1236030, time : 2016-06-24
		 * 10:48:50,花了多长时间用车
		 */

		public String mileage;
		/**
		 * lng and lat are strings such as "0.000000"; parse them before use.
		 */
		public String lng;
		public String lat;
		// 0 是已还车，未提交行程 ; 1 是未还车已提交行程 ; 2 是行程已完成; 3 无订单（正常情况） 4 提交成功（OK）
		public int journal_status;
		/**
		 * car_id and journal_id are ints, but car_status is a string, so compare it as text, e.g.
		 * "4".
		 */
		public int car_id;
		public String car_status_name;
		public String car_status;
		public String time;
		public int journal_id;

	}

}

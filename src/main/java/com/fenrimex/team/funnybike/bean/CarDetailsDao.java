/*
 * Car detail response. lat and lng are doubles, reserved_start is a long, and the int flags read 0
 * when absent.
 */
package com.fenrimex.team.funnybike.bean;

public class CarDetailsDao extends Base<CarDetailsDao.CarDetails> {

	public class CarDetails {

		public int is_reserved;
		public  double lat;
		public double lng;
		public int is_owner;
		public long reserved_start;
		public String reserve_id;
		public String car_id;
	}
}

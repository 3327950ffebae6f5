package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class MainDao extends Base<MainDao.Main> {

	/**
	 * agent_id : 1,
	 */

	public class Main {

		/**
		 * Outline points of the area, parsed as doubles.
		 */
		public ArrayList<Area> area;

		/**
		 * car_count : 38, lat : 31.236812, lng : 121.407462, name : 侨光大厦 city : 上海市,
		 * district : 河东新区, car_no : 312676245, id : 1230428, address : 河东新区上海市昌乐路93号,
		 * province : 上海市,
		 */

		public ArrayList<CarList> stand_list;

		/**
		 * car_count : 1, car_no : 000001, id : 2000 image : ,
		 * name : 测试车辆,
		 */

		public ArrayList<CarList> car_list;

		/**
		 * Every field from here on is optional; a key missing from the response leaves null.
		 */
		public String agent_id;

		public MainRule rule;

		public String margin;

		public String notice_title;

		public String notice_url;

		public String main_bg;

		public String discount;

		/**
		 * Every pricing number is a string, e.g. price "30" and max_price "300", so parse before
		 * use.
		 */
		public class MainRule {
			/**
			 * max_time : 3, free_unit : Âàâ, free_time : 15, price_unit :
			 * Âàâ, price : 30, price_time : 5, max_unit : Âàâ,
			 * max_price : 300,
			 */

			public String max_time;

			public String free_unit;

			public String free_time;

			public String price_unit;

			public String price;

			public String max_unit;

			public String max_price;

			public String price_time;

		}

		/**
		 * Shared by stand_list and car_list. Each list fills only the keys it sends, and the rest
		 * stay null or 0.0.
		 */
		public class CarList {

			/**
			 * lat : 2.200000 lng : 1.234567 address : 居家 user_mobile : 13888888888
			 * cur_lat : 23.200000 cur_lng : 11.234567 start_time :
			 * 2016-09-01 00:00 end_time : 2016-09-31 00:00
			 */

			public double lat;

			public double lng;

			public String car_no;

			public String id;

			public String image;

			public String name;

			public String car_count;

			public String address;

			public String city;

			public String province;

			public String district;

			public String distance;

			public String service;

			public String user_mobile;

			/**
			 * cur_lat and cur_lng default to 0.0 when absent, which looks the same as a real zero.
			 */
			public double cur_lat;

			public double cur_lng;

		}


		/**
		 * lat : 46.512336 lng : 37.669122
		 */

		public class Area {

			public double lat;

			public double lng;
        }
	}


}

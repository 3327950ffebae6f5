package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class TripDetailsDao extends Base<TripDetailsDao.TripDetails> {

	/**
	 * Detail of one trip. Every field but lant and attach_img is a string, and a key missing from the response stays null.
	 */
	public class TripDetails {

		/**
		 * Route points, each with string lat and lng such as "31.100059".
		 */
		public ArrayList<LatLng> lant;

		// trip_no : 150100000000000001, *
		// operator_id : 0
		// begin_lat : 0.000000, *
		// end_lat : 0.000000, *
		// elctrombile_id : 3017, *
		// id : 0, *
		// money : 0, *
		// user_id : 1, *
		// pay_id : 0
		// status : 1, *
		// begin_time : 2016-06-04 16:33:32 *
		// type : 2
		// begin_address : *
		// end_address : *
		// begin_lng : 0.000000, *
		// end_lng : 0.000000, *
		// content : 洗车不干净 *
		// img :
		// attach_img: Array[0]
		// created: 2016-06-16 08:36:11 *
		// created_at 2016-06-16


		public String id;
		public String begin_lat;
		public String end_lat;
		public String elctrombile_id;
		public String begin_address;
		public String end_address;
		public String begin_lng;
		public String end_lng;
		/**
		 * Numeric JSON values such as status 1 or money 0 are read into these strings as "1" and
		 * "0".
		 */
		public String status;
		public String money;
		public String begin_time;
		public String end_time;
		public String content;
		public String created_at;
		public String created;
		/**
		 * img is a single string; attach_img is a list, as the response sends it (Array[0] above).
		 */
		public String img;
		public ArrayList<String> attach_img;
		public String time;
		public String operator_id;
		public String user_id;
		public String pay_id;
		public String type;
		public String trip_no;
		public String join_trader_id;

		public String location_id;
		public String stand_id;
		public String updated_at;

		public class LatLng {
			// {"lat":"31.100059","lng":"121.515740"};
			public String lat;
			public String lng;
		}

		// trip_no : 150100000000000001,
		// begin_lat : 0.000000,
		// end_lat : 0.000000,
		// elctrombile_id : 3017,
		// id : 1826,
		// money : 0,
		// status : 1,
		// begin_time : 2016-06-04 16:33:32
		// begin_address :
		// end_address :
		// begin_lng : 0.000000,
		// end_lng : 0.000000,

	}

}

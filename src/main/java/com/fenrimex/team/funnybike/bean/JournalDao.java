package com.fenrimex.team.funnybike.bean;

public class JournalDao extends BaseList<JournalDao.Journal> {

	public class Journal {

		// "created_at": "2016-07-26",
		// "region_id": "1",
		// "operator_id": "1",
		// "begin_lat": "0.000000",
		// "elctrombile_id": "259",
		// "id": "1224655",
		// "trip_no": "1212112121212122",
		// "car_no": "0000000xx",
		// "user_id": "1",
		// "sector_id": "1",
		// "end_address": "暂无",
		// "real_end_lng": "0.000000",
		// "begin_address": "暂无",
		// "real_end_address": "暂无",
		// "end_lng": "0.000000",
		// "chip": "15300000000",
		// "real_end_lat": "0.000000",
		// "begin_time": "2016-07-26 9:25",
		// "status": 2,
		// "updated_at": "2016-07-26",
		// "join_trader_id": "1",
		// "money": "19.00",
		// "station_id": "3",
		// "begin_lng": "0.000000",
		// "end_lat": "0.000000",
		// "edition_id": "1",
		// "c_station_id": "3",
		// "vender_id": "1",
		// "end_time": "2016-07-26 9:30"
		public String created_at;
		/**
		 * This spelling is the key Gson matches, so renaming the field stops it from binding.
		 */
		public String elctrombile_id;
		public String id;
		public String trip_no;
		public String car_no;
		/**
		 * status arrives as a JSON number, e.g. 2. A missing key leaves 0.
		 */
		public int status;
		/**
		 * money and the coordinates are strings such as "19.00" and "0.000000", so parse them
		 * before computing.
		 */
		public String money;
		public String begin_address;
		public String end_address;
		public String begin_lng;
		public String begin_lat;
		public String end_lng;
		public String end_lat;
		/**
		 * time is not among the sample keys, so it stays null unless the response sends it.
		 */
		public String time;
	}

}

// "data": [
// {
// "created": "2016-07-32 9:33",
// "elctrombile_id": "34",
// "id": "1571",
// "trip_no": "78",
// "begin_address": "dfgersth",
// "end_address": "sdfsd",
// "money": "0.00",
// "status": 2,
// "chip": "34.00",
// "region_id": "0",
// "begin_time": "2016-07-32 9:33",
// "end_time": "2016-07-32 9:43",
// "join_trader_id": "0",
// "vender_id": "0",
// "station_id": "0",
// "sector_id": "0",
// "edition_id": "0",
// "updated_at": "2016-07-32",
// "created_at": "2016-07-32",
// "begin_lng": "121.513381",
// "begin_lat": "32.563432",
// "end_lng": "121.563423",
// "end_lat": "32.563453",
// "user_id": "78",
// "stand_id": "0",
// "pay_id": "0",
// "operator_id": "0",
// "c_station_id": "0",
// "real_end_lng": "0.000000",
// "real_end_lat": "0.000000",
// "real_end_address": "暂无"
// }
// ]

// [FMDB][Error] 1 error in statement: CREATE TABLE `journal` (
// `created_at` text , `region_id` text , `operator_id` text , `begin_lat` text
// , `elctrombile_id` text , `id` text , `trip_no` text , `car_no` text ,
// `user_id` text , `sector_id` text , `end_address` text , `real_end_lng` text
// , `begin_address` text , `real_end_address` text , `end_lng` text , `chip`
// text , `real_end_lat` text , `begin_time` text , `status` text , `edition_id`
// text , `updated_at` text , `join_trader_id` text , `money` text ,
// `station_id` text , `begin_lng` text , `end_lat` text , `edition_id` text ,
// `c_station_id` text , `vender_id` text , `real_end_time` text , `end_time`
// text ,  PRIMARY KEY (`id`) ) ENGINE=InnoDB DEFAULT CHARSET=utf8

package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class ShangJiaShuDao extends Base<ShangJiaShuDao.Shangjia> {

	// plus : Array [4]
	// minus : Array [0]
	// 0 : ID
	// 1 : updated_at : 1948/5/4 ？？
	// 2 : code : 0 ？？
	// 3 : msg : OK ？？
	// 4 : data : ID
	// {
	// 5 : id : 7 ？？
	// 6 : serial_no : 7580990660478 ？？
	// 7 : created_at : 1948/5/4 ？？
	// 8 : plus_count : 4 ？？
	// 9 : minus_count : 0 ？？
	// }

	public class Shangjia {

		public String id;
		public String created_at;
		/**
		 * Item lists. The counts arrive separately as strings in plus_count and minus_count and
		 * are not taken from these lists.
		 */
		public ArrayList<ShangJiaData> plus;
		public ArrayList<ShangJiaData> minus;

		public String minus_count;
		public String plus_count;

		public class ShangJiaData {
			public String id;
			public String name;
			public String in_price;
			public String price;
			public String serial_no;

		}
	}

}

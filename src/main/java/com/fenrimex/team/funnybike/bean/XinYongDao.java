package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class XinYongDao extends Base<XinYongDao.XinYongData> {

	// List : Array [1]
	// 0 : type : 1
	// 1 : flag : 1
	// 	relation_id = "<null>";
	// created_at = "2016-05-09";
	// id = 1;
	// score = 1;
	// type = 1;
	// }
	// , credit : 0, time : 2016-05-09

	public class XinYongData {

		/**
		 * type : 1, flag : 1, relation_id : , created_at : 2016-05-09
		 */

		public ArrayList<XinYongList> list;

		/**
		 * score and time are strings, while credit is an int that defaults to 0.
		 */
		public String score;

		public String time;

		public int credit;

		public class XinYongList {
			/**
			 * type and flag are ints here; relation_id may arrive as null.
			 */
			public int type;
			public int flag;
			public String relation_id;
			public String created_at;
			public String score;
			public String id;
		}
	}

}

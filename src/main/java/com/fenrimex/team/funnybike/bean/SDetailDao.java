package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class SDetailDao extends Base<SDetailDao.SDetail> {

	// code": 0,
	// "msg": "OK",
	// "data": {
	// "id": "100",
	// "relation_id": "2042",
	// "created_at": "2016-07-14",
	// "title": "我的报修",
	// "content": "报修电车",
	// "img": [],
	// "attach_img": [],
	// "updated_at": "2016-07-14",
	// "reply": "系统已为您报修"
	// },

	public class SDetail {
		public String relation_id;
		public String id;
		public String created_at;
		public String title;
		public String content;
		/**
		 * String lists: an empty JSON array gives an empty list, and a missing key gives null.
		 */
		public ArrayList<String> img;
		public ArrayList<String> attach_img;
		public String updated_at;
		public String reply;
	}

}

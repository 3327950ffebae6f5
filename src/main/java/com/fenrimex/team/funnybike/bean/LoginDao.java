/*
 * Login response whose data holds the account record: identity, token, balances, codes and
 * month-card state. Money and counts arrive as strings. Only left_day and month_card_id are ints,
 * and they read 0 when the key is absent.
 */
package com.fenrimex.team.funnybike.bean;

public class LoginDao extends Base<LoginDao.Login> {
	
	public class Login {

		/**
		 * balance : 0.00, credit : 0 expense : 178.68, id : 7 04, id_negative_img : , id_positive_img : , identified_no : , login : ,
		 * login_hidden : , margin : 0.00, msg_count : 0, name : , token : , user_img :
		 */

		public int left_day;

		public int month_card_id; // 0 不可领取， 1未领取，2已领取，3 已过期；

		/**
		 * The month-card period bounds are kept as raw strings, with no date parsing here.
		 */
		public String month_start;
		public String month_end;
		public String id;
		public String login;
		public String login_hidden;
		public String margin;
		public String expense;
		public String balance;
		public String credit;
		public String identified_no;
		public String id_positive_img;
		public String id_reverse_img;
		public String msg_count;
		public String name;
		public String user_img;
		public String token;

		public String my_code;
		public String integral;
		public String invite_code;
		public String realname;
		
	}

}

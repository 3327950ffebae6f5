/*
 * Response whose data carries a user's login and password, a pay string and an is_new string.
 */
package com.fenrimex.team.funnybike.bean;

public class AliRengouDao extends Base<AliRengouDao.RenGou> {

	public class RenGou {

		public User user;

		public class User {

			public String login;

			public String password;
		}

		public String pay;

		public String is_new;

	}
}

/*
 * Response whose data carries a user's login and password, a WePay parameter set and an is_new
 * string.
 */
package com.fenrimex.team.funnybike.bean;

public class WePayRenGou extends Base<WePayRenGou.RenGou> {

	public class RenGou {

		public User user;

		public class User {

			public String login;

			public String password;
		}

		public WePay pay;

		public String is_new;
	}

}

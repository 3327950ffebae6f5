/*
 * Response whose data holds two ad entries, first and second, each with image, notice and content
 * strings.
 */
package com.fenrimex.team.funnybike.bean;

public class AdDao extends Base<AdDao.Ad> {

	public class Ad {

		public Ads first;

		public Ads second;

		public class Ads {
			public String main_bg;
			public String thumb;
			public String notice_title;
			public String notice_url;
			public String content;
		}
	}

}

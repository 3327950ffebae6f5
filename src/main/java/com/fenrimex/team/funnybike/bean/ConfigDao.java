/*
 * List response of config entries, each an id, name, url and content string.
 */
package com.fenrimex.team.funnybike.bean;

public class ConfigDao extends BaseList<ConfigDao.Config> {

	public class Config {
		public String id;
		public String name;
		public String url;
		public String content;
	}

}

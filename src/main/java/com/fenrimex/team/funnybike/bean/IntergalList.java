/*
 * Points payload: a total intergal string and a list of entries, each with type, flag, score, date
 * and related id.
 */
package com.fenrimex.team.funnybike.bean;

import java.util.List;

public class IntergalList {

	public String intergal;

	public List<Intergal> list;

	public class Intergal {
		public String type;
		public String flag;
		public String score;
		public String created_at;
		public String relation_id;

	}

}

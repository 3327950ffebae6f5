package com.fenrimex.team.funnybike.bean;

/**
 * Fault列表<br>
 * 
 */
public class FaultList {

	// id : "18218",

	// name: 故障30"}

	public String id;
	public String name;

	/**
	 * Starts false on each parsed row unless the response sends is_checked.
	 */
	public Boolean is_checked = false;

}

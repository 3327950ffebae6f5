package com.fenrimex.team.funnybike.bean;

/**
 * Only id, name, url and content bind; total and showNum are dropped.
 */
public class ServiceList {

	// id : "12", *
	// name : "洗车", *
	// url : "", *
	// total : 0,
	// showNum : 5,
	// fullShowNum : 0,
	// content : "有疑问详询800人民币..."

	public String id;
	public String name;
	public String url;
	public String content;
}

/*
 * One address entry. Coordinates arrive as strings, so lat and lng must be parsed before numeric
 * use.
 */
package com.fenrimex.team.funnybike.bean;

public class AddressList {

	// "id":"3147","title":"西藏路新汇中心",
	// "address":"上海市黄浦区西藏南路4,6,8号、西藏南路212,216,218弄",
	// "lat":"31.240374000000","lng":"121.490611000000",
	// "district":"黄浦区"

	public String id;
	public String title;
	public String address;
	public String lat;
	public String lng;
	public String district;
}

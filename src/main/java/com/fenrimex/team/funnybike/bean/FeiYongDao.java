/*
 * Fee response. Its data gives distance, money, time and car number as strings, plus lant, the
 * route as a list of lat/lng string pairs.
 */
package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class FeiYongDao extends Base<FeiYongDao.FeiYong> {

	public class FeiYong {

		public String dis;
		public String money;
		public String time;
		public String car_no;
		public ArrayList<LatLng> lant;
// {"lat":"12.0","lng":"12.0","polyline_tnstride":"21166"}
		public class LatLng {
			public String lat;
			public String lng;
		}

	}

}

package com.fenrimex.team.funnybike.bean;

public class RecordDao extends BaseList<RecordDao.Record> {

	// lng: 121.498342,
	// lat: 31.271614

	public class Record {
		/**
		 * Coordinates are kept as strings, e.g. "31.271614"; convert them before plotting.
		 */
		public String lng;
		public String lat;
	}

	// "data": [
	// {
	// "id": "42141",
	// "polyline_id": "220609450",
	// "lat": "121.513168",
	// "lng": "31.100347",
	// "created_at": "2016-05-30",
	// "polyline_tnstride": "1237902"
	// },

}

package com.fenrimex.team.funnybike.bean;

import java.util.List;

public class XingchengDetail {

    // "trip_no": "23232323" ????
    // "type": "0" ????

    // "created": "2016-06-13 14:02:13" ????

    // "join_trader_id": "2122",
    // "vender_id": "0", ????
    // "station_id": "0",
    // "elctrombile_id": "2995",
    // "edition_id": "1",

    // "operator_id": "0", ????
    // "user_id": "1110039",
    // "location_id": "0", ????

    // "region_id": "140100",
    // "created_at": "2016-06-13",

    // "img": null,
    // "id": "314458", ????

    // "stand_id": "6555649", ????

    // "attach_img": null, ????

    // "end_lng": "112.537777",
    // "updated_at": "2016-06-13",
    // "begin_lng": "112.532591",
    // "pay_id": "0",
    // "c_station_id": "0",
    // "end_lat": "36.804623",
    // "money": "0.00",
    // "sector_id": "0",
    // "begin_lat": "36.865300",
    // "begin_time": "2016-06-13 14:02:13",
    // "content": null, ????
    // "real_end_lng": "112.537777",
    // "real_end_lat": "36.804623",
    // "end_time": "2016-06-13 14:16:01",
    // "status": 2,
    // "car_no": "918025453",
    // "real_end_time": "2016-06-13 14:16:01",
    // "lant":
    // [{ "lat": "36.804623",
    // "lng": "112.537777"
    // }]

    public String id;
    public String begin_address;
    public String end_address;
    /**
     * Boxed Doubles: Gson parses numeric strings such as "112.532591" into them. A missing or null
     * key leaves null, not 0.
     */
    public Double begin_lng;
    public Double begin_lat;
    public Double end_lng;
    public Double end_lat;
    /**
     * status is a string, so a numeric 2 arrives as "2".
     */
    public String status;
    public String money;
    public String car_no;
    public String elctrombile_id;
    public String join_trader_id;
    public String operator_id;
    public String user_id;
    // type  0 ---》 跑客
    public String type;
    public String location_id;
    public String stand_id;
    public String trip_no;
    public String pay_id;
    public String updated_at;
    /**
     * The sample sends JSON null for these, which leaves the fields null; attach_img is otherwise
     * a list, as the endpoint sends it.
     */
    public List<String> attach_img;
    public String content;
    public String img;
    public String created;
    public String begin_time;
    public String end_time;
    public String created_at;
    public String time;

    /**
     * Null when the response has no lant key.
     */
    public List<Lant> lant;

    /**
     * Point values are boxed Doubles, so unboxing a missing lat or lng throws.
     */
    public class Lant {

        // "lng": "36.804623",
        // "lat": "112.537777"
        public Double lat;
        public Double lng;
    }
}

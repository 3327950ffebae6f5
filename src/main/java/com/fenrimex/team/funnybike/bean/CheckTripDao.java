/*
 * Response for a trip check. Its data pairs the car's current state (position, mileage, status and
 * journal ids) with the user's account record.
 */
package com.fenrimex.team.funnybike.bean;

public class CheckTripDao extends Base<CheckTripDao.CheckTrip> {



    public class CheckTrip {

        public Car car;
        public User user;

        public class Car {

            public String lng;
            public String mileage;
            public String lat;
            /**
             * These int fields read 0 when the key is absent, unlike the String fields, which stay
             * null.
             */
            public int journal_status;
            public int car_id;
            public String car_status_name;
            public String car_status;
            public String time;
            public int journal_id;
        }

        /**
         * Every user field is a String, including numeric ones such as balance and credit, so
         * callers must parse them.
         */
        public class User {

            public String id;
            public String login;
            public String realname;
            public String margin;
            public String expense;
            public String balance;
            public String credit;
            public String identified_no;
            public String id_positive_img;
            public String id_reverse_img;
            public String msg_count;
            public String name;
            public String user_img;
            public String token;
            public String invite_code;
            public String my_code;
            public String integral;
            public String login_hidden;

        }
    }

}

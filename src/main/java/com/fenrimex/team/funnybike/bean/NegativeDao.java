/*
 * List response of negative credit records, parsed into Negative entries.
 */
package com.fenrimex.team.funnybike.bean;

public class NegativeDao extends BaseList<NegativeDao.Negative> {

    // "id": "9",
    // "relation_id": "0",
    // "created_at": "2016-08-10",
    // "operator_id": "0",
    // "is": "0",
    // "reason": "撞车",
    // "type": "1",
    // "status": 2,
    // "out_time": "2016-08-10 21:11:53"

    public class Negative {
        public String id;
        public String relation_id;
        public String created_at;
        /**
         * status is an int, so an absent key gives 0. id, type and score stay strings and need
         * parsing for numeric use.
         */
        public int status;
        public String reason;
        public String type;
        public String score;
    }

}

/*
 * Month-card response. Its data holds the list of cards plus free_hour and left_day counters as
 * ints.
 */
package com.fenrimex.team.funnybike.bean;

import java.util.ArrayList;

public class YueKaDao extends Base<YueKaDao.YueKa> {

    // {"data":[{"id":"50","type":"1","month":"1","amount":"30.00","discount":"30.00","total":"60.00","status":"0","created_at":"2016-05-15"}],"bill_id":"20160517174052-5C2x9JYc-TSm0BM3L"}

    public class YueKa {

        public ArrayList<YueKaList> card_list;

        public int free_hour;
        public int left_day;

        public class YueKaList {
            public int id;
            /**
             * Prices are floats, so a value such as 60.00 is read as 60.0.
             */
            public float total;
            public float amount;
            public float discount;
            public int month;
            /**
             * status reads 0 when the key is absent.
             */
            public int status = 0;
        }

    }
}

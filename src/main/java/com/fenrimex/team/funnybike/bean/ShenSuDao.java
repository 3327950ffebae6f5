/*
 * List response of appeal records, parsed by Gson into ShenSu entries with title, content, reason
 * and dates.
 */
package com.fenrimex.team.funnybike.bean;

public class ShenSuDao extends BaseList<ShenSuDao.ShenSu> {

    // {"code":0,"msg":"OK","data":[
    // {"id":"48","type":"1","status":"3",
    // "title":"------","content":"aaaaaaaaaaaaaaaaa","created_at":"2016-05-16",
    // "updated_at":"2016-05-17","relation_id":"201605160955363179238"}],
    // "bill_id":"20160517201256-rTucxlfd-myYMhefZ"}

    public class ShenSu {
        /**
         * An int, so an absent key gives 0. id, type and score remain strings and must be parsed
         * before comparing numbers.
         */
        public int status;
        public String content;
        public String id;
        public String title;
        public String created_at;
        public String relation_id;
        public String reason;
        public String type;
        public String score;
    }

}

package com.fenrimex.team.funnybike.bean;

// {
// "code": 0,
// "msg": "OK",
// "data": {

// },
// "reason": "",
// "bill_id": "20160816171304-aW46yU6I-ygPACad"
// }
public class IntergalListDao extends Base<IntergalList> {
}

/*
 * List response of recharge options. Money is static nested, and status reads 0 when the key is
 * absent.
 */
package com.fenrimex.team.funnybike.bean;

public class MoneyDao extends BaseList<MoneyDao.Money> {

    public static class Money {

        public String id;
        public String total_money;
        public String true_money;
        public String charge_rule;
        public int status = 0;

    }

}

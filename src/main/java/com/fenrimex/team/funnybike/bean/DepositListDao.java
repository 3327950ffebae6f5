/*
 * List response whose data is parsed into DepositList entries.
 */
package com.fenrimex.team.funnybike.bean;

public class DepositListDao extends BaseList<DepositList> {

}

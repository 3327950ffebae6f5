/*
 * List response whose data is parsed into FaultList entries.
 */
package com.fenrimex.team.funnybike.bean;

public class FaultListDao extends BaseList<FaultList> {

}

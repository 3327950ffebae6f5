/*
 * List response whose data is parsed into ServiceList entries.
 */
package com.fenrimex.team.funnybike.bean;

public class ServiceListDao extends BaseList<ServiceList> {

}

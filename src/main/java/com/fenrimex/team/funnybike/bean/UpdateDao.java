/*
 * List response whose data entries are Updata records.
 */
package com.fenrimex.team.funnybike.bean;

public class UpdateDao extends BaseList<Updata> {

}

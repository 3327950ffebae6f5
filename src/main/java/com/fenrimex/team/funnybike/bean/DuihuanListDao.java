/*
 * List response whose data is parsed into DuihuanList entries.
 */
package com.fenrimex.team.funnybike.bean;

public class DuihuanListDao extends BaseList<DuihuanList> {

}

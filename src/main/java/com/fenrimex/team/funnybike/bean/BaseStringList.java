/*
 * List response whose data is a list of plain strings.
 */
package com.fenrimex.team.funnybike.bean;

public class BaseStringList extends BaseList<String> {

}

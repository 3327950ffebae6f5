/*
 * Single-object response whose data is one WePay parameter set.
 */
package com.fenrimex.team.funnybike.bean;

public class WePayDao extends Base<WePay> {

}

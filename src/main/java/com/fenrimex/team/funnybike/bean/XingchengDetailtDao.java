/*
 * Single-object response whose data is one XingchengDetail record.
 */
package com.fenrimex.team.funnybike.bean;

public class XingchengDetailtDao extends Base<XingchengDetail> {

}

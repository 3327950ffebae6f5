package com.fenrimex.team.funnybike.event;

/**
 * 查询当前行程
 */

public class CheckTripEvent {
}

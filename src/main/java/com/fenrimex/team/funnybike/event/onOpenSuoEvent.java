package com.fenrimex.team.funnybike.event;

/**
 * 开锁
 */

public class onOpenSuoEvent {
}

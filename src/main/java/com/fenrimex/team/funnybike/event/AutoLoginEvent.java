package com.fenrimex.team.funnybike.event;

/**
 * 自动登录
 */

public class AutoLoginEvent {
}

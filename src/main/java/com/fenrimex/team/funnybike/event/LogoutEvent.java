/*
 * Event object carrying one int type value given to its constructor.
 */
package com.fenrimex.team.funnybike.event;

/**
 * 退出登录
 */

public class LogoutEvent {
    public int type;

    public LogoutEvent(int type) {
        this.type = type;
    }
}

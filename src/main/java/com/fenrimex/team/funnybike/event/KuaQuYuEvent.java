/*
 * Event object with one public string msg, null until a sender assigns it.
 */
package com.fenrimex.team.funnybike.event;

public class KuaQuYuEvent {
    public String msg;
}

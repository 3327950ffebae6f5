/*
 * Event object carrying one int type value given to its constructor.
 */
package com.fenrimex.team.funnybike.event;

public class YongCheEvent {
    public int type;

    public YongCheEvent(int type) {
        this.type = type;
    }
}

/*
 * Event object carrying one string result, passed in through the constructor.
 */
package com.fenrimex.team.funnybike.event;

public class GetCodeEvent {
    public String result;

    public GetCodeEvent(String result) {
        this.result = result;
    }
}

package com.fenrimex.team.funnybike.event;

/**
 * 蓝牙连接
 */

public class onBlueToothEvent {
    /**
     * Defaults to an empty string rather than null until the poster sets it.
     */
    public String deviceName = "";
    /**
     * Set by the scan screen: whether it found the device of that name and started connecting.
     */
    public boolean found;
}

/*
 * Event wrapping one AMap search Tip, passed in through the constructor.
 */
package com.fenrimex.team.funnybike.event;

import com.amap.api.services.help.Tip;

/**
 * 搜索地点结果
 */

public class SetStartPositionEvent {
    public Tip poiItem;

    public SetStartPositionEvent(Tip poiItem) {
        this.poiItem = poiItem;
    }
}

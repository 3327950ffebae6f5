// Stand-in for the AMap SDK's Polyline: a line on the stand-in map.
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<Polyline> owner;
    private final View map;

    /** Made by AMap.addPolyline. */
    public Polyline(PolylineOptions options, List<Polyline> owner, View map) {
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        this.owner = owner;
        this.map = map;
    }

    public void remove() {
        owner.remove(this);
        map.invalidate();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}

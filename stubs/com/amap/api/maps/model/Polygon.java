// Stand-in for the AMap SDK's Polygon: a polygon on the stand-in map, visible while it is on it.
package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private final List<Polygon> owner;
    private final View map;

    /** Made by AMap.addPolygon. */
    public Polygon(PolygonOptions options, List<Polygon> owner, View map) {
        points = new ArrayList<>(options.getPoints());
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        this.owner = owner;
        this.map = map;
    }

    /**
     * Visibility here only means the polygon is still on its map; unlike the SDK's Polygon, the
     * stub has no setVisible to hide one that stays.
     */
    public boolean isVisible() {
        return owner.contains(this);
    }

    public void remove() {
        owner.remove(this);
        map.invalidate();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}

// Stand-in for the AMap SDK's Marker: a marker on the stand-in map, with its own copy of the options it was added with.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View map;

    /** Made by AMap.addMarker; the options are copied, as the app reuses one MarkerOptions for many markers. */
    public Marker(MarkerOptions from, List<Marker> owner, View map) {
        options = new MarkerOptions().position(from.getPosition()).snippet(from.getSnippet())
                .icon(from.getIcon()).anchor(from.getAnchorU(), from.getAnchorV());
        this.owner = owner;
        this.map = map;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        map.invalidate();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** The stand-in map shows no info window, so nothing reads the title and it is not kept. */
    public void setTitle(String title) {
    }

    public void remove() {
        owner.remove(this);
        map.invalidate();
    }
}

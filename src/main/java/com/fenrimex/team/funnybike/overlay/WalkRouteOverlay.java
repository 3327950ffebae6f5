/*
 * Builds its point list once, in the constructor: the start, then every step's polyline points in
 * step order, then the target. addToMap draws those points as one polyline and keeps the handle.
 * removeFromMap removes the line and clears the handle, so calling it twice, or before addToMap,
 * does nothing. zoomToSpan works from the point list rather than the polyline, so it works whether
 * or not the line is drawn.
 */
package com.fenrimex.team.funnybike.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.fenrimex.team.funnybike.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层
 * Draws one walk path as a single line from the start over every step's points to the target.
 * It adds no markers: HomeActivity.onMarkerClick reads every marker's snippet as "index&!&type".
 */
public class WalkRouteOverlay {

    private static final int LINE_COLOR = Color.parseColor("#3CB371");
    private static final int LINE_WIDTH = 18;
    private static final int SPAN_PADDING = 100;

    private AMap mAMap;
    /**
     * Holds at least two points, start and target, even when the path has no steps.
     */
    private List<LatLng> points = new ArrayList<>();
    private Polyline polyline;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        this.mAMap = amap;
        points.add(AMapUtil.convertToLatLng(start));
        for (WalkStep step : walkPath.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                points.add(AMapUtil.convertToLatLng(point));
            }
        }
        points.add(AMapUtil.convertToLatLng(target));
    }

    public void addToMap() {
        // Each call adds a new polyline and overwrites the handle, so call it once per overlay,
        // before removeFromMap.
        polyline = mAMap.addPolyline(new PolylineOptions().addAll(points).color(LINE_COLOR).width(LINE_WIDTH));
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Moves the camera so the whole route is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Fits every point inside the view with SPAN_PADDING around the bounds, animating for 1000
        // milliseconds with no completion callback.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING), 1000, null);
    }
}

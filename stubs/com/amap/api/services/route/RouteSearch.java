// Stand-in for the AMap SDK's RouteSearch: a walk is the straight line from start to end at walking pace, answered on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    // AMap's walk mode of one path.
    public static final int WalkDefault = 0;
    // AMap's success code.
    private static final int SUCCESS = 1000;
    // Metres per second.
    private static final double WALKING_PACE = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final LatLonPoint from = query.fromAndTo.from;
        final LatLonPoint to = query.fromAndTo.to;
        handler.post(new Runnable() {
            @Override
            public void run() {
                float[] metres = new float[1];
                // AMap's walk route comes from its service, follows real paths in several steps
                // and can fail with other codes; here it always succeeds with one straight step,
                // e.g. 600 m gives 600 / 1.2 = 500 s.
                Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), metres);
                long seconds = Math.round(metres[0] / WALKING_PACE);
                List<LatLonPoint> line = new ArrayList<>();
                line.add(from);
                line.add(to);
                List<WalkStep> steps = new ArrayList<>();
                steps.add(new WalkStep(line));
                List<WalkPath> paths = new ArrayList<>();
                paths.add(new WalkPath(metres[0], seconds, steps));
                if (listener != null) {
                    listener.onWalkRouteSearched(new WalkRouteResult(paths, from, to), SUCCESS);
                }
            }
        });
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    /** The walk mode does not change a straight line. */
    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }
}

// Stand-in for the AMap SDK's AMapLocationClientOption: one fix or fixes at an interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    private boolean onceLocation;
    // AMap's default interval is two seconds.
    private long interval = 2000;

    /** High accuracy is the one mode the client has. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        onceLocation = once;
        return this;
    }

    public AMapLocationClientOption setInterval(long intervalMs) {
        interval = intervalMs;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    long getInterval() {
        return interval;
    }

    /** High accuracy: satellites first, the network when they are off. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }
}

// Stand-in for the AMap SDK's Tip: one place suggested for the typed text.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
    String name;
    String address;
    String district;
    LatLonPoint point;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    /** AMap's spelling. */
    public void setPostion(LatLonPoint point) {
        this.point = point;
    }
}

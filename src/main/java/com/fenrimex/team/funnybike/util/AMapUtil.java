package com.fenrimex.team.funnybike.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图坐标和距离、时间的转换工具类
 */
public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * Below 1000 metres the length in metres, e.g. "345米"; from there on kilometres with one
     * decimal, e.g. 1234 gives "1.2公里".
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter < 1000) {
            return lenMeter + "米";
        }
        int dis = lenMeter / 100;
        return (dis / 10) + "." + (dis % 10) + "公里";
    }

    /**
     * Below a minute the seconds, e.g. "40秒"; below an hour whole minutes, e.g. 300 gives "5分钟";
     * from there on hours and minutes, e.g. 3900 gives "1小时5分钟".
     */
    public static String getFriendlyTime(int second) {
        if (second < 60) {
            return second + "秒";
        }
        if (second < 3600) {
            return (second / 60) + "分钟";
        }
        return (second / 3600) + "小时" + (second % 3600 / 60) + "分钟";
    }
}

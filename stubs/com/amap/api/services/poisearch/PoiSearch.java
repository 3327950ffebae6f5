// Stand-in for the AMap SDK's PoiSearch: looks the city and keyword up through Android's Geocoder and reports the outcome on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.Locale;

public class PoiSearch {
    // AMap's codes: 1000 success, 1902 I/O failure.
    private static final int SUCCESS = 1000;
    private static final int IO_ERROR = 1902;

    private final Geocoder geocoder;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        geocoder = new Geocoder(context, Locale.CHINA);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** The result carries no places, so there is nothing for a bound to narrow. */
    public void setBound(SearchBound bound) {
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = SUCCESS;
                try {
                    geocoder.getFromLocationName(query.city + query.keyword, query.pageSize);
                } catch (IOException e) {
                    code = IO_ERROR;
                }
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(rCode == SUCCESS ? new PoiResult() : null, rCode);
                    }
                });
            }
        }).start();
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;

        /** The category filter is not available from the geocoder and is not applied. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** The geocoder has no pages: every search asks for the first. */
        public void setPageNum(int pageNum) {
        }
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}

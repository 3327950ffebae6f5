// Stand-in for the AMap SDK's PoiSearch: finds places by name in a city through Android's Geocoder (no categories), optionally within a circle, and answers on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    // AMap's codes: 1000 success, 1003 service missing, 1902 I/O failure.
    private static final int SUCCESS = 1000;
    private static final int NO_SERVICE = 1003;
    private static final int IO_ERROR = 1902;

    private final Geocoder geocoder;
    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        geocoder = new Geocoder(context, Locale.CHINA);
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final String text = (query.city == null ? "" : query.city) + query.keyword;
        // Pages are cut from one longer answer, as the geocoder has no paging.
        final int wanted = (query.pageNum + 1) * query.pageSize;
        if (!Geocoder.isPresent()) {
            answer(null, NO_SERVICE);
        } else if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, wanted, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    answer(found, SUCCESS);
                }

                @Override
                public void onError(String message) {
                    answer(null, IO_ERROR);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        answer(geocoder.getFromLocationName(text, wanted), SUCCESS);
                    } catch (IOException e) {
                        answer(null, IO_ERROR);
                    }
                }
            }).start();
        }
    }

    private void answer(final List<Address> found, final int code) {
        // Posted first, so a bound set right after searchPOIAsyn (as the screens do) still applies.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> items = new ArrayList<>();
                if (found != null) {
                    for (int i = query.pageNum * query.pageSize; i < found.size(); i++) {
                        Address address = found.get(i);
                        if (address.hasLatitude() && address.hasLongitude() && inBound(address)) {
                            items.add(new PoiItem(new LatLonPoint(address.getLatitude(), address.getLongitude()),
                                    address.getFeatureName(), address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : ""));
                        }
                    }
                }
                if (listener != null) {
                    listener.onPoiSearched(code == SUCCESS ? new PoiResult(items) : null, code);
                }
            }
        });
    }

    private boolean inBound(Address address) {
        if (bound == null) {
            return true;
        }
        float[] metres = new float[1];
        Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
                address.getLatitude(), address.getLongitude(), metres);
        return metres[0] <= bound.radius;
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /** The category filter is not available from the geocoder and is not applied. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** Results are not re-sorted by distance. */
        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}

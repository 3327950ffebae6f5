// Stand-in for the AMap SDK's GeocodeSearch: names a point through Android's Geocoder and answers on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    // AMap's codes: 1000 success, 1003 service missing, 1902 I/O failure.
    private static final int SUCCESS = 1000;
    private static final int NO_SERVICE = 1003;
    private static final int IO_ERROR = 1902;

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final double latitude = query.point.getLatitude();
        final double longitude = query.point.getLongitude();
        // AMap answers from its own web service, but this stub relies on the device's geocoding
        // backend, so where Geocoder.isPresent() is false every request gets code 1003 and a null
        // result.
        if (!Geocoder.isPresent()) {
            answer(null, NO_SERVICE);
        } else if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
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
                        answer(geocoder.getFromLocation(latitude, longitude, 1), SUCCESS);
                    } catch (IOException e) {
                        answer(null, IO_ERROR);
                    }
                }
            }).start();
        }
    }

    /** A point without an address gives a result whose address text is null. */
    private void answer(List<Address> found, final int code) {
        String text = found == null || found.isEmpty() || found.get(0).getMaxAddressLineIndex() < 0
                ? null : found.get(0).getAddressLine(0);
        final RegeocodeResult result = code == SUCCESS ? new RegeocodeResult(new RegeocodeAddress(text)) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

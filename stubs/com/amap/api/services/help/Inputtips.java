// Stand-in for the AMap SDK's Inputtips: suggests places for the typed text through Android's Geocoder and answers on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Inputtips {
    // AMap's codes: 1000 success, 1003 service missing, 1201 missing parameter, 1902 I/O failure.
    private static final int SUCCESS = 1000;
    private static final int NO_SERVICE = 1003;
    private static final int NO_KEYWORD = 1201;
    private static final int IO_ERROR = 1902;
    private static final int MAX_TIPS = 10;

    private final Geocoder geocoder;
    private final InputtipsQuery query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        geocoder = new Geocoder(context, Locale.CHINA);
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        boolean inCity = query.cityLimit && query.city != null && !query.city.isEmpty();
        // The city goes in front of the text so the geocoder looks there first.
        final String text = inCity ? query.city + query.keyword : query.keyword;
        if (query.keyword == null || query.keyword.trim().isEmpty()) {
            answer(null, NO_KEYWORD);
        } else if (!Geocoder.isPresent()) {
            answer(null, NO_SERVICE);
        } else if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(text, MAX_TIPS, new Geocoder.GeocodeListener() {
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
                        answer(geocoder.getFromLocationName(text, MAX_TIPS), SUCCESS);
                    } catch (IOException e) {
                        answer(null, IO_ERROR);
                    }
                }
            }).start();
        }
    }

    /** Always a new mutable list (the screens remove tips from it); with a city limit, only tips in that city. */
    private void answer(List<Address> found, final int code) {
        final List<Tip> tips = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                Tip tip = tip(address);
                // AMap accepts the city as a name, a citycode or an adcode, but this filter only
                // matches a name found in the district text, so with a city limit a code as city
                // leaves no tips.
                if (!query.cityLimit || query.city == null || tip.district.contains(query.city)) {
                    tips.add(tip);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, code);
                }
            }
        });
    }

    private Tip tip(Address address) {
        Tip tip = new Tip();
        tip.name = address.getFeatureName() != null ? address.getFeatureName() : query.keyword;
        tip.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
        // AMap's district reads province, city and district together, e.g. 北京市朝阳区.
        StringBuilder district = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality()}) {
            if (part != null && district.indexOf(part) < 0) {
                district.append(part);
            }
        }
        tip.district = district.toString();
        if (address.hasLatitude() && address.hasLongitude()) {
            tip.point = new LatLonPoint(address.getLatitude(), address.getLongitude());
        }
        return tip;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}

// Stand-in for the AMap SDK's AMapLocationClient: fixes from Android's LocationManager, address parts from Android's Geocoder, delivered on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    // AMap's codes: 12 no location permission, 13 no satellite or network source.
    private static final int NO_PERMISSION = 12;
    private static final int NO_SOURCE = 13;

    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Addresses come from the platform Geocoder in Chinese, not from AMap's own reverse
        // geocoding, so the address parts can differ from the SDK's or stay empty where the device
        // has no geocoder.
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** (Re)starts: the last known fix at once, as AMap's cache does, then fresh fixes from the provider. */
    public void startLocation() {
        stopLocation();
        // Takes the platform's GPS provider, else its network provider; the SDK locates instead
        // through its own Wi-Fi and cell service, so this stub reports code 13 where the SDK might
        // still get a fix.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            fail(NO_SOURCE, "定位失败，GPS和网络定位均不可用");
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                report(last);
            }
            if (!option.isOnceLocation()) {
                manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
            } else if (last == null) {
                manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(NO_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        manager.removeUpdates(updates);
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void fail(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        deliver(location);
    }

    /** Looks the fix's address up, then delivers it; a failed lookup leaves the address parts empty. */
    private void report(Location fix) {
        final AMapLocation location = new AMapLocation(fix);
        if (!Geocoder.isPresent()) {
            deliver(location);
        } else if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    fill(location, found);
                    deliver(location);
                }

                @Override
                public void onError(String message) {
                    deliver(location);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fill(location, geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1));
                    } catch (IOException e) {
                        // The fix goes out without its address.
                    }
                    deliver(location);
                }
            }).start();
        }
    }

    private static void fill(AMapLocation location, List<Address> found) {
        if (found == null || found.isEmpty()) {
            return;
        }
        Address address = found.get(0);
        location.setProvince(text(address.getAdminArea()));
        // A municipality (e.g. 北京市) has no locality of its own: the city is the province.
        location.setCity(text(address.getLocality() != null ? address.getLocality() : address.getAdminArea()));
        location.setDistrict(text(address.getSubLocality()));
        location.setAddress(address.getMaxAddressLineIndex() >= 0 ? text(address.getAddressLine(0)) : "");
    }

    private static String text(String part) {
        return part == null ? "" : part;
    }

    private void deliver(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}

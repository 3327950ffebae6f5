// Stand-in for the AMap SDK's BitmapDescriptorFactory: makes icons from app resources or bitmaps.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context context;

    /** Stand-in link: the MapView hands over the context, as the SDK's map does, for fromResource. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    /** Copies the bitmap (a view's drawing cache may be reused); null gives an icon without a bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return new BitmapDescriptor(null);
        }
        return new BitmapDescriptor(bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig(), false));
    }
}

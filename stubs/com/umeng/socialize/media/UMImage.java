// Stand-in for UMeng's com.umeng.socialize.media.UMImage: an image to share; the share intent here carries text and link only, so it holds nothing.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}

/*
 * Builds a full-screen dialog whose only content is a black ImageView, loads the chosen url into
 * it with Glide, and shows it. The view's click listener dismisses the dialog it belongs to, and
 * nothing outlives the call.
 */
package com.fenrimex.team.funnybike.pop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 全屏查看图片
 */
public class PhotoPop {

    /**
     * Shows urls[index] full screen on black; a tap anywhere closes it.
     */
    public static void showPhoto(Activity activity, int index, ArrayList<String> urls) {
        // Declared final so the click listener can dismiss it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // index must lie within urls, or get throws before the dialog is shown.
        Glide.with(activity).load(urls.get(index)).into(imageView);
        dialog.show();
    }
}

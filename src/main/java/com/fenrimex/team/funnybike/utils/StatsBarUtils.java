package com.fenrimex.team.funnybike.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 状态栏工具类
 */
public class StatsBarUtils {

    /**
     * Makes the status bar translucent (on) or opaque (off) and tints the bar behind it with a
     * transparent colour, so the activity's own title bar shows through. Does nothing below KitKat.
     */
    public static void init(Activity activity, Window window, boolean on) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (on) {
                params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                params.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(params);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(on);
            tintManager.setStatusBarTintColor(Color.TRANSPARENT);
        }
    }
}

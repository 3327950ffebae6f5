package com.fenrimex.team.funnybike.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 状态栏工具类
 */
public class StatsBarUtils {

    /**
     * Makes the status bar translucent and tints the bar behind it with a transparent colour, so
     * the activity's own title bar shows through.
     */
    public static void init(Activity activity, Window window, boolean on) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(on);
        tintManager.setStatusBarTintColor(Color.TRANSPARENT);
    }
}

package com.fenrimex.team.basetools.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils {

    private static int screenW;
    private static int screenH;
    private static float density;

    /**
     * Reads the size and density of the activity's display; getScreenW and getScreenH return what
     * the last call read.
     */
    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }

    /**
     * dp to pixels at the density initScreen read, rounded to the nearest pixel.
     */
    public static int dp2px(int dp) {
        return Math.round(dp * density);
    }
}

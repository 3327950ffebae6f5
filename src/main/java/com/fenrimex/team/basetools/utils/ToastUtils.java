/*
 * Shows short toasts with BaseConfig.context, which must be set before either method runs; both
 * methods show the same plain toast.
 */
package com.fenrimex.team.basetools.utils;

import android.widget.Toast;

import com.fenrimex.team.basetools.base.BaseConfig;

/**
 * 吐司工具类，使用BaseConfig.context
 */
public class ToastUtils {

    public static void showSucessToast(String msg) {
        Toast.makeText(BaseConfig.context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showFailedToast(String msg) {
        Toast.makeText(BaseConfig.context, msg, Toast.LENGTH_SHORT).show();
    }
}

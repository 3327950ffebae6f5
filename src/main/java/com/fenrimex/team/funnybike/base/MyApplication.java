/*
 * Stores the application context in two static fields at process start, so code without a Context
 * of its own, BaseConfig included, can reach it.
 */
package com.fenrimex.team.funnybike.base;

import android.app.Application;
import android.content.Context;

import com.fenrimex.team.basetools.base.BaseConfig;

/**
 * Application类, 保存全局的context
 */
public class MyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        BaseConfig.context = context;
    }
}

package com.fenrimex.team.basetools.base;

import android.content.Context;

/**
 * 全局配置
 */
public class BaseConfig {

    /**
     * The application context, set when the application starts.
     */
    public static Context context;

    /**
     * OSS endpoint
     */
    public static String URL = "http://oss.bikeshare.example";
    /**
     * OSS AccessKeyId
     */
    public static String User = "funnybike";
    /**
     * OSS AccessKeySecret
     */
    public static String Key = "funnybike-secret";
    /**
     * OSS bucket
     */
    public static String Name = "funnybike";
}

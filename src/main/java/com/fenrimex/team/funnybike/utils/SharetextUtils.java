/*
 * Holds fixed sharing text: a title read from the app-name string resource, a message and a link
 * value.
 */
package com.fenrimex.team.funnybike.utils;

import com.fenrimex.team.funnybike.R;
import com.fenrimex.team.funnybike.base.MyApplication;

public class SharetextUtils {


    /**
     * 标题
     */
    public static final String Title = MyApplication.context.getResources().getString(R.string.app_name);
    /**
     * 分享内容
     */
    public static final String content = "快来下载我们的应用吧";
    /**
     * 链接
     */
    public static final String url = "VIP城市通";
}

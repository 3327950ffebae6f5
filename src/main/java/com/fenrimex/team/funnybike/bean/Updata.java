package com.fenrimex.team.funnybike.bean;

public class Updata {

    // 获取app更新信息

    // versionCode : 3, *
    // versionName : "1.1.2",
    // updateTime : "2016-05-25 11:11:11",
    // forced : false, *
    // updateUrl : "", *
    // updateContent : "新乐"

    public int versionCode;
    public String versionName;
    public String updateTime;
    /**
     * A missing forced key reads as false.
     */
    public boolean forced;
    public String updateUrl;
    public String updateContent;
}

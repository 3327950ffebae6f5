package com.fenrimex.team.funnybike.utils;

/**
 * 手机号验证
 */

public  class PhoneCheck {


    /** 判断用户是否是手机号
     * @param phonenuber 手机号
     * @return 判断结果
     */
    public static boolean checkPhoneNumber(String phonenuber){
       //手机号以1开头,长度为11
       return phonenuber.length()==11&&phonenuber.startsWith("1");
    }

}

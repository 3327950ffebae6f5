package com.fenrimex.team.funnybike.utils;

/**
 * 全局保存的支付单号
 */
public class FloatUtils {

    /**
     * The bill of the payment in progress. When it is set, WXPayEntryActivity closes itself after a
     * successful payment; while it is null the result page waits for the user.
     */
    public static String bill_id;
}

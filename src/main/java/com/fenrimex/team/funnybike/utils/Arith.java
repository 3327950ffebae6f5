package com.fenrimex.team.funnybike.utils;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class Arith {

    /**
     * v1 * v2, computed on the decimal forms of both values, e.g. mul(0.9, 10) gives 9.0.
     */
    public static double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * v1 - v2, computed on the decimal forms of both values, e.g. sub(100, 90.1) gives 9.9.
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
}

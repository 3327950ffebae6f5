/*
 * Returns a pseudo-random int from 0 up to 999,999,999, using a fresh Random on each call.
 */
package com.fenrimex.team.funnybike.utils;

import java.util.Random;

public class RandomUtils {
    /**
     * Method desc:生成随机数
     */
    public static int Number() {
        Random random = new Random();
        return random.nextInt(1000000000);
    }
}

package com.fenrimex.team.basetools.utils;

import java.util.List;

/**
 * 列表转字符串
 */
public class ArrayToString {

    /**
     * Every item followed by ";", e.g. ["a.jpg","b.png"] gives "a.jpg;b.png;" and an empty list
     * gives "".
     */
    public static String listToString2(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(";");
        }
        return sb.toString();
    }
}

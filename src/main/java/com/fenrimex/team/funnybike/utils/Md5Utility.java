/*
 * Hashes a string with MD5 and returns the digest as hex.
 */
package com.fenrimex.team.funnybike.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class Md5Utility {

    /**
     * The MD5 of the UTF-8 bytes of str as 32 lowercase hex digits.
     */
    public static String getStringMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 gives "ff".
                // %02x pads small values, so 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both checked exceptions are rethrown unchecked so callers need no try block; the
            // Java platform requires every implementation to support MD5 and UTF-8.
            throw new RuntimeException(e);
        }
    }
}

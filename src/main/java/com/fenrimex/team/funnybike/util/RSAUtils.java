package com.fenrimex.team.funnybike.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密工具类
 */
public class RSAUtils {

    /**
     * The service's public key, X.509 DER in Base64.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCohlsFQkJquuMnPKEG5I9P7sZt7qNgHV9fqgYb3muzlqUAIfwJ/Uij+mQKDoep+EGTADFVWQWDQJtQlPY11O/p+oD9JIaQ058lfPys7cbX5QsLJ84r70XlvYOdXugJvZehhzFWL7neINc6hNgRSsTISZD7hAO/IkA9jsAp+BKuZQIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts the UTF-8 bytes of data with the public key and returns the cipher text in Base64 on
     * one line.
     */
    public static String encryptByPublic(String data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}

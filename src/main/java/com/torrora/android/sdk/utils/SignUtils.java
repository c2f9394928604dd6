package com.torrora.android.sdk.utils;

import java.security.MessageDigest;

public class SignUtils {
    /** Ends each signed string, after "&". */
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";

    /**
     * The MD5 of the string, in lower-case hex.
     */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x keeps leading zeros and renders negative bytes unsigned, so the result is
                // always 32 hex digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

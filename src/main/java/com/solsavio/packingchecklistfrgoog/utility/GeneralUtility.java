package com.solsavio.packingchecklistfrgoog.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Small helpers for values, times and ids.
 */
public class GeneralUtility {
    /**
     * The "not set" value of a quantity or a measurement amount (the default of I_QTY and
     * I_MSR_A).
     */
    public static final float NOT_SET = -1999999F;

    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValid(float value) {
        return value != NOT_SET;
    }

    /**
     * The number in the text, or the "not set" value for null, blank or unparseable text.
     */
    public static float getFloatValue(String value) {
        if (!isValid(value)) {
            return NOT_SET;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return NOT_SET;
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

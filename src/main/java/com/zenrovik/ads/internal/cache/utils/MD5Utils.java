/*
 * Hashes a string with MD5 and renders the 16-byte digest as hex text, uppercase unless the caller
 * asks otherwise.
 */
package com.zenrovik.ads.internal.cache.utils;

import java.security.MessageDigest;

public class MD5Utils {

    public static String getMD5(String input) {
        return getMD5(input, true);
    }

    /**
     * Hashes input.getBytes() in the platform default charset. If the digest fails, the exception
     * is printed and the initial result is returned, so callers never see an exception from here.
     */
    public static String getMD5(String input, boolean isToUpperCase) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            result = bytesToHex(md.digest(input.getBytes()), isToUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes, boolean isToUpperCase) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so adding 256 maps for example -1 to 255, which prints as
            // "ff". Values below 16 get a leading "0" so each byte yields exactly two digits, 32
            // characters for an MD5 digest.
            int temp = bytes[i];
            if (temp < 0) {
                temp += 256;
            }
            if (temp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        if (isToUpperCase) {
            return sb.toString().toUpperCase();
        } else {
            return sb.toString().toLowerCase();
        }
    }

}

/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, two per byte.
 * Any exception, including the one a null argument causes, is printed and turned into a null
 * return.
 */
package com.sellalia.shipper.assister.funs.particle;

import java.security.MessageDigest;

public class MD5Util {


    public static String toMd5(String code) {
        try {
            byte[] secretBytes;

            // getBytes uses the platform default charset, so the same text could hash differently
            // under another default.
            secretBytes = code.getBytes();

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(secretBytes);
            byte[] digest = md5.digest();

            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                int i = b & 0xFF;
                if (i < 0x10) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}

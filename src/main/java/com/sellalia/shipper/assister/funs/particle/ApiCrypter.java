/*
 * Static helpers turn text into AES/CBC/PKCS5Padding ciphertext and back, using lowercase hex
 * strings as the wire form. encrypt encodes the input as UTF-8 bytes, encrypts them, and
 * hex-encodes the result with bytesToHex. decrypt reverses this: hexToBytes, then decryption, then
 * a String. In both directions the key and IV strings are used directly as raw bytes, so AES needs
 * a 16, 24 or 32 byte key and a 16 byte IV. Any failure comes back as null instead of an
 * exception.
 */
package com.sellalia.shipper.assister.funs.particle;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, so -1 becomes "ff"
     * and 5 becomes "05". An empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        String r = "";
        if (bytes == null) {
            return null;
        }
        byte[] source = bytes;
        int length = bytes.length;

        for(int index = 0; index < length; ++index) {
            byte aByte = source[index];
            // Integer.toHexString gives only one digit below 16, so a leading "0" keeps every byte
            // two characters wide for hexToBytes.
            if ((aByte & 255) < 16) {
                r = r + "0" + Integer.toHexString(aByte & 255);
            } else {
                r = r + Integer.toHexString(aByte & 255);
            }
        }

        return r;
    }

    public static String decrypt(String src, String decKey, String ivStr) {
        // Null or empty input skips the cipher and returns null.
        if (src != null && src.length() != 0) {
            try {
                IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(decKey.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                // A bad hex string, wrong key or IV length, or bad padding all throw here and end
                // in the catch, which returns null.
                byte[] original = cipher.doFinal(ApiCrypter.hexToBytes(src));
                return new String(original);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String encrypt(String src, String encKey, String ivStr) {
        byte[] original = null;
        if (src != null && src.length() != 0) {
            try {
                IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
                SecretKeySpec skeySpec = new SecretKeySpec(encKey.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                original = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.getMessage();
            }

            // If the cipher threw, original is still null and bytesToHex returns null.
            return bytesToHex(original);
        } else {
            return null;
        }
    }

    /**
     * The string is read in pairs, so "0aff" gives {10, -1}. With an odd length the last character
     * is dropped, and strings shorter than two characters give null.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            byte[] arr = new byte[str.length() / 2];

            for(int i = 0; i < arr.length; ++i) {
                // A character that is not hex throws NumberFormatException, which is not caught
                // here.
                arr[i] = (byte)Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }

            return arr;
        }
    }
}

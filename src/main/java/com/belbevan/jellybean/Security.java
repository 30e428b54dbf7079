/*
 * Computes an MD5 digest of bytes and returns it as lowercase hex, or null for null input or when
 * MD5 is unavailable.
 */
package com.belbevan.jellybean;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    public static String getMD5(byte[] data) {
        String retval = null;
        if(null != data){
            byte[] b =  getMD5_(data);
            if(null != b)
                retval = byteArrayToHexString(b);
        }

        return retval;
    }

    private static byte[] getMD5_(byte[] data) {
        byte[] result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            result = digest.digest();
        }
        catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static String byteArrayToHexString(byte[] buf) {
        char[] DIGITS = {      '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f' };
        int l = buf.length;
        // Each byte gives two characters, so a 16-byte MD5 digest gives 32; an empty array gives
        // an empty string.
        char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            // High nibble first, because >>> binds tighter than &. Byte 0xA7, sign-extended,
            // shifts and masks to 10 ('a'), then masks to 7 ('7').
            out[j++] = DIGITS[0xF & buf[i] >>> 4];
            out[j++] = DIGITS[0xF & buf[i]];
        }
        return new String(out);
    }
}

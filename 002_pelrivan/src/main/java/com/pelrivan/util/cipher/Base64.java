package com.pelrivan.util.cipher;

/**
 * Base64 text for the cipher's bytes; xerces' Base64 does the work.
 */
class Base64 {

    public static String encode(byte[] data) {
        return new String(org.apache.xerces.utils.Base64.encode(data));
    }

    public static byte[] decode(byte[] data) {
        return org.apache.xerces.utils.Base64.decode(data);
    }
}

package com.cyrivia.otc.util;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) as the protocol uses it: encode writes one
 * line with no breaks; decode also accepts line breaks and whitespace.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}

/*
 * Thin wrappers over android.util.Base64. Decoding uses the DEFAULT flags, and encoding gives a
 * single line with no trailing newline.
 */
package com.rensara.utils;

import android.util.Base64;

public class EGBase64 {

    // DEFAULT skips the line breaks inside PEM key bodies.
    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public static String encode(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}

package com.velsavik.sdk.utils;

import android.util.Base64;

public class SHA1 {

    /**
     * Base64 of the bytes, without line breaks (no hashing despite the class name).
     */
    public static String base64encode(byte[] data) {
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

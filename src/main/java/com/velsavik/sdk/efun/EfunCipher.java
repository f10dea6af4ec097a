package com.velsavik.sdk.efun;

import android.util.Base64;

import com.velsavik.sdk.utils.LogUtils;

import java.nio.charset.Charset;

/**
 * Decodes the login fields the Efun SDK stored: each stored value is Base64 of UTF-8 text.
 */
class EfunCipher {

    /**
     * e.g. "dXNlcjE=" gives "user1"; a value that is not Base64 gives "".
     */
    static String decryptEfunData(String encrypted) {
        try {
            // Bytes that are not valid UTF-8 decode to replacement characters rather than failing.
            return new String(Base64.decode(encrypted, Base64.DEFAULT), Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            LogUtils.e("decryptEfunData", e);
            return "";
        }
    }
}

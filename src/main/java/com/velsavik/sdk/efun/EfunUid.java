package com.velsavik.sdk.efun;

import android.content.Context;

/**
 * The device id kept by the Efun SDK that this game used before, so a device keeps its accounts.
 * It is read from the same prefs file EfunDataUtils reads that SDK's login data from ("Efun.db").
 */
public class EfunUid {
    /**
     * These must be the Efun SDK's own file and key names, or ids it stored are not found.
     */
    private static final String EFUN_FILE = "Efun.db";
    private static final String EFUN_UUID_KEY = "efun_uuid";

    /**
     * The stored id, "" when that SDK left none.
     */
    public static String getEfunUUid(Context context) {
        return EfunDataUtils.getSimpleString(context, EFUN_FILE, EFUN_UUID_KEY);
    }
}

/*
 * Supplies the game id, looking first in the private goat_meta_info preferences and then in the
 * application's manifest meta-data, which is read once and cached.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetaParser {
    private static final String KEY_GAME_ID = "GOAT_GAME_ID";

    private static volatile Bundle meta;
    /**
     * Initialized when the class loads, so GoatInternal must already hold a context before
     * MetaParser is first used.
     */
    private static SharedPreferences prefs
            = GoatInternal.instance().getContext().getSharedPreferences("goat_meta_info", Context.MODE_PRIVATE);

    private static Bundle read() {
        if (meta == null) {
            synchronized (MetaParser.class) {
                if (meta == null) {
                    Context context = GoatInternal.instance().getContext();
                    try {
                        meta = context.getPackageManager().getApplicationInfo(
                                context.getPackageName(), PackageManager.GET_META_DATA
                        ).metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        meta = new Bundle();
                    }
                }
                // Covers an application with no meta-data, where metaData is null, so read always
                // returns a Bundle.
                if (meta == null) {
                    meta = new Bundle();
                }
            }
        }
        return meta;
    }

    /** 游戏ID */
    private static String gameId = "";


    public static String gameId() {
        if (TextUtils.isEmpty(gameId)) {
            gameId = prefs.getString(KEY_GAME_ID, "");
            if (TextUtils.isEmpty(gameId)) {
                String id = read().getString(KEY_GAME_ID);
                if (id == null) {
                    // A numeric manifest value such as 1234 is stored as an integer, so getString
                    // gives null and getInt gives "1234". When the key is absent, getInt returns
                    // 0, so the id becomes "0" and is cached because it is non-empty.
                    id = String.valueOf(read().getInt(KEY_GAME_ID));
                }
                gameId = (id == null) ? "" : id;
            }
        }
        return gameId;
    }
}

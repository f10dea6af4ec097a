package com.velsavik.sdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AssetsUtils {

    /**
     * The whole asset as UTF-8 text, "" when it can not be read.
     */
    public static String parseFileFromAssets(Context context, String assetName) {
        // Null until open succeeds, so finally only closes a stream that was opened.
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are read, so a multi-byte character split across two
            // reads stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("read asset " + assetName, e);
            // A missing or unreadable asset gives "", which parseJsonToMap fails to parse and
            // turns into an empty map.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The object under section in a JSON asset, as lower-cased key -> string value. For example
     * {"adjust": {"Open_Game": "a59be2"}} with section "adjust" gives {open_game=a59be2}. A missing
     * asset or section, or bad JSON, gives an empty map.
     */
    public static Map<String, String> parseJsonToMap(Context context, String section, String assetName) {
        Map<String, String> map = new HashMap<>();
        String text = parseFileFromAssets(context, assetName);
        try {
            JSONObject object = new JSONObject(text).optJSONObject(section);
            if (object == null) {
                LogUtils.e("no section " + section + " in " + assetName);
                return map;
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Lower-cased with a fixed locale so keys do not depend on the device language;
                // keys differing only in case collide and one of them is lost.
                map.put(key.toLowerCase(Locale.ENGLISH), object.optString(key));
            }
        } catch (JSONException e) {
            LogUtils.e("bad json in " + assetName, e);
        }
        return map;
    }
}

/*
 * Reads a login type and saved credentials from the Efun.db preferences file and uses them to
 * resume a login. getLoginType maps the stored value to one of four types, and wamLogin branches
 * on it to an account login with decrypted credentials, a Facebook or Google login, or a visitor
 * login, showing a loading view until the callback answers. A failed account login removes the
 * stored type, so the next call falls through to visitor login. The remaining helpers wrap
 * SharedPreferences reads and writes.
 */
package com.velsavik.sdk.efun;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountBindCallback;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.view.ViewManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class EfunDataUtils {
    private static final String LOGIN_TYPE_KEY = "login_type_key";
    private static final String LOGIN_TYPE_EFUN = "efun";
    private static final String LOGIN_TYPE_FB = "fb";
    private static final String LOGIN_TYPE_MAC = "mac";
    private static final String LOGIN_TYPE_GOOGLE = "google";
    private static final String EFUN_FILE = "Efun.db";

    public static void removeLoginType(Context context) {
        // commit writes synchronously; afterwards getLoginType reports the mac type.
        getEditor(context, EFUN_FILE).remove(LOGIN_TYPE_KEY).commit();
    }

    /**
     * Matching is case-insensitive and a missing, empty or unknown value yields mac, e.g. stored
     * "FB" returns "fb" while stored "x" returns "mac".
     */
    public static String getLoginType(Context context) {
        if (LOGIN_TYPE_EFUN.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY))) {
            return LOGIN_TYPE_EFUN;
        }

        if (LOGIN_TYPE_GOOGLE.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY))) {
            return LOGIN_TYPE_GOOGLE;
        }

        if (LOGIN_TYPE_FB.equalsIgnoreCase(EfunDataUtils.getSimpleString(context, EFUN_FILE, LOGIN_TYPE_KEY))) {
            return LOGIN_TYPE_FB;
        }

        return LOGIN_TYPE_MAC;
    }

    public static String[] getSavedEfunInfo(Context context) {
        String username = EfunDataUtils.getSimpleString(context, EFUN_FILE, "login_username");
        String pwd = EfunDataUtils.getSimpleString(context, EFUN_FILE, "login_password");
        // Both slots are read with an empty default, so the result always has two entries, empty
        // where nothing was stored.
        return decryptEfunData(new String[]{username, pwd});
    }

    private static String[] decryptEfunData(String[] encrypted) {
        String[] decrypted = new String[encrypted.length];

        for(int i = 0; i < encrypted.length; ++i) {
            decrypted[i] = decryptEfunValue(encrypted[i]);
        }

        return decrypted;
    }

    private static String decryptEfunValue(String encrypted) {
        // Empty or null input skips the cipher and gives an empty string.
        return TextUtils.isEmpty(encrypted) ? "" : EfunCipher.decryptEfunData(encrypted);
    }

    public static String getSimpleString(Context context, String efunFile, String key) {
        String result = "";

        try {
            if (context != null) {
                // Returns an empty string for a null context, a missing key or any exception while
                // reading.
                result = getSharedPreferences(context, efunFile).getString(key, "");
            }
        } catch (Exception e) {
            LogUtils.e("EfunDatabase", e);
        }

        return result;
    }

    public static void saveSimpleInfo(Context context, String file, String key, char value) {
        Map map = new HashMap();
        // The char is stored as a one-character string, so read it back with getSimpleString.
        map.put(key, String.valueOf(value));
        save(context, file, map);
    }

    public static SharedPreferences getSharedPreferences(Context context, String fileName) {
        // MODE_PRIVATE keeps the file accessible only to this app.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context, String file) {
        return getSharedPreferences(context, file).edit();
    }

    private static void save(Context context, String file, Map<String, ?> values) {
        SharedPreferences.Editor editor = getEditor(context, file);
        Iterator<? extends Entry<String, ?>> iterator = values.entrySet().iterator();

        while(iterator.hasNext()) {
            Entry<String, ?> entry = iterator.next();
            String key = entry.getKey();
            Object val = entry.getValue();
            // Integer, Long, Boolean and Float get typed puts; any other value is cast to String,
            // so it must be a String or null.
            if (val instanceof Integer) {
                editor.putInt(key, (Integer) val);
            } else if (val instanceof Long) {
                editor.putLong(key, (Long) val);
            } else if (val instanceof Boolean) {
                editor.putBoolean(key, (Boolean) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else {
                editor.putString(key, (String)val);
            }
        }

        // One commit for the whole map, so all keys are written together.
        editor.commit();
    }

    public static void wamLogin(final Activity activity) {
        // Each branch re-reads the login type from preferences, and the first match wins.
        if (LOGIN_TYPE_EFUN.equals(EfunDataUtils.getLoginType(activity))) {
            String username = "";
            String password = "";
            String[] savedInfo = getSavedEfunInfo(activity);
            if (savedInfo != null && savedInfo.length == 2) {
                username = savedInfo[0];
                password = savedInfo[1];
                // Only the username is logged; the password stays out of the log.
                LogUtils.i( "Efun account: " + username);
            }else {
                EfunDataUtils.removeLoginType(activity);
            }

            // Every branch shows the loading view before its request and dismisses it in both
            // onResponse and onError.
            ViewManager.showLoading();
            HttpManager.login(username, password, new AccountLoginCallback() {
                public void onResponse(int code, JSONObject data) {
                    super.onResponse(code, data);
                    ViewManager.dismissLoading();
                    // A missing errCode counts as -1, so any response without errCode 0 clears the
                    // stored type.
                    if (data.optInt("errCode", -1) != 0) {
                        EfunDataUtils.removeLoginType(activity);
                    }

                }

                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ViewManager.dismissLoading();
                }
            });
        } else if (LOGIN_TYPE_FB.equals(EfunDataUtils.getLoginType(activity))) {
            ViewManager.showLoading();
            // These callbacks add only the loading dismissal to the base SocialLoginCallback
            // handling.
            FacebookHelper.instance().facebookLogin(activity, FacebookHelper.Type.LOGIN, new SocialLoginCallback() {
                public void onResponse(int code, JSONObject data) {
                    super.onResponse(code, data);
                    ViewManager.dismissLoading();
                }

                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ViewManager.dismissLoading();
                }
            });
        } else if (LOGIN_TYPE_GOOGLE.equals(EfunDataUtils.getLoginType(activity))) {
            ViewManager.showLoading();
            GoogleLoginHelper.instance().googleLogin(activity, GoogleLoginHelper.Type.LOGIN, new SocialLoginCallback() {
                public void onResponse(int code, JSONObject data) {
                    super.onResponse(code, data);
                    ViewManager.dismissLoading();
                }

                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ViewManager.dismissLoading();
                }
            });
        } else {
            ViewManager.showLoading();
            // Reached for the mac type, which includes a missing or unrecognized stored value.
            HttpManager.visitorLogin(new AccountLoginCallback() {
                public void onResponse(int code, JSONObject data) {
                    super.onResponse(code, data);
                    ViewManager.dismissLoading();
                }

                public void onError(int code, String msg) {
                    super.onError(code, msg);
                    ViewManager.dismissLoading();
                }
            });
        }

    }
}

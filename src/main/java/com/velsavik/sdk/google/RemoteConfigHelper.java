/*
 * Fetches Firebase Remote Config and, when the parameter willpay_and reads as true, logs the
 * fire_and_willpay analytics event. The Firebase class is first looked up by name, so a build
 * without Remote Config skips the whole step. Any exception or Error during setup is printed and
 * swallowed.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velsavik.sdk.utils.LogUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {


    /**
     * Stays false when Class.forName throws, which makes init return before any Firebase call.
     */
    static boolean isPresent;

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * The completion listener is scoped to the given activity, so a fetch result that arrives
     * after that activity stops is not delivered.
     */
    public static void init(Activity activity) {
        try {
            isPresent = Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig") != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isPresent) {
            LogUtils.e("FirebaseRemoteConfig class does not exist;");
            return;
        }
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            mFirebaseRemoteConfig.setConfigSettings(configSettings);
            // 6000 is the cache expiration in seconds, so values fetched within that window are
            // reused rather than fetched again.
            mFirebaseRemoteConfig.fetch(6000)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The fetched values are activated first so that getString below
                                // reads them and not the older ones.
                                mFirebaseRemoteConfig.activateFetched();
                                String v = mFirebaseRemoteConfig.getString("willpay_and");
                                LogUtils.e("param willPay: " + v);
                                // Matching ignores case, so "TRUE" fires the event while "1" or
                                // "yes" do not.
                                if (!TextUtils.isEmpty(v) && Boolean.parseBoolean(v.toLowerCase())) {
                                    LogUtils.e("if willPay: " + v);
                                    FirebaseAnalyticsHelper.instance().trackEvent("fire_and_willpay", null);
                                }
                            } else {
                                LogUtils.e("RemoteConfigHelper Result: unSuccessful");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }

}

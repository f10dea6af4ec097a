/*
 * Builds the app's MessageDispatcher from a class name stored by PushSPUtil, and recovers push
 * data from the extras of the intent that launched the main activity. When asked, it saves that
 * data as a NotificationMessage and broadcasts a click to GoatPushReceiver, which then reads back
 * the most recently saved message.
 */
package com.velsavik.sdk.notification.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.bean.GoatFirebaseKey;
import com.velsavik.sdk.notification.push.GoatPushReceiver;
import com.velsavik.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GoatMessageDispatcherHelper {
    private static final String TAG = "GoatMessageDispatcherHelper";
    /**
     * Instantiation MessageDispatcher
     *
     * @param context Context
     * @return MessageDispatcher
     */
    public static MessageDispatcher instanceMessageDispatcher(Context context) {
        // Reflection uses the public no-argument constructor and runs on every call, so each
        // caller gets a new instance and nothing set on one carries over to the next. Null comes
        // back when no name is stored or the class cannot be found or built.
        MessageDispatcher mDispatcher = null;
        String dispatherClassName = PushSPUtil.getDispatherClassName(context);
        if (!TextUtils.isEmpty(dispatherClassName)) {
            try {
                mDispatcher = (MessageDispatcher) Class.forName(dispatherClassName).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return mDispatcher;
    }

    public static Map onCreateMainActivity(Activity activity, boolean execDefaultHandler) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The goat_firebase_message key marks a launch from a push. Without it, or with no
            // extras at all, the method returns null.
            if (bundle != null && !bundle.isEmpty() && bundle.containsKey(GoatFirebaseKey.goat_firebase_message)) {
                Map<String, String> dataMap = new HashMap<>();
                NotificationMessage message = new NotificationMessage();
                for (String key : bundle.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        // Bundle.getString gives null for values that are not strings, so such
                        // keys stay in the map with a null value.
                        dataMap.put(key, bundle.getString(key));
                    }
                }

                // With the default handler off, the map is only returned and nothing is saved or
                // broadcast.
                if (execDefaultHandler) {
                    message.setData(dataMap);
                    message.setClickOpenUrl(dataMap.get(GoatFirebaseKey.goat_click_open_url));
                    // Saving must come before the broadcast, because the receiver's click handling
                    // picks the last saved message.
                    NotificationUtil.saveNotificationMessage(message);
                    Intent clickIntent = new Intent("com.goat.click.notification.action");
                    clickIntent.setClass(activity, GoatPushReceiver.class);
                    clickIntent.putExtra(GoatPushReceiver.GOAT_PUSH_RECEIVER_KEY, GoatPushReceiver.CLICK_INTENT_NOTIFICATION);
                    clickIntent.setPackage(activity.getPackageName());
                    LogUtils.i(TAG, "fire message on main activity sendBroadcast");
                    activity.sendBroadcast(clickIntent);
                }
                return dataMap;
            }
        }
        return null;
    }

}

/*
 * Handles one received push broadcast by reading the body, title and data map from intent extras
 * and letting the app's configured MessageDispatcher consume it. Otherwise the message is either
 * reported as not shown or posted as a system notification. The dispatcher is built afresh by
 * GoatMessageDispatcherHelper for each message. With no dispatcher configured, the message always
 * goes to the not-show or notification path.
 */
package com.velsavik.sdk.notification.google.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.bean.GoatFirebaseKey;
import com.velsavik.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebasePushReceiver {
    private static final String TAG = "GoatFirebasePushReceiver";

    public static void onReceive(Context context, Intent intent) {
        LogUtils.i(TAG, "onMessageReceived");
        String notificationMessageBody = intent.getStringExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_BODY);
        String notificationMessageTitle = intent.getStringExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_TITLE);
        // The sender must put a HashMap here. When the extra is missing, the map is null: it is
        // passed to the dispatcher as is and the not-show check below is skipped, so a
        // notification is posted.
        HashMap<String, String> notificationData = (HashMap<String, String>) intent.getSerializableExtra(GoatFirebaseKey.GOAT_FIREBASE_MESSAGE_DATA);
        LogUtils.d(TAG, "Notification Message Body: " + notificationMessageBody);
        LogUtils.d(TAG, "Notification Message data: " + notificationData);
        LogUtils.d(TAG, "Notification Message title: " + notificationMessageTitle);

        MessageDispatcher dispatcher = GoatMessageDispatcherHelper.instanceMessageDispatcher(context);
        boolean consume = false;
        if (dispatcher != null) {
            consume = dispatcher.onMessage(context, notificationMessageBody, notificationData);
        }
        if (consume) {
            return;
        }
        // Only emptiness is tested, so a value of "0" or "false" still suppresses the
        // notification. When it is suppressed and no dispatcher exists, the message is dropped
        // with no further call.
        if (notificationData != null && !TextUtils.isEmpty(notificationData.get(GoatFirebaseKey.goat_not_show_message))) {
            //can not show message,call dispatcher onNotShowMessage
            if (dispatcher != null) {
                dispatcher.onNotShowMessage(context, notificationMessageBody, notificationData);
            }
        } else {
            // An empty title falls back to the application label.
            if (TextUtils.isEmpty(notificationMessageTitle)) {
                notificationMessageTitle = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
                LogUtils.i(TAG, "推送标题为空,使用应用名作为标题 : " + notificationMessageTitle);
            } else {
                LogUtils.i(TAG, "推送标题 : " + notificationMessageTitle);
            }
            NotificationUtil.pushNotification(context, notificationMessageTitle, notificationMessageBody);
        }
    }
}

/*
 * Receives the push broadcasts and routes them by action: a deleted notification clears the saved
 * message queue, a click runs the click handling, and a received push is passed to
 * GoatFirebasePushReceiver. Other actions are ignored. Click handling works on the last message
 * saved through NotificationUtil, giving the configured dispatcher the first chance and then
 * falling back to opening the message's URL.
 */
package com.velsavik.sdk.notification.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.notification.NotificationMessage;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.utils.GoatFirebasePushReceiver;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;
import com.velsavik.sdk.utils.LogUtils;

public class GoatPushReceiver extends BroadcastReceiver {
    private static final String TAG = "GoatPushReceiver";

    /**
     * Show that the notification was cleared or clicked
     */
    public final static String FLAG_GOAT_DELETE_NOTIFICATION_ACTION = "com.goat.delete.notification.action";
    public final static String FLAG_GOAT_CLICK_NOTIFICATION_ACTION = "com.goat.click.notification.action";
    /**
     * Receive messages from Google FCM
     */
    public final static String FLAG_GOAT_PUSH_RECEIVED_ACTION = "com.goat.firebase.push.received";
    /**
     * GoatMessageDispatcherHelper puts CLICK_INTENT_NOTIFICATION under this key on the click
     * broadcast it sends.
     */
    public static final String GOAT_PUSH_RECEIVER_KEY = "GoatPushReceiverKey";
    /**
     * Launch intents built when no dispatcher is configured carry this extra set to true.
     */
    public static final String PUSH_NOTIFICATION_START = "PUSH_NOTIFICATION_START";
    /**
     * Receiver key value for a deleted notification
     */
    public static final int DELETE_INTENT_NOTIFICATION = 5;
    /**
     * Custom extension events execute onClickNotification
     */
    public static final int CLICK_INTENT_NOTIFICATION = 6;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i(TAG, "4.1.4,将推送重要等级由IMPORTANCE_HIGH降为IMPORTANCE_DEFAULT");
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Log.d(TAG, "action:" + action);
        if (FLAG_GOAT_DELETE_NOTIFICATION_ACTION.equals(action)) {
            //Remove notifications
            NotificationUtil.clearNotificationMessages();
        } else if (FLAG_GOAT_CLICK_NOTIFICATION_ACTION.equals(action)) {
            //Process click notification
            processClickNotificationIntent(context);
        } else if (FLAG_GOAT_PUSH_RECEIVED_ACTION.equals(action)) {
            // received goat message
            GoatFirebasePushReceiver.onReceive(context, intent);
        }
    }

    private void processClickNotificationIntent(Context context) {
        // The instance built for this check is discarded; the click itself goes to a second
        // instance built below.
        if (GoatMessageDispatcherHelper.instanceMessageDispatcher(context) != null) {
            // An empty queue (the app was restarted since the push) gives no message.
            int nSize = NotificationUtil.getNotificationMessages().size();
            NotificationMessage message = nSize > 0 ? NotificationUtil.getNotificationMessages().get(nSize - 1) : null;
            if (message != null) {
                boolean consumed = GoatMessageDispatcherHelper.instanceMessageDispatcher(context)
                        .onClickNotification(context, message.getContent(), message.getData());
                // A consumed click empties the whole queue, not just the message that was handled.
                if (consumed) {
                    NotificationUtil.clearNotificationMessages();
                    return;
                }
            }

            //Dispatcher did not consume the click
            if (message != null && !TextUtils.isEmpty(message.getClickOpenUrl())) {
                String url = message.getClickOpenUrl();
                //open browser
                NotificationUtil.openBrowser(context, url);
                NotificationUtil.clearNotificationMessages();
            }
        } else {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    // NEW_TASK is needed because a receiver's context is not an activity.
                    // SINGLE_TOP reuses the launcher activity if it is already on top instead of
                    // stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(PUSH_NOTIFICATION_START, true);
                    context.startActivity(intent);
                }

            }
        }
    }
}

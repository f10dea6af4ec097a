/*
 * Posts push messages as system notifications and keeps every posted message in a static in-memory
 * list that drives the expanded view. pushNotification saves each message first and then styles
 * one notification. A single saved message gets the long-text style, while several get an inbox
 * style listing every saved content, with the count shown in the title and as the badge number.
 * The short overload always posts under the notify id from manifest meta-data, or 100, so each new
 * message replaces the previous notification rather than adding one. Delete and click events come
 * back as broadcasts limited to this package.
 */
package com.velsavik.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.velsavik.sdk.notification.push.GoatPushReceiver;
import com.velsavik.sdk.utils.LogUtils;

import java.util.ArrayList;

public class NotificationUtil {
    private static final String TAG = "NotificationUtil";
    /**
     * Used by getNotifyId when the manifest gives no non-zero id.
     */
    public static final int DEFULT_NOTIFY_ID = 100;

    /**
     * Created lazily by getNotificationMessages and kept for the life of the process. It grows
     * with every posted message until clearNotificationMessages empties it.
     */
    private static ArrayList<NotificationMessage> notificationMessages;

    public static ArrayList<NotificationMessage> getNotificationMessages() {
        if (notificationMessages == null) notificationMessages = new ArrayList<>();
        return notificationMessages;
    }

    /**
     * Emptying the list makes the next push start again with the single-message long-text style;
     * nothing happens if the list was never created.
     */
    public static void clearNotificationMessages() {
        if (notificationMessages != null) {
            notificationMessages.clear();
        }
    }

    public static void saveNotificationMessage(String title, String content) {
        NotificationMessage msg = new NotificationMessage();
        msg.setTitle(title);
        msg.setContent(content);
        saveNotificationMessage(msg);
    }

    public static void saveNotificationMessage(NotificationMessage msg) {
        getNotificationMessages().add(msg);
    }

    /**
     * 接受到 message ,然后将消息推送到通知栏中
     */
    public static void pushNotification(Context context, String title, String message) {
        // Both values are read from the manifest again on each call.
        int iconId = getPushIconId(context);
        int notifyId = getNotifyId(context);
        pushNotification(context, notifyId, title, message, iconId);
    }

    /**
     * 推送通知
     *
     * @param context
     * @param notifyId    通知Id
     * @param title       消息title
     * @param msgBody     消息体
     * @param iconId      通知icon
     */
    public static void pushNotification(Context context, int notifyId, String title, String msgBody, int iconId) {
        // With no icon, the message is neither saved nor posted. getPushIconId falls back to the
        // app icon, so this happens only when that is also zero.
        if (iconId == 0) {
            LogUtils.e("推送icon找不到");
            return;
        }
        // save msg
        saveNotificationMessage(title, msgBody);
        // The message was saved just above, so it is already counted: after the first push the
        // size is 1 and the long-text style applies, and after the third push the size is 3 and
        // the inbox lists all three contents.
        LogUtils.i(TAG, "getNotificationMessages().size() : " + getNotificationMessages().size());
        //1. 得到通知管理
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //2. 创建通知builder
        Notification.Builder notificationBuilder = new Notification.Builder(context);
        //3. 给builder添加各种属性
        //3.1 设置标题
        notificationBuilder.setContentTitle(title);
        //3.2 设置内容
        notificationBuilder.setContentText(msgBody);
        //3.3 设置小图标
        notificationBuilder.setSmallIcon(iconId);

        // <======= API 16才开始支持>
        if (getNotificationMessages().size() == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //显示长文本信息，展开多行
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.bigText(msgBody);
                bigTextStyle.setBigContentTitle(title);
                notificationBuilder.setStyle(bigTextStyle);
            }
        } else if (getNotificationMessages().size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //显示多行信息
                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                // For example, with three saved messages the title reads "3 new messages:", and
                // each line shows a saved content but not its title.
                inboxStyle.setBigContentTitle(getNotificationMessages().size() + " new messages:");
                for (int i = 0; i < getNotificationMessages().size(); i++) {
                    inboxStyle.addLine(getNotificationMessages().get(i).getContent());
                }
                notificationBuilder.setStyle(inboxStyle);
            }
        }
        // 点击后自动取消
        notificationBuilder.setAutoCancel(true);
        // 设置接收到通知时的闪光颜色,LED灯
        notificationBuilder.setLights(Color.GREEN, 300, 1000);
        // 消息提醒之灯光闪烁，震动,声响
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // The badge number equals the total of saved messages, not the number of notifications
        // shown.
        notificationBuilder.setNumber(getNotificationMessages().size());

        //消息删除的时候发送广播
        Intent intentCancel = new Intent("com.goat.delete.notification.action");
        intentCancel.setPackage(context.getPackageName());
        // The extra tells GoatPushReceiver which event fired, while the action and package keep
        // the broadcast within this app.
        intentCancel.putExtra("GoatPushReceiverKey", GoatPushReceiver.DELETE_INTENT_NOTIFICATION);
        // Both PendingIntents use request code 0 but different actions, so they stay distinct;
        // FLAG_UPDATE_CURRENT refreshes the extras on each push. Android 12 and later need the
        // mutability flag.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, intentCancel
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setDeleteIntent(pendingIntentCancel);

        //点击通知的时候发送广播
        Intent intentClick = new Intent("com.goat.click.notification.action");
        intentClick.setPackage(context.getPackageName());
        intentClick.putExtra("GoatPushReceiverKey", GoatPushReceiver.CLICK_INTENT_NOTIFICATION);
        PendingIntent pendingIntentClickNotice = PendingIntent.getBroadcast(context, 0, intentClick
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setContentIntent(pendingIntentClickNotice);

        // <=======创建channel, 并发送通知>
        // 从 API 26 开始，Notification必须分配到Channel中，才能正常显示。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建channel
            CharSequence channelName = "new message";
            String channelId = "goat_notify_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Registering the same channel id on every push is harmless, because re-creating an
            // existing channel does not reset the settings the user has changed.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            nm.createNotificationChannel(mChannel);

            notificationBuilder.setChannelId(channelId);
        }
        //4. 将通知builder装配进入Manager中，就构建出了通知样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16 nothing is posted, although the message has already been added to the
            // list.
            nm.notify(notifyId, notificationBuilder.build());
        }
    }

    /**
     * 打开浏览器
     */
    public static void openBrowser(Context context, String downloadUrl) {
        // A null or empty URL returns at once, and a parse or launch failure, such as no app
        // handling the URI, is caught and only printed.
        if (TextUtils.isEmpty(downloadUrl)) return;
        try {
            Uri uri = Uri.parse(downloadUrl);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(uri);
            // NEW_TASK is needed because the context may be an application or service context
            // rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPushIconId(Context context) {
        int pushIconId = 0;
        try {
            String packName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Bundle.getInt returns 0 when the key is missing or holds a non-int value, and 0
                // then triggers the fallback below.
                pushIconId = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
            } else {
                LogUtils.i(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pushIconId == 0) {
            // Falls back to the app's launcher icon when the meta-data is missing, zero or
            // unreadable.
            pushIconId = context.getApplicationInfo().icon;
            LogUtils.i(TAG, "没有找到goat_pushnotification推送icon，使用应用icon : " + pushIconId);
        }
        return pushIconId;
    }

    /**
     * 获取通知id
     */
    public static int getNotifyId(Context context) {
        int defaultNotifyId = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                // Zero is treated as absent, so a notify id of 0 configured in the manifest ends
                // up as 100.
                defaultNotifyId = applicationInfo.metaData.getInt("com.goat.message.default_notify_id");
            } else {
                LogUtils.i(TAG, "当前应用没有在meta-data配置");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultNotifyId == 0) {
            LogUtils.i(TAG, "没有在meta-data配置notify id，使用默认 : " + DEFULT_NOTIFY_ID);
            defaultNotifyId = DEFULT_NOTIFY_ID;
        }
        return defaultNotifyId;
    }
}

/*
 * Interprets the key/value data map of a Firebase push message and rebroadcasts it inside the app.
 * validData checks that the type and content keys are present. getRemindType maps the
 * "FirebaseShow" value onto one of three strategies. The send methods put the title, body and data
 * into a "com.goat.firebase.push.received" broadcast addressed to the app's own package.
 * showMessageByType routes on the "FirebaseType" value to handlers that only log the content.
 * GoatMessageParse decides which of these paths a message takes.
 */
package com.velsavik.sdk.message;

import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.utils.LogUtils;

import java.util.HashMap;

/**
 * firebase 消息处理类
 * firebase data 数据以key,value格式存放
 * "FirebaseType"  消息类型： url(网页) 或 dialog(弹框)
 * "FirebaseMsg"   消息内容
 * "FirebaseShow"  通道处理策略： none / dialog / notice
 */

public class GoatDataParse {

    /**
     * 通道处理策略取值
     */
    public final static String GOAT_REMIND_NONE = "none";//不显示
    public final static String GOAT_REMIND_DIALOG = "dialog";//弹窗显示
    public final static String GOAT_REMIND_NOTICE = "notice";//显示到通知栏中

    /**
     * data 字段的key值
     */
    private final String GOAT_MSG_TYPE = "FirebaseType";//消息类型
    private final String GOAT_MSG_CONTENT = "FirebaseMsg";//消息内容
    private final String GOAT_MSG_SHOW = "FirebaseShow";//通道处理策略

    /**
     * 收到消息格式的取值, data中 "FirebaseType" 的取值
     */
    // 网页类型消息体
    private final String GOAT_TYPE_WEB = "url";
    //弹框信息类型消息体
    private final String GOAT_TYPE_DIALOG = "dialog";

    public GoatDataParse() {
    }


    /**
     * 判断data是否有效，能否被处理：
     *  data不为空，且包含 "FirebaseType" 和 "FirebaseMsg"
     */
    public boolean validData(HashMap<String, String> data) {
        // A null or empty map is rejected before any key lookup, so callers may pass null for
        // messages that carry no data part.
        if (data == null || data.size() <= 0) {//data不是数据类型消息，不能被解析
            return false;
        } else {
            // Only the presence of the keys is checked, so a key mapped to an empty string still
            // counts as valid.
            if (data.containsKey(GOAT_MSG_TYPE) && data.containsKey(GOAT_MSG_CONTENT)) {
                return true;
            } else {
                //data中没有 FirebaseType 和 FirebaseMsg
                return false;
            }
        }
    }


    /**
     * 取出data中的显示策略取值
     */
    public String getRemindType(HashMap<String, String> messageData) {
        // The map must be non-null here. Any value other than exactly "dialog" or "notice" falls
        // back to "none"; for example, "Notice" fails the case-sensitive equals and yields "none".
        if (messageData.containsKey(GOAT_MSG_SHOW)) {
            String remind = messageData.get(GOAT_MSG_SHOW);
            if (GOAT_REMIND_DIALOG.equals(remind) || GOAT_REMIND_NOTICE.equals(remind)) {
                return remind;
            } else {
                return GOAT_REMIND_NONE;
            }
        } else {
            return GOAT_REMIND_NONE;
        }
    }

    //发送广播
    void sendRemindNotice(Context context, String title, String body, HashMap<String, String> data) {
        // The three send methods build identical broadcasts, so a receiver can tell the strategies
        // apart only by the "FirebaseShow" entry inside the data extra, when one is present.
        Intent messageBroadcast = new Intent("com.goat.firebase.push.received");
        //设置接收该广播的包名
        messageBroadcast.setPackage(context.getPackageName());
        messageBroadcast.putExtra("goat_firebase_message_body", body);
        messageBroadcast.putExtra("goat_firebase_message_title", title);
        // HashMap is Serializable, so the whole map travels as a serializable extra, and a null
        // map is simply stored as a null extra.
        messageBroadcast.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(messageBroadcast);
    }

    void sendRemindDialog(Context context, String title, String body, HashMap<String, String> data) {
        Intent messageBroadcast = new Intent("com.goat.firebase.push.received");
        //设置接收该广播的包名
        messageBroadcast.setPackage(context.getPackageName());
        messageBroadcast.putExtra("goat_firebase_message_body", body);
        messageBroadcast.putExtra("goat_firebase_message_title", title);
        messageBroadcast.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(messageBroadcast);
    }

    //发送广播
    void sendNoneNotice(Context context, String title, String body, HashMap<String, String> data) {
        Intent messageBroadcast = new Intent("com.goat.firebase.push.received");
        //设置接收该广播的包名
        messageBroadcast.setPackage(context.getPackageName());
        messageBroadcast.putExtra("goat_firebase_message_body", body);
        messageBroadcast.putExtra("goat_firebase_message_title", title);
        messageBroadcast.putExtra("goat_firebase_message_data", data);
        context.sendBroadcast(messageBroadcast);
    }



    /**
     * 根据指定类型对消息进行处理,这时候只是 解析消息类型， 确定显示的方式，显示内容
     */
    public void showMessageByType(Context context, HashMap<String, String> data) {
        // The map must be non-null. A missing type, or any type other than "url" or "dialog", is
        // ignored without logging.
        String typeMessage = data.get(GOAT_MSG_TYPE);
        if (GOAT_TYPE_WEB.equals(typeMessage)) {// web view
            showTypeWeb(context, data);
        } else if (GOAT_TYPE_DIALOG.equals(typeMessage)) {//dialog
            showTypeDialog(context, data);
        }
    }


    /**
     * Logs the "FirebaseMsg" content only; no dialog is built or shown here.
     */
    private void showTypeDialog(Context context, HashMap<String, String> data) {
        String msg = data.get(GOAT_MSG_CONTENT);
        LogUtils.i("弹框消息体:" + msg);
    }

    /**
     * Logs the "FirebaseMsg" content only; no page is opened here.
     */
    private void showTypeWeb(Context context, HashMap<String, String> data) {
        String msg = data.get(GOAT_MSG_CONTENT);
        LogUtils.i("网页消息体:" + msg);
    }


}

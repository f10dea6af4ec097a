/*
 * Turns a Firebase RemoteMessage into a plain map and decides what the app does with its contents.
 * readRemoteMessage copies the notification title and body, plus a HashMap copy of the data
 * payload, under fixed keys, and leaves out any part that is absent or empty. consumerData takes
 * those values back and validates the data with GoatDataParse. It then either broadcasts the data
 * according to its display strategy or, outside notice mode, routes it by message type.
 */
package com.velsavik.sdk.message;

import android.content.Context;

import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * firebase 消息接收及处理
 */
public class GoatMessageParse {

    public static final String KEY_TITLE = "title";
    public static final String KEY_DATA = "data";
    public static final String KEY_BODY = "body";

    /**
     * 读取 RemoteMessage 中通知部分的 title、body 以及 data 数据，放入map中返回
     */
    public Map<String, Object> readRemoteMessage(RemoteMessage remoteMessage) {
        Map<String, Object> map = new HashMap<>();
        //body部分存在表示该消息为通知消息
        String body = (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody());
        // Empty strings are treated like null, so KEY_BODY appears only for a non-empty body, and
        // the same holds for KEY_TITLE below.
        if ((body != null) && (!"".equals(body))) {
            map.put(KEY_BODY, body);
        }
        String title = (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getTitle());
        if ((title != null) && (!"".equals(title))) {
            map.put(KEY_TITLE, title);
        }
        // data 部分的数据格式必须为 ： <String,String>
        Map<String, String> messageData = remoteMessage.getData();
        // data stays null when the payload is empty, and KEY_DATA is then left out of the returned
        // map.
        HashMap<String, String> data = null;
        if (messageData != null && messageData.size() > 0) {
            // The entries are copied into a HashMap because consumerData and GoatDataParse take
            // that type and it can go straight into an intent extra.
            data = new HashMap<>();
            Set<String> keys = messageData.keySet();
            for (String key : keys) {
                String value = messageData.get(key);
                data.put(key, value);
            }
            LogUtils.i("remoteMessage.getData()中的内容为 : " + messageData.toString());
            map.put(KEY_DATA, data);
        } else {
            LogUtils.i("remoteMessage.getData()为空");
        }
        LogUtils.i("Notification Message title: " + title);
        LogUtils.i("Notification Message Body: " + body);
        LogUtils.i("Notification Message data: " + data);
        return map;
    }


    /**
     * 数据处理函数，处理firebase收到的消息
     * @param isNoticeModel   true 时发送广播，false 时按消息类型直接处理
     * @param title    消息title
     * @param message  消息body
     */
    public void consumerData(Context context, boolean isNoticeModel, String title, String message,
                             HashMap<String, String> data) {
        // A fresh parser is made per call; it holds nothing but constant key strings.
        GoatDataParse goatDataParse = new GoatDataParse();
        //验证data是否是有效的goat data 数据
        boolean valid = goatDataParse.validData(data);
        // In notice mode, invalid data is still broadcast through the notice path; outside notice
        // mode, invalid data is dropped without any action.
        if (isNoticeModel) {
            if (valid) {//data是有效数据
                String remindType = goatDataParse.getRemindType(data);
                if (GoatDataParse.GOAT_REMIND_NONE.equals(remindType)) {
                    // For example, {"FirebaseType":"url","FirebaseMsg":"x"} with no "FirebaseShow"
                    // key yields the "none" strategy and arrives here.
                    goatDataParse.sendNoneNotice(context, title, message, data);
                } else if (GoatDataParse.GOAT_REMIND_DIALOG.equals(remindType)) {
                    goatDataParse.sendRemindDialog(context, title, message, data);
                } else if (GoatDataParse.GOAT_REMIND_NOTICE.equals(remindType)) {
                    //发送广播
                    goatDataParse.sendRemindNotice(context, title, message, data);
                }
            } else {//不是有效的 goat data 数据，按通知发送广播
                goatDataParse.sendRemindNotice(context, title, message, data);
            }
        } else {
            if(valid){//是有效的goat 消息
                goatDataParse.showMessageByType(context, data);
            }
        }
    }



}

/*
 * Receives Firebase Cloud Messaging events for the app. An incoming message is turned into a map
 * by GoatMessageParse. The title, body and data are taken from that map and passed back to the
 * same parser for handling. A refreshed token goes to the Adjust helper as a push token.
 */
package com.velsavik.sdk.google;

import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.message.GoatMessageParse;
import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class GoatFirebaseMessagingService extends FirebaseMessagingService {

    public GoatFirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData is checked for null only so that logging is safe; the message itself is handled
        // below.
        LogUtils.i("GoatFireBaseMessagingService onMessageReceived  " + (remoteMessage.getData() == null ? "" : remoteMessage.getData().toString()));
        GoatMessageParse parse = new GoatMessageParse();
        // Title, body and data go on to consumerData in notice mode, which broadcasts them.
        Map<String, Object> map = parse.readRemoteMessage(remoteMessage);
        String title = null, body = null;
        HashMap<String, String> data = null;

        // Missing keys leave title or body null. Values are converted with toString, so a null
        // value stored under a present key would throw.
        if (map.containsKey("title"))
            title = map.get("title").toString();

        if (map.containsKey("body"))
            body = map.get("body").toString();

        if (map.containsKey("data")) {
            // The parser is expected to store "data" as a HashMap of strings; any other type fails
            // this cast with a ClassCastException.
            @SuppressWarnings("unchecked")
            HashMap<String, String> pushData = (HashMap<String, String>) map.get("data");
            data = pushData;
        }
        parse.consumerData(this, true, title, body, data);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        LogUtils.d("FireBaseMessagingService Refreshed token: " + token);
        // Only the token is supplied; the first argument is passed as null.
        GoatAdjustHelper.instance().initPushToken(null ,token);
    }
}

/*
 * Constant keys shared by the push code: intent extra names that carry a received message's body,
 * title and data, plus keys read from that data map or from launch extras.
 */
package com.velsavik.sdk.notification.google.bean;

public class GoatFirebaseKey {
    public static final String GOAT_FIREBASE_MESSAGE_BODY = "goat_firebase_message_body";
    public static final String GOAT_FIREBASE_MESSAGE_DATA = "goat_firebase_message_data";
    public static final String GOAT_FIREBASE_MESSAGE_TITLE = "goat_firebase_message_title";
    public static final String goat_click_open_url = "goat_click_open_url";
    // notification icon name
    public static final String GOAT_DEFAULT_NOTIFICATION_ICON = "com.google.firebase.messaging.default_notification_icon";
    public static final String GOAT_DEFAULT_NOTIFY_ID = "com.goat.message.default_notify_id";
    public static final String goat_firebase_message = "goat_firebase_message";
    /**
     * Only emptiness is checked, so any non-empty value, even "false", marks the message as not to
     * be shown.
     */
    public static final String goat_not_show_message = "goat_not_show_message";

}

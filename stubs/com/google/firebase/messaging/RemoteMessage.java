/* Stand-in for Firebase's RemoteMessage: a push built from a Bundle in the wire layout. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    /**
     * "gcm.notification.title" and "gcm.notification.body" make the notification part (none when
     * both are absent); other string values whose keys do not start with "gcm." or "google." are
     * the data part.
     */
    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps "from", "message_type" and "collapse_key", which Firebase leaves out of
            // getData.
            if (value instanceof String && !key.startsWith("gcm.") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

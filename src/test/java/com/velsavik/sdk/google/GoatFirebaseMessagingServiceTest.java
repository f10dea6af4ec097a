/*
 * Feeds RemoteMessage bundles to GoatFirebaseMessagingService's onMessageReceived and reads the
 * notification it posts from the shadow NotificationManager, under
 * NotificationUtil.DEFULT_NOTIFY_ID. setUp starts the host, creates the service through
 * Robolectric and clears stored notification messages. A further test checks that a new token is
 * passed to Adjust.
 */
package com.velsavik.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavik.sdk.notification.NotificationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.GameHost;

/** A push as Firebase hands it to the app's messaging service, through to the notification shown. */
@RunWith(RobolectricTestRunner.class)
public class GoatFirebaseMessagingServiceTest {
    private GoatFirebaseMessagingService service;

    @Before
    public void setUp() {
        GameHost.start();
        service = Robolectric.setupService(GoatFirebaseMessagingService.class);
        // Stored messages are cleared so that pushes from earlier tests do not affect the
        // notification read here.
        NotificationUtil.clearNotificationMessages();
    }

    @Test
    public void pushBecomesANotificationWithItsTitleAndBody() {
        // Title and body use the gcm.notification keys that RemoteMessage reads as the
        // notification part; the FirebaseType, FirebaseMsg and FirebaseShow entries are plain
        // data.
        Bundle push = new Bundle();
        push.putString("gcm.notification.title", "Double EXP");
        push.putString("gcm.notification.body", "This weekend only");
        push.putString("FirebaseType", "url");
        push.putString("FirebaseMsg", "https://goat.platform.example/event");
        push.putString("FirebaseShow", "notice");
        service.onMessageReceived(new RemoteMessage(push));
        // The host is idled before reading, so the service has run far enough to post the
        // notification.
        GameHost.idle(200);
        Bundle shown = notification().extras;
        assertEquals("Double EXP", shown.getString(Notification.EXTRA_TITLE));
        assertEquals("This weekend only", shown.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithNoDataOrTitleIsShownUnderTheAppName() {
        Bundle push = new Bundle();
        push.putString("gcm.notification.body", "Servers are back");
        service.onMessageReceived(new RemoteMessage(push));
        GameHost.idle(200);
        Bundle shown = notification().extras;
        // With no title in the push, the notification title is the app's label, read through
        // labelRes.
        assertEquals(service.getString(service.getApplicationInfo().labelRes), shown.getString(Notification.EXTRA_TITLE));
        assertEquals("Servers are back", shown.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void newTokenGoesToAdjust() {
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Adjust.pushToken);
    }

    private Notification notification() {
        // The notification is looked up by DEFULT_NOTIFY_ID, so each push checked here is expected
        // under that single id.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationUtil.DEFULT_NOTIFY_ID);
    }
}

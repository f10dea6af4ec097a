/*
 * Sends the broadcasts the push receiver handles (message received, notification clicked,
 * notification deleted) to the app and observes the results. It checks notifications through
 * Robolectric's shadow NotificationManager, started activities through the shadow application, and
 * calls recorded by Dispatcher. Dispatcher is registered only by class name through PushSPUtil,
 * and its static CALLS list and consume flag are state that setUp resets. setUp also resets posted
 * notifications, NotificationUtil's stored messages, the stored class name and queued activity
 * starts. push packs a title, body and data map into a received-action intent, and broadcast
 * restricts it to the app's package and idles so the receiver has run before any assertion.
 */
package com.velsavik.sdk.notification.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;
import com.velsavik.sdk.notification.google.utils.GoatMessageDispatcherHelper;
import com.velsavik.sdk.notification.google.utils.PushSPUtil;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.GameHost;

/** The app's push receiver, given the broadcasts Android delivers to it. */
@RunWith(RobolectricTestRunner.class)
public class GoatPushReceiverTest {
    private Application app;
    private ShadowNotificationManager notifications;

    /** A game's dispatcher, registered by class name: records calls, consumes when told to. */
    public static class Dispatcher implements MessageDispatcher {
        /**
         * Static because the SDK is given only the class name, so the test never holds the
         * instance that is called and reads its records through the class.
         */
        static final List<String> CALLS = new ArrayList<>();
        static boolean consume;

        /**
         * Returning true (consume) takes the message, and no notification is posted for it.
         */
        public boolean onMessage(Context context, String content, Map<String, String> data) {
            CALLS.add("message " + content);
            return consume;
        }

        public boolean onClickNotification(Context activity, String content, Map<String, String> data) {
            // Records the data map as well, so the launch test can see that the click arrived with
            // push data and null content.
            CALLS.add("click " + content + " " + data);
            return consume;
        }

        /**
         * Reached after onMessage for a message whose data sets goat_not_show_message, in place of
         * showing a notification.
         */
        public void onNotShowMessage(Context context, String content, Map<String, String> data) {
            CALLS.add("not shown " + content);
        }
    }

    @Before
    public void setUp() {
        GameHost.start();
        app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        notifications = shadowOf(manager);
        // NotificationUtil keeps the texts of received pushes, which drive the inbox layout and
        // the click handling, so it must start empty.
        NotificationUtil.clearNotificationMessages();
        Dispatcher.CALLS.clear();
        Dispatcher.consume = false;
        // A null name unregisters any dispatcher, so tests that do not register one take the
        // default path.
        PushSPUtil.saveDispatherClassName(app, null);
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void oneMessageIsBigTextSeveralAreInboxAndDeletingClearsThem() {
        // One stored message is posted as big text; both its PendingIntents must carry the
        // immutable flag.
        push("Event", "Double EXP", null);
        Notification first = notifications.getNotification(NotificationUtil.DEFULT_NOTIFY_ID);
        assertEquals("Double EXP", first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertTrue("Android 12 needs the flag", shadowOf(first.contentIntent).isImmutable());
        assertTrue(shadowOf(first.deleteIntent).isImmutable());
        // The second push reuses the same notification id, turning it into an inbox of 2 lines in
        // arrival order with a "2 new messages:" title.
        push("Shop", "New skins", null);
        Notification second = notifications.getNotification(NotificationUtil.DEFULT_NOTIFY_ID);
        assertEquals("2 new messages:", second.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertArrayEquals(new CharSequence[]{"Double EXP", "New skins"},
                second.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        // Deleting the notification clears the stored message list, so the next push starts again
        // from one message.
        broadcast(new Intent(GoatPushReceiver.FLAG_GOAT_DELETE_NOTIFICATION_ACTION));
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
    }

    @Test
    public void clickWithoutDispatcherOpensTheGameFromTheNotification() {
        push("Event", "Double EXP", null);
        // With no dispatcher registered, a click launches AppActivity flagged with
        // PUSH_NOTIFICATION_START.
        broadcast(new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(GoatPushReceiver.PUSH_NOTIFICATION_START, false));
    }

    @Test
    public void registeredDispatcherGetsMessagesFirst() {
        PushSPUtil.saveDispatherClassName(app, Dispatcher.class.getName());
        // Trace: "taken" is consumed, so there is no notification. "hidden" is not consumed but
        // carries the hide flag, so onNotShowMessage follows with still no notification. "shown"
        // falls through to a notification, giving a size of 1.
        Dispatcher.consume = true;
        push("Event", "taken", null);
        Dispatcher.consume = false;
        HashMap<String, String> hidden = new HashMap<>();
        hidden.put("goat_not_show_message", "1");
        push("Event", "hidden", hidden);
        assertEquals(0, notifications.size());
        push("Event", "shown", null);
        assertEquals(1, notifications.size());
        assertEquals("[message taken, message hidden, not shown hidden, message shown]", Dispatcher.CALLS.toString());

        // The click goes to the dispatcher as its fifth call, carrying the stored message's
        // content.
        broadcast(new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION));
        assertTrue(Dispatcher.CALLS.get(4).startsWith("click shown "));

        NotificationUtil.clearNotificationMessages(); // the app was restarted since the push
        // With no stored message the click reaches no dispatcher, so CALLS stays at 5.
        broadcast(new Intent(GoatPushReceiver.FLAG_GOAT_CLICK_NOTIFICATION_ACTION));
        assertEquals(5, Dispatcher.CALLS.size());
    }

    @Test
    public void launchFromAPushHandsTheClickToDispatcherThenItsUrl() {
        PushSPUtil.saveDispatherClassName(app, Dispatcher.class.getName());
        // An intent without the push extras is an ordinary launch and yields null.
        assertNull("an ordinary launch", GoatMessageDispatcherHelper.onCreateMainActivity(GameHost.activity, true));
        GameHost.activity.setIntent(new Intent().putExtra("goat_firebase_message", "1")
                .putExtra("goat_click_open_url", "https://goat.platform.example/news"));
        // The extras turn into the returned data map; the dispatcher's click comes with null
        // content because no notification text exists, then the URL is opened with ACTION_VIEW.
        Map<?, ?> data = GoatMessageDispatcherHelper.onCreateMainActivity(GameHost.activity, true);
        // Idling lets the dispatcher call and the browser start run before they are checked.
        GameHost.idle(100);
        assertEquals("https://goat.platform.example/news", data.get("goat_click_open_url"));
        assertEquals(1, Dispatcher.CALLS.size());
        assertTrue(Dispatcher.CALLS.get(0).startsWith("click null {"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://goat.platform.example/news", browser.getDataString());
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
    }

    private void push(String title, String body, HashMap<String, String> data) {
        broadcast(new Intent(GoatPushReceiver.FLAG_GOAT_PUSH_RECEIVED_ACTION)
                .putExtra("goat_firebase_message_title", title)
                .putExtra("goat_firebase_message_body", body)
                .putExtra("goat_firebase_message_data", data));
    }

    private void broadcast(Intent intent) {
        // setPackage makes the broadcast go only to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        GameHost.idle(100);
    }
}

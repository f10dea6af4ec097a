package com.velsavik.sdk.view;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.entity.GoatUserEntity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import start.GameHost;

/** What the user sees and does on the SDK's screens, for the tests. */
public final class Screens {

    /**
     * Uptime the next test's clock has to be past; set by closeAll.
     */
    private static long clock;

    private Screens() {
    }

    /**
     * Starts the game (once a class), and moves the clock past the last test's (Robolectric gives each
     * test a new one; the SDK refuses an e-mail within 500 ms of the last one).
     */
    public static void start() {
        GameHost.start();
        // Only moves the clock forward; a test whose clock is already past it runs as it is.
        if (clock > SystemClock.uptimeMillis()) {
            ShadowLooper.idleMainLooper(clock - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }
    }

    /** The dialogs showing, the one shown last first. */
    private static List<Dialog> shown() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Put at the front, so the dialog shown last comes first.
                shown.add(0, dialog);
            }
        }
        return shown;
    }

    /** The dialog shown last that still shows (null when none does). */
    public static Dialog top() {
        return GameHost.topDialog();
    }

    /** Closes every window, so none outlives the test's main looper. */
    public static void closeAll() {
        ViewManager.close();
        ViewManager.dismissLoading();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        ShadowLooper.idleMainLooper();
        // 1000 ms on, past the SDK's 500 ms gap between e-mails, so the next test's first e-mail
        // is taken.
        clock = SystemClock.uptimeMillis() + 1000;
    }

    /** The view of that id on the topmost showing dialog that has one (a toast may be above it). */
    public static View view(String idName) {
        int id = GameHost.activity.getResources().getIdentifier(idName, "id", GameHost.activity.getPackageName());
        // Searched from the top down, so a toast dialog above the screen doesn't hide the screen's
        // views.
        for (Dialog dialog : shown()) {
            if (dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("no view " + idName + " on the screen");
    }

    public static boolean showing(String idName) {
        try {
            // False both when no dialog has that view and when the view is hidden.
            return view(idName).isShown();
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Clicks, and lets the main looper lay out what the click opened. */
    public static void click(String idName) {
        view(idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public static String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The message of the ToastDialog shown last (null when none shows). */
    public static String toastDialog() {
        for (Dialog dialog : shown()) {
            if (dialog instanceof ToastDialog) {
                // A ToastDialog's content view holds its message as the first child.
                return ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    /** Lets the app run until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // Wall-clock time, since idle() sleeps in real time while it runs the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("not within 10 s", System.currentTimeMillis() < end);
            GameHost.idle(50);
        }
    }

    /** The Facebook sign-in screen's answer for that user. */
    public static Map<String, String> facebookUser(String id) {
        Map<String, String> extras = new HashMap<>();
        extras.put("user_id", id);
        extras.put("access_token", "token-" + id);
        return extras;
    }

    /** What the SDK answers the game's callbacks: "success TYPE USERNAME", "failure CODE MESSAGE", ... */
    public static final class Answers implements GoatLoginCallback, GoatBindCallback, GoatRegisterCallback,
            GoatPermissionCallback {
        /**
         * Copy-on-write because answers may come from another thread while next() polls the list.
         */
        private final List<String> got = new CopyOnWriteArrayList<>();

        public void onSuccess(GoatUserEntity user) {
            got.add("success " + user.getUserType() + " " + user.getUsername());
        }

        public void onFailure(int code, String message) {
            got.add("failure " + code + " " + message);
        }

        public void onGranted() {
            got.add("granted");
        }

        public void onDenied() {
            got.add("denied");
        }

        /** Waits (10 s at most) for the next answer. */
        public String next() {
            await(() -> !got.isEmpty());
            // The oldest answer first, in the order the SDK gave them.
            return got.remove(0);
        }

        /** True when no answer comes within 300 ms. */
        public boolean none() {
            // Runs the app for 300 ms first, so an answer that was going to come has had time to.
            GameHost.idle(300);
            return got.isEmpty();
        }
    }
}

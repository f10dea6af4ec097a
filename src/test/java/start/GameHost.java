package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.WindowManagerGlobal;

import com.velsavik.sdk.internal.VelsaVikInitProvider;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.BillingServiceStandIn;
import standin.PublisherServer;

/**
 * What Android and the host do around the game, for the start and the tests: the server stand-in,
 * the billing services, the manifest's provider, the launcher activity, and the waiting a running
 * app does. One game session a JVM (surefire forks one per test class), as one app process.
 */
public final class GameHost {
    /**
     * Static, since one game session serves every test in the JVM.
     */
    public static PublisherServer server;
    public static BillingServiceStandIn play;
    public static BillingServiceStandIn bazaar;
    public static AppActivity activity;
    private static WindowManagerGlobal windowManager;

    private GameHost() {
    }

    /**
     * Starts the game once a JVM: server, billing services, provider, then the launcher activity.
     * Each test calls it first.
     */
    public static AppActivity start() {
        // Null only on the JVM's first call; later calls only hook the activity to the current
        // test.
        if (activity == null) {
            server = PublisherServer.start();
            Application app = RuntimeEnvironment.getApplication();
            play = BillingServiceStandIn.forGooglePlay(app);
            bazaar = BillingServiceStandIn.forBazaar(app);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(play.bindIntent(), play.componentName(), play);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bazaar.bindIntent(), bazaar.componentName(), bazaar);
            // Android starts the manifest's providers with the Application as their context.
            new VelsaVikInitProvider().attachInfo(app, new ProviderInfo());
            // Built after the provider, as Android starts providers before any activity.
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            // Kept so later tests can point the window manager back at the one the launcher's
            // windows are in.
            windowManager = WindowManagerGlobal.getInstance();
            idle(1000);
        }
        // Robolectric gives each test its own Instrumentation, which records the activities
        // started for a result, and its own window manager: keep the launcher, made in the class's
        // first test, on this test's Instrumentation and on the window manager its windows are in.
        ReflectionHelpers.setField(Activity.class, activity, "mInstrumentation",
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sDefaultWindowManager", windowManager);
        return activity;
    }

    /** Lets the main looper and its clock run for that long, as a running app would. */
    public static void idle(long millis) {
        // Runs at least once, so idle(0) still runs one 20 ms step. The looper is moved 20 ms for
        // each 20 ms of sleep, so the app's clock and the wall clock go on together.
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Waits (10 s at most) for Lua's handle to receive its reply, and gives the reply. */
    public static String lua(int handle) {
        return awaitLua("LUA <- " + handle + " ");
    }

    /** Waits (10 s at most) for a call of the global Lua function, and gives its value. */
    public static String luaGlobal(String function) {
        String line = awaitLua("LUA <- " + function + "(");
        // Drops the closing parenthesis of the call.
        return line.substring(0, line.length() - 1);
    }

    private static String awaitLua(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : Cocos2dxLuaJavaBridge.CALLS) {
                if (line.startsWith(prefix)) {
                    // Removed, so each reply is taken only once.
                    Cocos2dxLuaJavaBridge.CALLS.remove(line);
                    return line.substring(prefix.length());
                }
            }
            idle(50);
        }
        // Lists the calls left, to show what Lua did get.
        throw new AssertionError("Lua got no " + prefix.trim() + " within 10 s: " + Cocos2dxLuaJavaBridge.CALLS);
    }

    /** The user's answer to the last screen started for a result (sign-in, share, invite). */
    public static void handBack(int resultCode, Map<String, ?> extras) {
        // Takes the last screen started for a result, so each handBack answers one started screen.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        for (Map.Entry<String, ?> extra : extras.entrySet()) {
            // List values go in as string-list extras; every other value goes in as its string.
            if (extra.getValue() instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<String> list = (ArrayList<String>) extra.getValue();
                data.putStringArrayListExtra(extra.getKey(), list);
            } else {
                data.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle(300);
    }

    /** The billing screen's answer, as the store's stand-in gives it, handed to the activity. */
    public static void handBackPurchase(BillingServiceStandIn store, int requestCode) {
        Intent data = store.purchaseResult();
        // Goes straight to onActivityResult with the request code given.
        shadowOf(activity).callOnActivityResult(requestCode, store.purchaseResultCode(), data);
        idle(300);
    }

    /** The dialog shown last that still shows, or null when none does. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // From the end, so the dialog shown last is found first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }
}

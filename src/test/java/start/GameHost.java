package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.view.View;

import com.velsavik.sdk.internal.VelsaVikInitProvider;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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
    public static PublisherServer server;
    public static BillingServiceStandIn play;
    public static BillingServiceStandIn bazaar;
    public static AppActivity activity;

    private GameHost() {
    }

    /**
     * Starts the game once a JVM: server, billing services, provider, then the launcher activity.
     * Each test calls it first.
     */
    public static AppActivity start() {
        if (activity == null) {
            server = PublisherServer.start();
            Application app = RuntimeEnvironment.getApplication();
            play = BillingServiceStandIn.forGooglePlay(app);
            bazaar = BillingServiceStandIn.forBazaar(app);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(play.bindIntent(), play.componentName(), play);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bazaar.bindIntent(), bazaar.componentName(), bazaar);
            // Android starts the manifest's providers with the Application as their context.
            new VelsaVikInitProvider().attachInfo(app, new ProviderInfo());
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            idle(1000);
        }
        // Robolectric gives each test its own Instrumentation, which records the activities
        // started for a result: point the launcher, made in the class's first test, at this one.
        ReflectionHelpers.setField(Activity.class, activity, "mInstrumentation",
                ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        return activity;
    }

    /** Lets the main looper and its clock run for that long, as a running app would. */
    public static void idle(long millis) {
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
        return line.substring(0, line.length() - 1);
    }

    private static String awaitLua(String prefix) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : Cocos2dxLuaJavaBridge.CALLS) {
                if (line.startsWith(prefix)) {
                    Cocos2dxLuaJavaBridge.CALLS.remove(line);
                    return line.substring(prefix.length());
                }
            }
            idle(50);
        }
        throw new AssertionError("Lua got no " + prefix.trim() + " within 10 s: " + Cocos2dxLuaJavaBridge.CALLS);
    }

    /** The user's answer to the last screen started for a result (sign-in, share, invite). */
    public static void handBack(int resultCode, Map<String, ?> extras) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        for (Map.Entry<String, ?> extra : extras.entrySet()) {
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
        shadowOf(activity).callOnActivityResult(requestCode, store.purchaseResultCode(), data);
        idle(300);
    }

    /** The topmost window: the latest dialog still showing, else the activity. */
    public static View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        Activity current = activity;
        return current.getWindow().getDecorView();
    }

    /** A view of the topmost window by its resource name. */
    public static View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on the screen");
        }
        return view;
    }
}

/* Stand-in for the Adjust SDK's static entry point: keeps and prints what it is given; EVENTS holds every tracked event. */
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {

    /** One line per trackEvent call, as printed after "ADJUST trackEvent ". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();
    public static final Map<String, String> SESSION_CALLBACK_PARAMETERS = new ConcurrentHashMap<String, String>();
    public static volatile AdjustConfig config;
    public static volatile String pushToken;
    public static volatile String referrer;
    public static volatile Uri deepLink;
    public static volatile boolean resumed;
    private static String adid;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        print("onCreate " + adjustConfig.appToken + " " + adjustConfig.environment);
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        SESSION_CALLBACK_PARAMETERS.put(key, String.valueOf(value));
    }

    /** Reports the event to the config's listeners on the main looper once onCreate has run; an empty token fails. */
    public static void trackEvent(final AdjustEvent event) {
        EVENTS.add(event.toString());
        print("trackEvent " + event);
        final AdjustConfig started = config;
        if (started == null)
            return;
        // Every event with a token gets a success callback here, locally on the main looper, with
        // nothing sent to servers; the real SDK reports success only once its backend accepts the
        // event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (event.eventToken == null || event.eventToken.isEmpty()) {
                    if (started.failedListener != null)
                        started.failedListener.onFinishedEventTrackingFailed(new AdjustEventFailure(event.eventToken, getAdid(), "Missing event token"));
                } else if (started.succeededListener != null) {
                    started.succeededListener.onFinishedEventTrackingSucceeded(new AdjustEventSuccess(event.eventToken, getAdid()));
                }
            }
        });
    }

    public static void setPushToken(String token) {
        pushToken = token;
        print("setPushToken " + token);
    }

    public static void setPushToken(String token, Context context) {
        setPushToken(token);
    }

    public static void setReferrer(String rawReferrer, Context context) {
        referrer = rawReferrer;
        print("setReferrer " + rawReferrer);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        deepLink = url;
        print("appWillOpenUrl " + url);
    }

    /** Generated once and kept. */
    public static synchronized String getAdid() {
        if (adid == null)
            adid = UUID.randomUUID().toString().replace("-", "");
        return adid;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    private static void print(String line) {
        System.out.println("ADJUST " + line);
    }
}

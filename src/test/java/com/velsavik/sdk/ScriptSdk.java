package com.velsavik.sdk;

import android.app.Activity;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatRedDotCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.entity.GoatUserEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PublisherServer;
import start.GameHost;

/**
 * GoatPlatform calls that answer through a callback, for start scripts ({@code ScriptSdk.gtRegister
 * a@x.example pw}) and tests: each answer is printed and kept as one {@code SDK <- name ...} line.
 */
public final class ScriptSdk {
    /**
     * Copy-on-write, so callbacks can add from any thread while await iterates and removes without
     * ConcurrentModificationException.
     */
    private static final List<String> REPLIES = new CopyOnWriteArrayList<String>();

    private ScriptSdk() {
    }

    /** Registers with no captcha (none is sent). */
    public static void gtRegister(String account, String password) {
        gtRegister(account, password, null);
    }

    /**
     * The answer line is "gtRegister success|uid|username" or "gtRegister failed|code|message".
     */
    public static void gtRegister(String account, String password, String captcha) {
        GoatPlatform.gtRegister(account, password, captcha, new GoatRegisterCallback() {
            @Override
            public void onSuccess(GoatUserEntity user) {
                reply("gtRegister success|" + user.getUserId() + "|" + user.getUsername());
            }

            @Override
            public void onFailure(int code, String message) {
                reply("gtRegister failed|" + code + "|" + message);
            }
        });
    }

    public static void gtAnnouncement(Activity activity) {
        GoatPlatform.gtAnnouncement(activity, new GoatAnnounceCallback() {
            @Override
            public void onSuccess(JSONArray posts) {
                reply("gtAnnouncement success|" + posts);
            }

            @Override
            public void onFailure(int code, String message) {
                reply("gtAnnouncement failed|" + code + "|" + message);
            }
        });
    }

    public static void gtRedDot() {
        GoatPlatform.gtRedDot(new GoatRedDotCallback() {
            @Override
            public void onSuccess(JSONObject dot) {
                reply("gtRedDot success|" + dot);
            }

            @Override
            public void onFailure(int code, String message) {
                reply("gtRedDot failed|" + code + "|" + message);
            }
        });
    }

    /**
     * The call name leads each line so that await can match on it.
     */
    private static void reply(String line) {
        REPLIES.add(line);
        System.out.println("SDK <- " + line);
    }

    /** Waits (10 s at most) for the named call's answer, and gives it without the name. */
    public static String await(String name) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String line : REPLIES) {
                // The trailing space keeps a name from matching a longer name that starts with it.
                if (line.startsWith(name + " ")) {
                    // The answer is removed so a later await for the same name waits for a new
                    // one, and the oldest match is taken first.
                    REPLIES.remove(line);
                    return line.substring(name.length() + 1);
                }
            }
            // Idling the main looper lets callbacks posted to it run, because otherwise an answer
            // delivered there never arrives.
            GameHost.idle(50);
        }
        throw new AssertionError("no answer to " + name + " within 10 s");
    }

    /** Waits (10 s at most) for the server's last request on the path to have the text in its body. */
    public static PublisherServer.Received request(String path, String text) {
        long end = System.currentTimeMillis() + 10000;
        // Kept only for the failure message.
        PublisherServer.Received last = null;
        while (System.currentTimeMillis() < end) {
            last = GameHost.server.lastRequest(path);
            // Only the latest request on the path is looked at, so an earlier matching one is
            // missed once another has come in.
            if (last != null && last.body.contains(text)) {
                return last;
            }
            GameHost.idle(50);
        }
        throw new AssertionError("no " + path + " request with " + text + " within 10 s: " + last);
    }
}

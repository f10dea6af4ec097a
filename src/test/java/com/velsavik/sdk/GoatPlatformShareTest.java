/*
 * Drives GoatPlatform's picture share and friend invite under Robolectric, then reads the
 * advertising id. Each share or invite test calls the GoatPlatform method and idles the host so
 * the SDK can start its dialog activity. It then peeks at that started intent to check what was
 * sent, and uses GameHost.handBack to return a result code and extras as if the dialog had
 * finished. The callbacks write short strings into the results list, so one toString comparison
 * checks which callback fired and in what order.
 */
package com.velsavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatShareCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import start.GameHost;

/** The game's Facebook picture share and friend invite, and the advertising id. */
@RunWith(RobolectricTestRunner.class)
public class GoatPlatformShareTest {
    /**
     * Each callback appends one line here in the order the answers arrive, and the final assertion
     * compares the whole list at once.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        GameHost.start();
    }

    @Test
    public void shareImageSendsThePictureAndReportsThePost() {
        // An 8 by 8 bitmap is enough, because the test only counts the photos the share intent
        // carries and not their content.
        GoatPlatform.gtShareImageToFb(GameHost.activity, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new GoatShareCallback() {
                    public void onSuccess(String msg) {
                        results.add("shared " + msg);
                    }

                    public void onFailure(int code, String msg) {
                        results.add("failed " + msg);
                    }
                });
        // The host is idled first so the SDK has gone far enough to start the share activity that
        // the next line reads.
        GameHost.idle(200);
        Intent share = shadowOf(GameHost.activity).peekNextStartedActivityForResult().intent;
        // One bitmap in gives one entry in the photos list.
        assertEquals(1, share.getParcelableArrayListExtra("photos").size());
        // Returning RESULT_OK with a post_id is what makes onSuccess report that id, giving
        // "shared post_9".
        GameHost.handBack(Activity.RESULT_OK, Collections.singletonMap("post_id", "post_9"));
        assertEquals("[shared post_9]", results.toString());
    }

    @Test
    public void inviteGivesTheRecipientsOrTheCancel() {
        GoatInviteCallback callback = new GoatInviteCallback() {
            public void onSuccess(List<String> uids) {
                results.add("invited " + uids);
            }

            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
        GoatPlatform.gtInviteToFb(GameHost.activity, "Join my guild", callback);
        GameHost.idle(200);
        Intent invite = shadowOf(GameHost.activity).peekNextStartedActivityForResult().intent;
        assertEquals("Join my guild", invite.getStringExtra("message"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("request_id", "req1");
        // The recipients list is what onSuccess receives; request_id is handed back too, but only
        // the recipients show in the result line.
        answer.put("recipients", new ArrayList<>(Arrays.asList("fb1", "fb2")));
        GameHost.handBack(Activity.RESULT_OK, answer);

        // The second invite is answered without idling, with RESULT_CANCELED and no extras, which
        // the SDK reports as onFailure with code -1 and the message "invite cancel".
        GoatPlatform.gtInviteToFb(GameHost.activity, "Join my guild", callback);
        GameHost.handBack(Activity.RESULT_CANCELED, Collections.<String, Object>emptyMap());
        assertEquals("[invited [fb1, fb2], -1 invite cancel]", results.toString());
    }

    @Test
    public void adIdComesFromPlayServicesOnceFetched() {
        String id = GoatPlatform.gtAdId();
        // gtAdId gives an empty string until the id has been fetched, so it is polled up to 50
        // times with 100 ms of idling between, about five seconds at most.
        for (int i = 0; i < 50 && id.isEmpty(); i++) {
            GameHost.idle(100);
            id = GoatPlatform.gtAdId();
        }
        // The expected value comes from the same AdvertisingIdClient call, so this checks that the
        // SDK passes the id through unchanged.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(GameHost.activity).getId(), id);
    }
}

/*
 * Robolectric tests of PlatformGoatgame's calls outside the account flow. They check which events
 * reach the recorded lists of Adjust, Firebase Analytics and the Facebook app-event logger, what
 * Lua receives for each handle, and which activities start. GameHost.start runs before each test,
 * and the first test checks the events recorded during that start.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Locale;

import start.GameHost;

/** The Lua bridge's game jobs: start events, language, role events, re-login tip, share, store page. */
@RunWith(RobolectricTestRunner.class)
public class PlatformGoatgameBridgeTest {

    @Before
    public void setUp() {
        GameHost.start();
    }

    @Test
    public void initPlatformSendsOpenGameAndStartUpdateToAdjustOnly() {
        // Two Adjust event tokens with empty partner maps are recorded, and Firebase gets no
        // open_game event.
        assertTrue(Adjust.EVENTS.contains("a59be2 partner={}"));
        assertTrue(Adjust.EVENTS.contains("820a0f partner={}"));
        assertFalse(FirebaseAnalytics.EVENTS.toString().contains("open_game"));
    }

    @Test
    public void getLanguageRepliesTheSystemLanguage() {
        PlatformGoatgame.getLanguage(2);
        assertEquals(Locale.getDefault().getLanguage(), GameHost.lua(2));
    }

    @Test
    public void levelUpTracksTheRoleOnAdjustAndFirebaseWithDefaultName() {
        // An empty role name is sent as "default"; every other argument appears in both events
        // under its own key.
        PlatformGoatgame.submitLoginInfo("levelUp", "r7", "", 3, "S3", 12, "v2", 500, 99);
        GameHost.idle(200);
        assertTrue(Adjust.EVENTS.contains("848e72 partner={role_create_time=99, money_num=500, server_name=S3,"
                + " server_id=3, vip=v2, role_name=default, role_id=r7, role_level=12}"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("level_up_character {money_num=500, role_create_time=99,"
                + " role_id=r7, role_level=12, role_name=default, server_id=3, server_name=S3, vip=v2}"));
        // levelUp reaches Adjust and Firebase, the latter as level_up_character, but not the
        // Facebook logger.
        assertFalse(AppEventsLogger.EVENTS.contains("fb_mobile_level_achieved"));
    }

    @Test
    public void otherActionsAreEventsOfThatNameAndUnknownOnesGoNowhere() {
        // A known action is sent under its own name to Firebase and as a token to Adjust; an
        // unknown name reaches neither.
        PlatformGoatgame.submitLoginInfo("finish_obb_release", "", "", 0, "", 0, "", 0, 0);
        PlatformGoatgame.submitLoginInfo("no_such_event", "", "", 0, "", 0, "", 0, 0);
        GameHost.idle(200);
        assertTrue(Adjust.EVENTS.contains("b42005 partner={}"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("finish_obb_release {}"));
        assertFalse((Adjust.EVENTS.toString() + FirebaseAnalytics.EVENTS).contains("no_such_event"));
    }

    @Test
    public void changeAccountTipAsksLuaToSwitchAccount() {
        PlatformGoatgame.changeAccountTip();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot dismiss it; pressing the positive
        // button sets floatSwitchAccount.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("", GameHost.luaGlobal("floatSwitchAccount"));
    }

    @Test
    public void fbShareRepliesSuccessCancelAndError() {
        PlatformGoatgame.fbShare(3);
        GameHost.idle(200);
        Intent share = shadowOf(GameHost.activity).peekNextStartedActivityForResult().intent;
        // The shared link is expected to be exactly that URL.
        assertEquals("http://www.google.com", share.getStringExtra("content_url"));
        // A result with post_id replies success; a cancel, or an OK result carrying error, replies
        // "faild".
        GameHost.handBack(Activity.RESULT_OK, Collections.singletonMap("post_id", "p1"));
        assertEquals("success", GameHost.lua(3));

        PlatformGoatgame.fbShare(4);
        GameHost.idle(200);
        GameHost.handBack(Activity.RESULT_CANCELED, Collections.<String, Object>emptyMap());
        assertEquals("faild", GameHost.lua(4));

        PlatformGoatgame.fbShare(5);
        GameHost.idle(200);
        GameHost.handBack(Activity.RESULT_OK, Collections.singletonMap("error", "network"));
        assertEquals("faild", GameHost.lua(5));
    }

    @Test
    public void rateStarOpensTheStorePage() {
        // Cleared so the next started activity is the store intent and not one left over from
        // start.
        shadowOf(GameHost.activity).clearNextStartedActivities();
        PlatformGoatgame.rateStar(6);
        GameHost.idle(100);
        Intent store = shadowOf(GameHost.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Expects the store details page for com.game.platform.
        assertEquals("market://details?id=com.game.platform", store.getDataString());
    }
}

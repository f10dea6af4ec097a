/*
 * Exercises GoatPlatform calls that reach the publisher server: the saved init config, the install
 * log, email registration with and without a captcha, announcements, the red-dot count, user info,
 * and the report made when the launcher is opened from a message. Callback answers are read with
 * ScriptSdk.await, which returns the text after the call name. Server-side effects are checked
 * through the requests GameHost.server received. Lua-facing calls through PlatformGoatgame are
 * read back with GameHost.lua on the same handle.
 */
package com.velsavik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.UploadInstallLogTask;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PublisherServer;
import start.GameHost;

/** The SDK's own account-side calls that Lua has no entry for, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoatPlatformTest {

    @Test
    public void initSavesTheServersConfigAndTheInstallIsLoggedOnce() {
        GameHost.start();
        // This waits until the server's last request on path game2 has gameKey in its body, and
        // only then reads the saved URLs.
        ScriptSdk.request("game2", "gameKey");
        GameHost.idle(300);
        assertEquals("https://portal.publisher.example", GoatDataHelper.instance().getGameUrl());
        assertEquals("https://customer.publisher.example/web/cs", GoatDataHelper.instance().getServiceUrl());
        assertEquals("https://portal.publisher.example/web/pay", GoatDataHelper.instance().getRechargeUrl());
        assertTrue(GoatDataHelper.instance().getPaymentLogSwitch());

        // Whether the log is sent by init or by this call, the server must end up with exactly one
        // request whose path ends in /install/log.
        UploadInstallLogTask.uploadInstallLog();
        GameHost.idle(500);
        int installLogs = 0;
        for (PublisherServer.Received r : GameHost.server.requests()) {
            installLogs += r.path.endsWith("/install/log") ? 1 : 0;
        }
        assertEquals(1, installLogs);
    }

    @Test
    public void gtRegisterTakesTheCaptchaAsItsThirdArgument() {
        GameHost.start();
        // A code is first sent to the email so the server holds a captcha for it, and Lua handle
        // 80 gets "success".
        PlatformGoatgame.sendPhoneCode(80, "reg@x.example");
        assertEquals("success", GameHost.lua(80));
        // Passing the email as the captcha is a wrong code, answered with BAD_CAPTCHA.
        ScriptSdk.gtRegister("reg@x.example", "pw", "reg@x.example");
        assertEquals("failed|" + PublisherServer.BAD_CAPTCHA + "|wrong captcha", ScriptSdk.await("gtRegister"));
        // The server's real captcha registers the account, and the answer is success, the numeric
        // user id and the username, which here is the email.
        ScriptSdk.gtRegister("reg@x.example", "pw", GameHost.server.captchaFor("reg@x.example"));
        assertTrue(ScriptSdk.await("gtRegister").matches("success\\|\\d+\\|reg@x\\.example"));
        // Registering the same email again, now without a captcha, is refused with EMAIL_TAKEN.
        ScriptSdk.gtRegister("reg@x.example", "pw");
        assertTrue(ScriptSdk.await("gtRegister").startsWith("failed|" + PublisherServer.EMAIL_TAKEN + "|"));

        // With the server stopped the SDK reports code -1; the finally block starts a new server
        // so later tests still have one.
        GameHost.server.stop(); // no network
        try {
            ScriptSdk.gtRegister("net@x.example", "pw");
            assertTrue(ScriptSdk.await("gtRegister").startsWith("failed|-1|"));
        } finally {
            GameHost.server = PublisherServer.start();
        }
    }

    @Test
    public void announcementsRedDotAndUserInfoReachTheGameServices() throws Exception {
        GameHost.start();
        PlatformGoatgame.login(90);
        // Field 1 of the Lua login reply is the user id that the red-dot check compares against.
        String uid = GameHost.lua(90).split("\\|")[1];

        ScriptSdk.gtAnnouncement(GameHost.activity);
        assertTrue(ScriptSdk.await("gtAnnouncement").startsWith("success|[{"));
        GameHost.server.setUnread(uid, 2);
        ScriptSdk.gtRedDot();
        // The red-dot answer is a JSON object after the "success|" prefix, so the prefix is cut
        // off before parsing.
        JSONObject dot = new JSONObject(ScriptSdk.await("gtRedDot").substring("success|".length()));
        assertEquals(uid + "|2", dot.getString("userId") + "|" + dot.getInt("unread"));
        GoatPlatform.gtSetUserInfo("vip=3");
        // gtSetUserInfo has no callback, so the test waits for the server's userInfo request
        // carrying vip=3 and checks that it was answered OK.
        assertEquals(PublisherServer.OK, ScriptSdk.request("userInfo", "vip=3").errCode);
    }

    @Test
    public void theLauncherStartedFromAMessageReportsItsOpening() {
        GameHost.start();
        Intent fromMessage = new Intent(GameHost.activity, AppActivity.class)
                .putExtra("goat_message_id", "m7").putExtra("goat_date", "2026-12-01");
        // Setting up a new AppActivity with the goat_message_id and goat_date extras is what makes
        // the SDK send the open report.
        Robolectric.buildActivity(AppActivity.class, fromMessage).setup();
        // The report's date must equal the goat_date extra, and os_name must be android.
        JSONObject report = ScriptSdk.request("tpApi/openMessages", "m7").json();
        assertEquals("2026-12-01|android", report.optString("date") + "|" + report.optString("os_name"));
    }
}

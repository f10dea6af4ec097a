/*
 * Drives PlatformGoatgame's account calls the way Lua does: each call passes an integer handle,
 * and GameHost.lua returns the reply for that handle. Replies are pipe-separated. The tests read
 * field 0 as the status, 1 as the user id, 2 as the token, 4 as the name or e-mail, 5 as a
 * true/false flag and 6 as the account type. Server error codes are checked through
 * PublisherServer's last request per endpoint, and sign-in screens are answered through answer,
 * which hands back a fake activity result.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;

import com.facebook.AccessToken;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.ScriptSdk;
import com.velsavik.sdk.internal.GoatDataHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.PublisherServer;
import start.GameHost;

/** The account jobs as Lua calls them, against the server stand-in; each test starts as a new device user. */
@RunWith(RobolectricTestRunner.class)
public class PlatformGoatgameAccountsTest {
    private PublisherServer server;

    @Before
    public void freshUser() {
        GameHost.start();
        // Logging out and idling removes the user left over from an earlier test before the server
        // is reset.
        GoatPlatform.gtLogOut();
        GameHost.idle(200);
        server = GameHost.server;
        server.reset();
        // Cleared so later checks on CALLS only see this test's bridge traffic.
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    /**
     * The pipe is escaped because split takes a regex, and a bare | would split between every
     * character.
     */
    private static String[] login(int handle) {
        PlatformGoatgame.login(handle);
        return GameHost.lua(handle).split("\\|");
    }

    /**
     * Registers through ScriptSdk and waits for it to finish, then logs in with the same
     * credentials so the reply is that of an e-mail login.
     */
    private static String[] emailUser(int handle, String email, String password) {
        ScriptSdk.gtRegister(email, password);
        ScriptSdk.await("gtRegister");
        PlatformGoatgame.likeEmailLogin(handle, email, password);
        return GameHost.lua(handle).split("\\|");
    }

    private static long sendTime;

    private static void sendCode(int handle, String email) {
        // sendEmail refuses a send within 500 ms of the last one; Robolectric's clock stands still
        // and starts again at each test, so it is moved on past the last send.
        sendTime = Math.max(sendTime, SystemClock.elapsedRealtime()) + 1000;
        // Example: a last send at 1000 with the clock at 0 gives sendTime 2000, so the clock moves
        // forward 2000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(sendTime - SystemClock.elapsedRealtime()));
        PlatformGoatgame.sendPhoneCode(handle, email);
        // A successful send replies just "success", with no other fields.
        assertEquals("success", GameHost.lua(handle));
    }

    /** Whether the last call started a sign-in screen for a result. */
    private static boolean started() {
        // Idled first so a screen started later on the looper is visible to the peek.
        GameHost.idle(300);
        return shadowOf(GameHost.activity).peekNextStartedActivityForResult() != null;
    }

    /** The user's answer on the sign-in screen the last call started. */
    private static void answer(int resultCode, String... pairs) {
        assertTrue("no sign-in screen started", started());
        Map<String, Object> extras = new HashMap<>();
        // pairs alternates key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            extras.put(pairs[i], pairs[i + 1]);
        }
        GameHost.handBack(resultCode, extras);
    }

    @Test
    public void loginIsAVisitorThenRefreshesAndARefusedVisitorTokenLogsInAgain() {
        // The first login on a fresh device is a visitor: the flag is false, the type is visitor,
        // and the server received this device's id.
        String[] first = login(1);
        assertEquals("success", first[0]);
        assertEquals("false|visitor", first[5] + "|" + first[6]);
        assertEquals(GoatPlatform.gtDeviceId(), server.lastRequest("visitorLogin").deviceId);
        // The server's adjust/upload and firebase/upload records carry the same user id.
        assertEquals(first[1], ScriptSdk.request("adjust/upload", first[1]).json().optString("userId"));
        assertEquals(first[1], ScriptSdk.request("firebase/upload", first[1]).json().optString("userId"));

        // A second login refreshes the token: the user id stays the same and the token changes.
        String[] again = login(2);
        assertEquals(PublisherServer.OK, server.lastRequest("tokenRefresh").errCode);
        assertEquals(first[1], again[1]);
        assertNotEquals(first[2], again[2]);

        // Once tokens expire, the refresh fails with BAD_TOKEN and the login still ends as a
        // visitor with the same user id.
        server.expireTokens();
        String[] refused = login(3);
        assertEquals(PublisherServer.BAD_TOKEN, server.lastRequest("tokenRefresh").errCode);
        assertEquals(first[1] + "|visitor", refused[1] + "|" + refused[6]);
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAnUnknownAccountAndThenItsExpiredToken() {
        String[] user = emailUser(10, "mail@x.example", "pw1");
        assertEquals("success", user[0]);
        // An e-mail account replies its address in field 4, a true flag and the type common.
        assertEquals("mail@x.example|true|common", user[4] + "|" + user[5] + "|" + user[6]);

        PlatformGoatgame.likeEmailLogin(11, "mail@x.example", "bad");
        // Failed logins reply the bare string "Faild"; only the server's error code tells a wrong
        // password from an unknown account.
        assertEquals("Faild", GameHost.lua(11));
        assertEquals(PublisherServer.WRONG_PASSWORD, server.lastRequest("login").errCode);
        PlatformGoatgame.likeEmailLogin(12, "nobody@x.example", "pw1");
        assertEquals("Faild", GameHost.lua(12));
        assertEquals(PublisherServer.UNKNOWN_ACCOUNT, server.lastRequest("login").errCode);

        // Unlike a visitor, an e-mail user with an expired token gets "TokenFaild" instead of a
        // new login.
        server.expireTokens();
        PlatformGoatgame.login(13);
        assertEquals("TokenFaild", GameHost.lua(13));
    }

    @Test
    public void facebookAndGoogleSignInCarryTheUsersChoice() throws Exception {
        PlatformGoatgame.likeFaceBookLogin(20);
        // The extras are what the sign-in screen returns; the e-mail has to arrive inside the
        // openUserInfo JSON sent to socialiteLogin.
        answer(Activity.RESULT_OK, "user_id", "fb1", "access_token", "at1", "name", "Fay",
                "email", "fay@x.example");
        String[] fb = GameHost.lua(20).split("\\|");
        assertEquals("success|Fay|true|facebook", fb[0] + "|" + fb[4] + "|" + fb[5] + "|" + fb[6]);
        JSONObject info = new JSONObject(server.lastRequest("socialiteLogin").json().getString("openUserInfo"));
        assertEquals("fay@x.example", info.getString("email"));

        PlatformGoatgame.likeGoogleLogin(21);
        answer(Activity.RESULT_OK, "id", "g1", "email", "gus@x.example", "display_name", "Gus");
        String[] google = GameHost.lua(21).split("\\|");
        // Only the status, name and type are checked on the Google reply.
        assertEquals("success|Gus|google", google[0] + "|" + google[4] + "|" + google[6]);

        PlatformGoatgame.likeFaceBookLogin(22);
        // Cancelling the sign-in screen replies "Faild".
        answer(Activity.RESULT_CANCELED);
        assertEquals("Faild", GameHost.lua(22));
    }

    @Test
    public void aGuestBindsGoogleAndFacebookButNotATakenOneAndABoundUserGetsNoBinding() {
        login(30);
        PlatformGoatgame.bingGoogle(31, "");
        answer(Activity.RESULT_OK, "id", "g2", "display_name", "Gina");
        // A binding reply carries the display name. After a second binding to Finn it still shows
        // Gina, the first bound name.
        assertEquals("success|Gina", GameHost.lua(31));
        PlatformGoatgame.bingFaceBook(32, "");
        answer(Activity.RESULT_OK, "user_id", "fb2", "access_token", "at2", "name", "Finn");
        assertEquals("success|Gina", GameHost.lua(32));

        // A new visitor then tries fb2, which is already bound above, and the server refuses with
        // SOCIAL_TAKEN; binding failures reply lowercase "faild".
        PlatformGoatgame.logout(33);
        login(34);
        PlatformGoatgame.bingFaceBook(35, "");
        answer(Activity.RESULT_OK, "user_id", "fb2", "access_token", "at3");
        assertEquals("faild", GameHost.lua(35));
        assertEquals(PublisherServer.SOCIAL_TAKEN, server.lastRequest("binding").errCode);

        // An e-mail user counts as already bound: bingGoogle starts no screen and sends nothing to
        // Lua for handle 37.
        emailUser(36, "bound@x.example", "pw");
        PlatformGoatgame.bingGoogle(37, "");
        assertFalse(started());
        assertFalse(Cocos2dxLuaJavaBridge.CALLS.toString().contains("LUA <- 37 "));
    }

    @Test
    public void aGuestBindsAnEmailWithItsCaptchaButNotAnEmailAlreadyBound() {
        login(40);
        sendCode(41, "bind@x.example");
        // "000000" is refused with BAD_CAPTCHA; the captcha PublisherServer recorded for the
        // address succeeds, and the reply carries the e-mail.
        PlatformGoatgame.bingEmail(42, "bind@x.example", "pw", "000000");
        assertEquals("faild", GameHost.lua(42));
        assertEquals(PublisherServer.BAD_CAPTCHA, server.lastRequest("binding").errCode);
        PlatformGoatgame.bingEmail(43, "bind@x.example", "pw", server.captchaFor("bind@x.example"));
        assertEquals("success|bind@x.example", GameHost.lua(43));

        // A second visitor cannot bind the same address, even with a valid captcha.
        PlatformGoatgame.logout(44);
        login(45);
        PlatformGoatgame.bingEmail(46, "bind@x.example", "pw2", server.captchaFor("bind@x.example"));
        assertEquals("faild", GameHost.lua(46));
        assertEquals(PublisherServer.EMAIL_TAKEN, server.lastRequest("binding").errCode);
    }

    @Test
    public void passwordsChangeWithTheOldOneAndResetWithTheMailedCaptcha() {
        emailUser(50, "pass@x.example", "old");
        // changePassword checks the old password on the server, so a wrong one fails with
        // WRONG_PASSWORD.
        PlatformGoatgame.changePassword(51, "wrong", "new1");
        assertEquals("faild", GameHost.lua(51));
        assertEquals(PublisherServer.WRONG_PASSWORD, server.lastRequest("changePassword").errCode);
        PlatformGoatgame.changePassword(52, "old", "new1");
        assertEquals("success", GameHost.lua(52));

        // findPassword needs a code sent first; the e-mail login at the end proves new2 replaced
        // new1.
        sendCode(53, "pass@x.example");
        PlatformGoatgame.findPassword(54, "pass@x.example", "new2", "000000");
        assertEquals("faild", GameHost.lua(54));
        PlatformGoatgame.findPassword(55, "pass@x.example", "new2", server.captchaFor("pass@x.example"));
        assertEquals("success", GameHost.lua(55));
        PlatformGoatgame.likeEmailLogin(56, "pass@x.example", "new2");
        assertEquals("success", GameHost.lua(56).split("\\|")[0]);
    }

    @Test
    public void createRoleAndRenameRoleSendTheRole() {
        String uid = login(60)[1];
        // The arguments in order are action, role id, role name, server id, server name, level,
        // vip, money and create time. The stored role pairs them with the logged-in user id.
        PlatformGoatgame.submitLoginInfo("createRole", "r1", "Hero", 7, "S7", 1, "0", 0, 0);
        JSONObject role = ScriptSdk.request("userRole", "Hero").json();
        assertEquals("7|S7|r1|Hero|" + uid, role.optString("sId") + "|" + role.optString("sName") + "|"
                + role.optString("rId") + "|" + role.optString("rName") + "|" + role.optString("userId"));
        // rename_role with the same role id makes the role findable under its new name.
        PlatformGoatgame.submitLoginInfo("rename_role", "r1", "Hera", 7, "S7", 1, "0", 0, 0);
        assertEquals(PublisherServer.OK, ScriptSdk.request("userRole", "Hera").errCode);
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServerAndTellsLua() {
        PlatformGoatgame.likeFaceBookLogin(70);
        answer(Activity.RESULT_OK, "user_id", "fb7", "access_token", "at7");
        // Field 2 is the session token, which the logout request is later expected to carry.
        String token = GameHost.lua(70).split("\\|")[2];

        PlatformGoatgame.logout(71);
        // After logout GameHost reports floatSwitchAccount as "", the stored token and user id are
        // both empty, and no Facebook access token is left.
        assertEquals("", GameHost.luaGlobal("floatSwitchAccount"));
        assertEquals("", GoatDataHelper.instance().getToken() + GoatDataHelper.instance().getUserId());
        assertNull(AccessToken.getCurrentAccessToken());
        // The server logout is only checked after idling. Its authorization header must be "gt "
        // followed by the old token.
        GameHost.idle(500);
        assertEquals("gt " + token, server.lastRequest("logOut").authorization);
    }
}

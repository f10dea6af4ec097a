/*
 * Checks that game 10002 reuses a login saved in the Efun.db preferences. An email login stored
 * there signs in, a refused one is removed, and the stored efun_uuid is then used as the device id
 * for visitor login. The account is registered through ScriptSdk and logged out first, so the
 * later Lua login can only succeed from the saved values.
 */
package com.velsavik.sdk.efun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.ScriptSdk;
import com.velsavik.sdk.internal.VelsaVikConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import start.GameHost;

/** Game 10002, which the earlier (Efun) SDK ran before: its saved login carries over once. */
@RunWith(RobolectricTestRunner.class)
public class EfunDataUtilsTest {

    /**
     * The saved username and password are held as UTF-8 text in Base64 without line breaks, and
     * this helper writes them that way.
     */
    private static String saved(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void theEarlierSdksEmailLoginIsUsedAndDroppedOnceRefused() {
        // gameId is set by reflection before GameHost.start so the SDK starts up as game 10002.
        ReflectionHelpers.setField(VelsaVikConfig.getInstance(), "gameId", "10002");
        SharedPreferences efun = RuntimeEnvironment.getApplication().getSharedPreferences("Efun.db", Context.MODE_PRIVATE);
        efun.edit().putString("efun_uuid", "efun-device-7").commit();
        GameHost.start();
        ScriptSdk.gtRegister("old@x.example", "pw");
        ScriptSdk.await("gtRegister");
        GoatPlatform.gtLogOut();

        efun.edit().putString("login_type_key", "efun").putString("login_username", saved("old@x.example"))
                .putString("login_password", saved("pw")).commit();
        PlatformGoatgame.login(1);
        String[] user = GameHost.lua(1).split("\\|");
        // Fields 0, 4 and 6 of the Lua reply are the status, the username and the login type.
        assertEquals("success|old@x.example|common", user[0] + "|" + user[4] + "|" + user[6]);

        GoatPlatform.gtLogOut();
        // A changed saved password is refused: Lua gets "Faild" and login_type_key is deleted, so
        // the saved login is not tried again.
        efun.edit().putString("login_password", saved("changed")).commit();
        PlatformGoatgame.login(2);
        assertEquals("Faild", GameHost.lua(2));
        assertFalse(efun.contains("login_type_key"));

        // With the saved login gone, the login falls back to visitor, and visitorLogin sends
        // efun_uuid as the device id.
        PlatformGoatgame.login(3);
        assertEquals("visitor", GameHost.lua(3).split("\\|")[6]);
        assertEquals("efun-device-7", GameHost.server.lastRequest("visitorLogin").deviceId);
    }
}

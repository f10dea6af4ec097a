/*
 * Starts the launcher activity through GameHost. Checks that start-up asks the server for init
 * config, sends the install log and registers the activity with PlatformGoatgame. Also checks that
 * doIdfaInfo replies on Lua handle 1 with four pipe-separated fields, the first a UUID and the
 * last "google".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.game.platform.PlatformGoatgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import start.GameHost;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherStartsSdkAndAnswersLua() throws IOException {
        // The device id's backup file on shared storage was left empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty backup file exists before start; start-up must cope, and the reply's first
        // field must still parse as a UUID.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".goat.device.conf").createNewFile());
        AppActivity activity = GameHost.start();

        assertNotNull("init config asked of the server", GameHost.server.lastRequest("game2"));
        assertNotNull("install log sent", GameHost.server.lastRequest("install/log"));
        assertEquals(activity, PlatformGoatgame.getGameActivity());

        PlatformGoatgame.doIdfaInfo(1);
        String[] info = GameHost.lua(1).split("\\|");
        assertEquals(4, info.length);
        // Round-tripping through UUID.fromString proves the field is in canonical UUID form.
        assertEquals(info[0], UUID.fromString(info[0]).toString());
        assertEquals("google", info[3]);
    }
}

package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.game.platform.PlatformGoatgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.GameHost;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherStartsSdkAndAnswersLua() {
        AppActivity activity = GameHost.start();

        assertNotNull("init config asked of the server", GameHost.server.lastRequest("game2"));
        assertNotNull("install log sent", GameHost.server.lastRequest("install/log"));
        assertEquals(activity, PlatformGoatgame.getGameActivity());

        PlatformGoatgame.doIdfaInfo(1);
        String[] info = GameHost.lua(1).split("\\|");
        assertEquals(4, info.length);
        assertTrue(info[0].length() > 0);
        assertEquals("google", info[3]);
    }
}

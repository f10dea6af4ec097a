/*
 * Checks two attribution inputs. An INSTALL_REFERRER broadcast to the game's package passes its
 * referrer extra to Adjust. A VIEW intent that starts AppActivity sends its link to Adjust as a
 * deep link and has it logged under the VelsaVik tag.
 */
package com.velsavik.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import start.GameHost;

/** Where an install or a start came from: the install referrer and the launcher's deep link. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Before
    public void setUp() {
        GameHost.start();
    }

    @Test
    public void installReferrerBroadcastReachesAdjustOnlyWithAReferrer() {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.game.platform");
        GameHost.activity.sendBroadcast(install);
        GameHost.idle(100);
        // A broadcast without the referrer extra leaves Adjust.referrer null.
        assertNull(Adjust.referrer);
        // putExtra changes the same intent, so the second broadcast is the first one plus the
        // referrer.
        GameHost.activity.sendBroadcast(install.putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        GameHost.idle(100);
        assertEquals("utm_source=ads&utm_campaign=spring", Adjust.referrer);
    }

    @Test
    public void launcherDeepLinkGoesToAdjustAndDynamicLinks() {
        Uri link = Uri.parse("https://goat.platform.example/open?campaign=7");
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        GameHost.idle(200);
        assertEquals(link, Adjust.deepLink);
        boolean logged = false;
        // The "deepLink: " log line is how the test sees that the dynamic-links helper read the
        // same link.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VelsaVik")) {
            logged |= item.msg.equals("deepLink: " + link);
        }
        assertTrue("DynamicLinksHelper read the link", logged);
    }
}

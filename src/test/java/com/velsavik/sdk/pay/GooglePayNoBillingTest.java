/*
 * With Play's billing bind action declared unbindable before start, billing setup at init fails. A
 * Lua pay after login is then answered "faild", shows an init-failure toast and never sends an
 * order request.
 */
package com.velsavik.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.game.platform.PlatformGoatgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.GameHost;

/** A game session where Play's billing service can't be bound, so billing setup never succeeds. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayNoBillingTest {

    @Test
    public void luaPayBeforeBillingSetupReportsInitFail() {
        // Must come before GameHost.start, because init binds the billing service during start.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        GameHost.start();
        PlatformGoatgame.login(1);
        // Takes the login's reply without checking it, so the next reply read is the pay's.
        GameHost.lua(1);

        PlatformGoatgame.pay(2, "cp2", "0.99", "Gems", "gems_10", "Hero", "r1", "S1", "Server 1", 1);
        assertEquals("faild", GameHost.lua(2));
        assertEquals("google play billing gtInit fail.", ShadowToast.getTextOfLatestToast());
        assertNull("no order", GameHost.server.lastRequest("order"));
    }
}

/*
 * Tests the Cafe Bazaar payment flow, in which a Lua pay call makes a server order and opens the
 * store's purchase screen; a paid result is then verified at verifyBazaar and consumed. setUp
 * writes "bazaar" into VelsaVikConfig's private platform field by reflection before
 * GameHost.start, then logs in through Lua so payments have a user. Helpers count Adjust events,
 * wait on a condition, list the store's owned purchases and read the last verify request. The
 * second test covers purchases still owned at the next init, both new to the server and already
 * verified.
 */
package com.velsavik.sdk.cafebazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.internal.VelsaVikConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.PublisherServer;
import start.GameHost;

/** The "bazaar" platform: Cafe Bazaar billing, verified through verifyBazaar. */
@RunWith(RobolectricTestRunner.class)
public class BazaarPayHelperTest {
    /**
     * A static counter for Lua handles, so each login and pay in the class run gets a handle not
     * used before.
     */
    private static int handle = 100;

    @Before
    public void bazaarPlatform() throws Exception {
        Field platform = VelsaVikConfig.class.getDeclaredField("platform");
        platform.setAccessible(true);
        platform.set(VelsaVikConfig.getInstance(), "bazaar");
        GameHost.start();
        int h = ++handle;
        PlatformGoatgame.login(h);
        GameHost.lua(h);
    }

    /** Lua pay, once the server's order is made and the store's purchase screen is up. */
    private static int pay(String sku) {
        int h = ++handle;
        // The event count is taken before the call, so the wait below looks for a new event and
        // not one left over from an earlier pay.
        int opened = count("007bb0");
        PlatformGoatgame.pay(h, "cp" + h, "2.5", "Coins", sku, "Hero", "r1", "S1", "Server 1", 3);
        await(() -> count("007bb0") > opened); // tracked just before the purchase flow
        return h;
    }

    private static int count(String adjustEvent) {
        int n = 0;
        for (String e : Adjust.EVENTS) {
            n += e.startsWith(adjustEvent) ? 1 : 0;
        }
        return n;
    }

    private static void await(BooleanSupplier done) {
        // This waits through up to 200 rounds of 50 ms idling and returns quietly if the condition
        // never holds, which leaves the caller's assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            GameHost.idle(50);
        }
    }

    private static int owned() {
        // This asks the store object for the in-app purchases it still holds; an empty list means
        // each purchase was consumed.
        return GameHost.bazaar.getPurchases(3, "com.game.platform", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    private static PublisherServer.Received lastVerify() {
        return GameHost.server.lastRequest("verifyBazaar");
    }

    @Test
    public void luaPayUnpaidThenPaidIsVerifiedThroughVerifyBazaar() throws Exception {
        int h = pay("coins_50");
        // The first result comes back while the store purchase has not gone through, and Lua gets
        // "faild".
        GameHost.handBackPurchase(GameHost.bazaar, 10002);
        assertEquals("faild", GameHost.lua(h));

        h = pay("coins_50");
        // With setNextPurchaseGoesThrough, the same hand-back is a paid purchase: it is verified,
        // tracked as 2.5 USD revenue to match the pay price, and then consumed.
        GameHost.bazaar.setNextPurchaseGoesThrough(true);
        GameHost.handBackPurchase(GameHost.bazaar, 10002);
        assertEquals("success", GameHost.lua(h));
        assertEquals(PublisherServer.OK, lastVerify().errCode);
        assertTrue(Adjust.EVENTS.contains("67362d revenue=2.5 USD partner={}"));
        await(() -> owned() == 0);
        assertEquals("consumed once verified", 0, owned());
    }

    @Test
    public void purchasesOwnedAtInitAreVerifiedAndConsumedAlsoWhenServerHasThem() throws Exception {
        pay("coins_500");
        GameHost.bazaar.setNextPurchaseGoesThrough(true);
        GameHost.bazaar.purchaseResult(); // paid at the store; the game stopped before it got the result
        // the next start (Robolectric forgets service bindings between tests: the store is registered again)
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                GameHost.bazaar.bindIntent(), GameHost.bazaar.componentName(), GameHost.bazaar);
        // initBazaarPay by itself finds the purchase still owned, sends it to verifyBazaar, and
        // consumes it after the OK.
        BazaarPayHelper.getInstance().initBazaarPay(RuntimeEnvironment.getApplication());
        await(() -> owned() == 0);
        assertEquals(PublisherServer.OK, lastVerify().errCode);
        assertEquals(0, owned());

        // The order id is read from the developerPayload inside the verified receipt, so the
        // re-added purchase is an order the server already holds.
        String orderId = new JSONObject(lastVerify().json().getString("receiptData")).getString("developerPayload");
        GameHost.bazaar.addOwnedPurchase("coins_500", orderId);
        BazaarPayHelper.getInstance().initBazaarPay(RuntimeEnvironment.getApplication());
        await(() -> owned() == 0);
        // The server answers ALREADY_VERIFIED, and the purchase is still consumed.
        assertEquals(PublisherServer.ALREADY_VERIFIED, lastVerify().errCode);
        assertEquals(0, owned());
    }
}

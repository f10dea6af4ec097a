/*
 * Drives Google Play purchases end to end and checks every party involved. The parties are Lua pay
 * calls through PlatformGoatgame, the order, verify and log requests recorded by GameHost.server,
 * the billing service object GameHost.play, the purchases GooglePaySP keeps until they are
 * verified, and the revenue events tracked. Every test begins with login, which also lets the
 * pending-purchase check started by login run to its end. Billing and network work finish
 * asynchronously, so tests poll with await. restart re-registers the billing service binding and
 * reruns initGooglePay, as the game's next start would.
 */
package com.velsavik.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.game.platform.PlatformGoatgame;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.pay.util.Purchase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.PublisherServer;
import start.GameHost;

/** Google Play payments: Lua pay, setup at init, pending purchases, pre-registration and promotion purchases. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest {
    /**
     * Incremented before use, so the first handle is 101 and every Lua call gets a handle of its
     * own whose reply can be read by number.
     */
    private static int handle = 100;
    private Context context;

    @Before
    public void logIn() {
        context = GameHost.start().getApplicationContext();
        login();
    }

    /** Logs in, then lets the pending-purchase check that login starts (2 s later) run and get its answer. */
    private static void login() {
        int h = ++handle;
        PlatformGoatgame.login(h);
        assertTrue(GameHost.lua(h).startsWith("success|"));
        // Advancing the main looper by 2000 ms releases the delayed pending-purchase check; the
        // further idle lets its requests answer.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        GameHost.idle(300);
    }

    private static int pay(String money, String sku) {
        int h = ++handle;
        // The game order id is "cp" plus the handle, which the order test compares against the
        // request's cpOrderId.
        PlatformGoatgame.pay(h, "cp" + h, money, "Gems", sku, "Hero", "r1", "S1", "Server 1", 10);
        return h;
    }

    /** Lua pay, once the server's order is made and the store's purchase screen is up. */
    private static int payToScreen(String money, String sku) {
        // The count is taken first because earlier pays in the same test already left this event;
        // waiting for a higher count waits for this pay's own flow.
        int opened = count(Adjust.EVENTS, "007bb0");
        int h = pay(money, sku);
        await(() -> count(Adjust.EVENTS, "007bb0") > opened); // tracked just before the purchase flow
        return h;
    }

    /** Lets the app run until done (10 s at most). */
    private static void await(BooleanSupplier done) {
        // At most 200 rounds of 50 ms, that is 10 s of looper time. It returns quietly on timeout,
        // and the assertions that follow then report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            GameHost.idle(50);
        }
    }

    /**
     * What the SDK's init does at the game's next start: Play billing set up again. Robolectric
     * forgets service bindings and receivers between tests, so the store is registered again first.
     */
    private void restart() {
        // Binding registrations are lost between tests, so the billing service must be declared
        // again before init binds to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                GameHost.play.bindIntent(), GameHost.play.componentName(), GameHost.play);
        GooglePayHelper.getInstance().initGooglePay(context);
    }

    private List<Purchase> saved() {
        return GooglePaySP.getAllPurchases(context);
    }

    private static int owned() {
        // Asks the service directly for owned in-app purchases (API version 3, no continuation
        // token); anything still listed is not yet consumed.
        return GameHost.play.getPurchases(3, "com.game.platform", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    private static int count(List<String> events, String prefix) {
        int n = 0;
        for (String e : events) {
            n += e.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void luaPayGoesThroughIsVerifiedConsumedAndTracked() throws Exception {
        // Two rounds of the same product: the second purchase succeeds only because the first was
        // consumed, and the first-purchase event must still be counted once.
        for (int i = 0; i < 2; i++) {
            int h = payToScreen("4.99", "gems_100");
            GameHost.play.setNextPurchaseGoesThrough(true);
            GameHost.handBackPurchase(GameHost.play, 10001);
            assertEquals("success", GameHost.lua(h));
        }
        PublisherServer.Received verify = GameHost.server.lastRequest("verify");
        assertEquals(PublisherServer.OK, verify.errCode);
        // The order id from the server travels through the store as the purchase's
        // developerPayload, which is how the receipt is tied back to the order.
        assertEquals(verify.json().getString("orderId"),
                new JSONObject(verify.json().getString("receiptData")).getString("developerPayload"));
        // A purchase is held in GooglePaySP only until verify succeeds, so after success nothing
        // remains.
        assertTrue("saved until verified", saved().isEmpty());
        await(() -> owned() == 0);
        assertEquals("consumed", 0, owned());
        // Both rounds track revenue; only the first tracks the first-purchase token.
        assertEquals(2, count(Adjust.EVENTS, "67362d revenue=4.99 USD"));
        assertEquals("first purchase tracked once", 1, count(Adjust.EVENTS, "8bcca3 "));
        assertTrue(AppEventsLogger.EVENTS.contains("purchase 4.99 USD"));
        assertTrue(FirebaseAnalytics.EVENTS.contains("revenue {currency=USD, price=4.99, value=4.99}"));
        // The payment log repeats the verified order id and the product.
        JSONObject log = GameHost.server.lastRequest("payment/log").json();
        assertEquals(verify.json().getString("orderId"), log.getString("order_id"));
        assertEquals("gems_100", log.getString("sku_id"));
    }

    @Test
    public void sandboxPurchaseIsNotTracked() {
        // VelsaVikConfig is a singleton shared by all tests, hence the finally that resets debug.
        VelsaVikConfig.getInstance().setDebug(true); // the publisher's sandbox hosts
        try {
            int revenues = count(Adjust.EVENTS, "67362d");
            int h = payToScreen("0.99", "gems_10");
            GameHost.play.setNextPurchaseGoesThrough(true);
            GameHost.handBackPurchase(GameHost.play, 10001);
            assertEquals("success", GameHost.lua(h));
            assertEquals("apisandbox.publisher.example", GameHost.server.lastRequest("verify").host);
            // The Adjust revenue count is unchanged after a sandbox verify.
            assertEquals(revenues, count(Adjust.EVENTS, "67362d"));
        } finally {
            VelsaVikConfig.getInstance().setDebug(false);
        }
    }

    @Test
    public void luaPayUnpaidRefusedOrNotANumberGetsNoPurchase() {
        int h = payToScreen("1.99", "gems_10");
        assertEquals("cp" + h, GameHost.server.lastRequest("order").json().optString("cpOrderId"));
        // The purchase is handed back without first being made to go through, so the pay fails and
        // Lua gets "faild".
        GameHost.handBackPurchase(GameHost.play, 10001);
        assertEquals("faild", GameHost.lua(h));

        // An empty product still reaches the server, which answers BAD_PARAMS, and the pay fails.
        h = pay("1.99", "");
        assertEquals("server refuses an order without product", "faild", GameHost.lua(h));
        assertEquals(PublisherServer.BAD_PARAMS, GameHost.server.lastRequest("order").errCode);

        int before = GameHost.server.requests().size();
        // "4,99" does not parse as a number: no request is sent, no Lua reply is made for that
        // handle, and nothing is saved.
        h = pay("4,99", "gems_10");
        GameHost.idle(1000);
        assertEquals("no order for a money value that is not a number", before, GameHost.server.requests().size());
        for (String line : Cocos2dxLuaJavaBridge.CALLS) {
            assertFalse("no reply: " + line, line.startsWith("LUA <- " + h + " "));
        }
        assertTrue(saved().isEmpty());
    }

    /** What the pay callback got: "ok:" and the result, or the code and message. */
    private static String preRegReward() {
        // A one-element array lets the anonymous callback hand back its result. The method returns
        // null if neither callback runs within await's limit.
        final String[] got = new String[1];
        GoatPlatform.gtPreRegReward(GameHost.activity, new GoatPayEntity(), new GoatPayCallback() {
            @Override
            public void onSuccess(String result) {
                got[0] = "ok:" + result;
            }

            @Override
            public void onFailure(int code, String msg) {
                got[0] = code + ":" + msg;
            }
        });
        await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void setupAtInitSavesAndConsumesOwnedPurchasesPreRegistrationVerifiedOnce() throws Exception {
        // One owned purchase has no payload and the other carries a game order id; both are
        // unconsumed when init runs.
        String token = GameHost.play.addOwnedPurchase("prereg_pack", null);
        String paid = GameHost.play.addOwnedPurchase("gems_10", "order-7"); // the game's, left unconsumed
        restart();
        // The store stand-in answers one call at a time: held here, it is still busy with the
        // first consume when the game handles the next owned purchase, as a real store can be.
        synchronized (GameHost.play) {
            ShadowLooper.idleMainLooper(); // the store connects; the inventory is asked on its thread
        }
        Thread.sleep(500); // the inventory's answer waits on the main looper
        synchronized (GameHost.play) {
            ShadowLooper.idleMainLooper();
        }
        // Init saves every owned purchase in inventory order and consumes them all.
        await(() -> owned() == 0);
        assertEquals(token, saved().get(0).getToken());
        assertEquals(paid, saved().get(1).getToken());
        assertEquals("both consumed", 0, owned());

        // The pre-registration purchase is verified through preVerify and removed from the saved
        // list, while the game's purchase stays for its own verify.
        assertEquals("ok:Google pre-registered rewards successfully", preRegReward());
        assertEquals(PublisherServer.OK, GameHost.server.lastRequest("preVerify").errCode);
        assertEquals(1, saved().size());
        assertEquals("the game's purchase waits for its verify", paid, saved().get(0).getToken());
        // A second claim finds no pre-registration purchase and fails with code -2.
        assertEquals("-2:No google pre-registration rewards found", preRegReward());
        // Removes the remaining saved purchase so that nothing is left behind for later tests.
        GooglePaySP.removePurchase(context, saved().get(0));
    }

    @Test
    public void pendingPurchaseVerifiedAfterLoginAndDroppedOn1011() throws Exception {
        payToScreen("9.99", "gems_1000");
        GameHost.play.setNextPurchaseGoesThrough(true);
        // The store takes the payment, but its result never reaches the pay flow, so the purchase
        // stays owned.
        GameHost.play.purchaseResult(); // paid at the store; the game stopped before it got the result
        // The next start finds the purchase owned, so it saves and consumes it.
        restart(); // the next start finds it owned
        await(() -> owned() == 0);
        assertEquals(1, saved().size());
        Purchase pending = saved().get(0);

        // The next login verifies the saved purchase by sending its original JSON as receiptData,
        // and removes it on OK.
        login();
        await(() -> saved().isEmpty());
        PublisherServer.Received verify = GameHost.server.lastRequest("verify");
        assertEquals(PublisherServer.OK, verify.errCode);
        assertEquals(pending.getOriginalJson(), verify.json().getString("receiptData"));
        assertTrue(saved().isEmpty());

        // Saved again, the same purchase is answered ALREADY_VERIFIED and is still removed rather
        // than retried.
        GooglePaySP.savePurchase(context, pending);
        login();
        await(() -> saved().isEmpty());
        assertEquals(PublisherServer.ALREADY_VERIFIED, GameHost.server.lastRequest("verify").errCode);
        assertTrue(saved().isEmpty());
    }

    @Test
    public void promotionPurchaseWhileRunningIsSaved() throws Exception {
        // restart also registers the billing receivers, which must be in place before the
        // broadcast.
        restart();
        String data = new JSONObject().put("orderId", "GPA.promo").put("packageName", "com.game.platform")
                .put("productId", "promo_pack").put("purchaseToken", "promo-token").toString();
        ArrayList<String> list = new ArrayList<>();
        list.add(data);
        ArrayList<String> signatures = new ArrayList<>();
        signatures.add("sig");
        // A purchase made outside the game while it runs arrives as this broadcast with parallel
        // data and signature lists.
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", list)
                .putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures));
        await(() -> !saved().isEmpty());
        List<Purchase> saved = saved();
        assertEquals(1, saved.size());
        // The stored purchase keeps the exact JSON string it arrived with.
        assertEquals(data, saved.get(0).getOriginalJson());
        GooglePaySP.removePurchase(context, saved.get(0));
    }
}

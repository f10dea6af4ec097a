/*
 * Checks the "VelsaVik" pay channel end to end. A Lua pay call starts RechargeView for a result,
 * and the page loads a pay URL carrying the SKU, amount, currency and CP order id. The page's
 * JavaScript bridge then ends the pay: rechargeResult replies "success" on the pay's Lua handle,
 * close replies "faild", and both finish the page.
 */
package com.velsavik.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.internal.VelsaVikConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import start.GameHost;

/** The "VelsaVik" pay channel: the web recharge page. */
@RunWith(RobolectricTestRunner.class)
public class RechargeViewTest {

    @Test
    public void luaPayOpensRechargePageWhoseResultEndsThePay() throws Exception {
        // payChannel is private, so it is set by reflection on the config singleton before the
        // game starts and logs in.
        Field channel = VelsaVikConfig.class.getDeclaredField("payChannel");
        channel.setAccessible(true);
        channel.set(VelsaVikConfig.getInstance(), "VelsaVik");
        GameHost.start();
        PlatformGoatgame.login(1);
        // Waits for the login's reply on handle 1, so the pays below run logged in.
        GameHost.lua(1);

        String[] results = {"success", "close"};
        for (int i = 0; i < results.length; i++) {
            // Two rounds on handles 10 and 11: the first ends through a result, the second through
            // close.
            int h = 10 + i;
            PlatformGoatgame.pay(h, "cp" + h, "4.99", "Gems", "gems_100", "Hero", "r1", "S1", "Server 1", 7);
            GameHost.idle(300);
            ShadowActivity.IntentForResult started = shadowOf(GameHost.activity).getNextStartedActivityForResult();
            assertEquals(1044, started.requestCode);
            // Robolectric only records the started intent, so the page is built from it here.
            RechargeView page = Robolectric.buildActivity(RechargeView.class, started.intent).setup().get();
            WebView web = page.findViewById(page.getResources()
                    .getIdentifier("goat_recharge_webView", "id", page.getPackageName()));
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://portal.publisher.example/web/pay?skuId=gems_100&"));
            assertTrue(url, url.contains("&amount=4.99&currency=USD&") && url.contains("&cpOrderId=cp" + h + "&"));

            DefaultJsObject bridge = (DefaultJsObject) shadowOf(web).getJavascriptInterface("android");
            if (i == 0) {
                bridge.rechargeResult("success");
            } else {
                bridge.close();
            }
            // The pay's reply arrives on the Lua handle passed to pay.
            assertEquals(i == 0 ? "success" : "faild", GameHost.lua(h));
            assertTrue("page closed", page.isFinishing());
        }
    }
}

/*
 * Exercises the SDK's web screens. Customer service and xk service open in a WebViewDialog.
 * Customer service refuses with a toast when there is no token, and injects an authorization
 * script only into its own host's pages. It answers jsAskInfo with signed JSON that it also pushes
 * into the page, and closes on jsAskBack or close. GoatPlatform.gtOpenUrl starts MVMainActivity,
 * whose title, progress bar, link handling and back and close buttons are driven through the
 * WebView's clients.
 */
package com.velsavik.sdk.view;

import static com.velsavik.sdk.view.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.platform.PlatformGoatgame;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.MD5Crypt;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.GameHost;

/** Customer service and xk service in WebViewDialog, and GoatPlatform.gtOpenUrl's MVMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {
    private final Screens.Answers answers = new Screens.Answers();

    @Before
    public void start() {
        Screens.start();
    }

    @After
    public void closeAll() {
        Screens.closeAll();
    }

    @Test
    public void customerServiceNeedsLoginThenOpensWithLanguageAndAnswersThePage() throws Exception {
        // Without a token, helpShift only shows a toast and opens no dialog.
        GoatDataHelper.instance().removeToken();
        PlatformGoatgame.helpShift("0", "", "", "");
        GameHost.idle(100);
        assertEquals("Please log on first!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, top());
        GoatPlatform.gtVisitorLogin(answers);
        answers.next();
        // The first argument is pipe-separated with the role id first; jsAskInfo later reports
        // "u7" as roleId.
        PlatformGoatgame.helpShift("u7|s2|3|20|Hero", "", "", "");
        GameHost.idle(100);
        WebView page = page();
        assertEquals("https://customer.publisher.example/web/cs?language=en", shadowOf(page).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onReceivedTitle(page, "Help");
        // Once the page's title arrives, the dialog loads a javascript: URL that sets the
        // authorization.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:var authorization=('"));
        page.loadUrl("https://other.example/help");
        chrome.onReceivedTitle(page, "Other");
        // After navigating to another host, a new title triggers no injection, so the last URL
        // stays the page itself.
        assertEquals("another host's page gets no token", "https://other.example/help", shadowOf(page).getLastLoadedUrl());

        DefaultJsObject js = (DefaultJsObject) shadowOf(page).getJavascriptInterface("android");
        JSONObject info = new JSONObject(js.jsAskInfo("info"));
        assertEquals("android", info.getString("deviceType"));
        assertEquals("u7", info.getString("roleId"));
        assertEquals(GoatDataHelper.instance().getToken(), info.getString("authorization"));
        // The sign is recomputed from a fixed prefix followed by the ip and timestamp fields of
        // the same JSON, so it holds whatever values the device gives.
        assertEquals(MD5Crypt.crypt("10001google" + info.getString("ip") + info.getString("timestamp")),
                info.getString("sign"));
        GameHost.idle(100);
        // The same info is also pushed into the page through a sendJSInfo call, once the looper
        // has run.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:sendJSInfo({"));
        js.jsAskBack("");
        GameHost.idle(100);
        assertEquals(null, top());

        // Opens again with "0" as role info; the earlier visitor token still counts as logged in.
        PlatformGoatgame.helpShift("0", "", "", "");
        GameHost.idle(100);
        js = (DefaultJsObject) shadowOf(page()).getJavascriptInterface("android");
        js.close();
        GameHost.idle(100);
        assertEquals(null, top());

        // The xk service uses the same dialog type with another path and the same language
        // parameter.
        GoatPlatform.gtXkService(GameHost.activity);
        GameHost.idle(100);
        assertEquals("https://portal.publisher.example/web/xk?language=en", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void openUrlShowsPageWithTitleProgressBackAndClose() {
        String url = "https://portal.publisher.example/web/news";
        GoatPlatform.gtOpenUrl(GameHost.activity, url);
        GameHost.idle(100);
        // gtOpenUrl starts MVMainActivity, which Robolectric only records, so it is built from
        // that intent.
        Intent intent = shadowOf(GameHost.activity).getNextStartedActivity();
        MVMainActivity activity = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
        WebView web = activity.findViewById(id("webView"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "News");
        assertEquals("News", ((TextView) activity.findViewById(id("txtTitle"))).getText().toString());
        ProgressBar progress = activity.findViewById(id("progress_web_loading"));
        // Progress is mirrored on the bar; at 100 the bar is set GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // With activity checking on, nothing resolves the custom scheme, yet
        // shouldOverrideUrlLoading returns true, so the WebView does not try to load it. Checking
        // is switched off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue("a link no app takes", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?id=7"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        MVBaseFragment fragment = (MVBaseFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // With no history in the WebView, the fragment does not consume back.
        assertFalse("nothing inside the page to go back from", fragment.onBackPressed());

        activity.findViewById(id("btnBack")).performClick();
        assertTrue(activity.isFinishing());
        // A second activity from the same intent is built because the first is already finishing.
        MVMainActivity again = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
        again.findViewById(id("btnClose")).performClick();
        assertTrue(again.isFinishing());
        // An intent without extras makes the activity finish during create.
        assertTrue(Robolectric.buildActivity(MVMainActivity.class, new Intent()).create().get().isFinishing());
    }

    private static WebView page() {
        // Fails fast when the top dialog is not the web dialog; its WebView is the content view's
        // first child.
        assertTrue(top() instanceof WebViewDialog);
        return (WebView) ((ViewGroup) top().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int id(String name) {
        return ResUtils.getId(GameHost.activity, name);
    }
}

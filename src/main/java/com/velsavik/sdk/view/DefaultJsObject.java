package com.velsavik.sdk.view;

import android.webkit.JavascriptInterface;

import com.velsavik.sdk.utils.LogUtils;

/**
 * The object a page reaches as {@code window.android}. The defaults only log; the web views that
 * register it override what they handle (an override must carry {@link JavascriptInterface} again
 * to stay visible to the page).
 */
public class DefaultJsObject {

    /**
     * The page asks to be closed.
     */
    @JavascriptInterface
    public void close() {
        // These methods run on the WebView's bridge thread, not the UI thread. Overrides must post
        // any view work.
        LogUtils.i("js close");
    }

    /**
     * The page asks to go back.
     */
    @JavascriptInterface
    public void jsAskBack(String param) {
        LogUtils.i("js jsAskBack: " + param);
    }

    /**
     * The page asks for the device and user info.
     */
    @JavascriptInterface
    public String jsAskInfo(String action) {
        LogUtils.i("js jsAskInfo: " + action);
        // The page receives an empty string when no subclass answers.
        return "";
    }

    /**
     * The recharge page reports its result.
     */
    @JavascriptInterface
    public void rechargeResult(String result) {
        LogUtils.i("js rechargeResult: " + result);
    }
}

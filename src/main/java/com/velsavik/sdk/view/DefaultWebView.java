package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript on and the page's {@code window.android} bridge; the subclass decides
 * what close, back and info requests do.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public abstract class DefaultWebView extends WebView {

    public DefaultWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // Off by default; pages that use localStorage need it.
        settings.setDomStorageEnabled(true);
        // Set before any page loads, so every navigation goes through the http(s) check.
        setWebViewClient(new DefaultWebViewClient());
        // One bridge object per view under the name "android". Adding another under the same name
        // replaces it.
        addJavascriptInterface(new DefaultJsObject() {
            @JavascriptInterface
            @Override
            public void close() {
                // The bridge calls in on its own thread; closing touches the views.
                post(new Runnable() {
                    @Override
                    public void run() {
                        doClose();
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void jsAskBack(String param) {
                // Not posted, unlike close. Back and info run on the bridge thread, and info must
                // answer synchronously.
                doJsAskBack(param);
            }

            @JavascriptInterface
            @Override
            public String jsAskInfo(String action) {
                return doJsAskInfo(action);
            }
        }, "android");
    }

    /**
     * The page asked to be closed; runs on the UI thread.
     */
    protected abstract void doClose();

    /**
     * The page asked to go back; runs on the bridge thread.
     */
    abstract void doJsAskBack(String msg);

    /**
     * The page asked for info; runs on the bridge thread and returns the answer to the page.
     */
    abstract String doJsAskInfo(String action);
}

/*
 * Opens web pages in one shared WebViewDialog, but only when GoatDataHelper holds a non-empty
 * login token. Without a token, each show method toasts a log-on prompt and returns. The dialog is
 * created lazily with the activity passed to whichever show call first finds it null. Later calls
 * reuse it until destroy drops the reference. onActivityResult hands activity results on to that
 * same dialog.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;

import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.WebViewDialog;

public class WebViewDialogManager {

    private WebViewDialog dialog;

    /**
     * Returns the single instance held by the nested Holder class, which the JVM initializes once,
     * on first access.
     */
    public static WebViewDialogManager instance() {
        return Holder.instance;
    }

    public void showCustomerService(Activity activity) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
            return;
        }

        if (dialog == null) {
            dialog = new WebViewDialog(activity);
        }

        // The system language is appended as a query parameter: with a base of ".../help" and a
        // language of "en", the dialog opens ".../help?language=en".
        String url = GoatDataHelper.instance().getServiceUrl() + "?language=" + DeviceUtils.getSystemLanguage();
        LogUtils.i(url);
        dialog.openUrl(url);
    }

    public void showXkService(Activity activity) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
            return;
        }

        if (dialog == null) {
            dialog = new WebViewDialog(activity);
        }

        String url = GoatDataHelper.instance().getXkUrl() + "?language=" + DeviceUtils.getSystemLanguage();
        LogUtils.i(url);
        dialog.openUrl(url);
    }

    public void showUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(GoatDataHelper.instance().getToken())) {
            ToastUtils.toast("Please log on first!");
            return;
        }

        // Strings that do not fully match Android's WEB_URL pattern are rejected before any dialog
        // is created.
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            ToastUtils.toast("The url invalid");
            return;
        }

        if (dialog == null) {
            LogUtils.d("new WebViewDialog");
            dialog = new WebViewDialog(activity);
        }
        LogUtils.i(url);
        dialog.openUrl(url);
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results arriving before any show call, or after destroy, are dropped.
        if (dialog != null) {
            dialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * After this, the next show call builds a new dialog with the activity it is given.
     */
    public void destroy() {
        dialog = null;
    }

    private static class Holder {
        private static final WebViewDialogManager instance = new WebViewDialogManager();
    }

}

package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web recharge channel: hosts {@link RechargeSys}, which shows the recharge page, and reports
 * the page's result to the game's pay callback.
 */
public class RechargeView extends Activity implements IRechargeAction {

    private static final String KEY_URL = "RechargeView.puf";
    private static final String KEY_ORDER = "RechargeView.cpOrderId";

    /**
     * Only the first result is reported. The page's result, its close and Back can all arrive.
     */
    private boolean reported = false;

    /**
     * @return the intent that opens the recharge page for this purchase, or null when there is no
     * recharge URL
     */
    public static Intent makeIntent(Activity activity, GoatPayEntity entity) {
        String rechargeUrl = GoatDataHelper.instance().getRechargeUrl();
        // With no URL or no entity the caller gets null, and nothing is opened.
        if (TextUtils.isEmpty(rechargeUrl) || entity == null) {
            return null;
        }
        // buildUpon keeps any query the recharge URL already has. The parameters are appended
        // after it and URL-encoded.
        Uri.Builder builder = Uri.parse(rechargeUrl).buildUpon();
        appendParam(builder, "skuId", entity.getSkuId());
        appendParam(builder, "skuDesc", entity.getSkuDesc());
        appendParam(builder, "amount", entity.getAmount());
        appendParam(builder, "currency", entity.getCurrency());
        appendParam(builder, "serverId", entity.getServerId());
        appendParam(builder, "serverName", entity.getServerName());
        appendParam(builder, "roleId", entity.getRoleId());
        appendParam(builder, "roleName", entity.getRoleName());
        appendParam(builder, "roleLevel", entity.getRoleLevel());
        appendParam(builder, "cpOrderId", entity.getCpOrderId());
        appendParam(builder, "ext", entity.getExt());

        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, builder.build().toString());
        // Kept apart from the URL, so the pay callback gets the order id back as given.
        bundle.putString(KEY_ORDER, entity.getCpOrderId());
        Intent intent = new Intent(activity, RechargeView.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Null values are left out rather than sent as "null". Others are sent as their String.valueOf
     * text.
     */
    private static void appendParam(Uri.Builder builder, String key, Object value) {
        if (value != null) {
            builder.appendQueryParameter(key, String.valueOf(value));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart, the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, RechargeSys.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    /**
     * Leaving with Back ends the recharge unpaid.
     */
    @Override
    public void onBackPressed() {
        finish(false);
    }

    /**
     * Only the first result counts; it may come from the page's bridge thread.
     */
    @Override
    public void finish(final boolean success) {
        // Called from the bridge thread and from Back. Running on the UI thread puts the calls in
        // order, so reported needs no lock.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reported) {
                    return;
                }
                // Set before reporting, so any later call, even one made from a callback, is
                // ignored.
                reported = true;
                ViewManager.dismissLoading();
                if (success) {
                    // Success reports only the order id from the intent. The page's result text is
                    // not passed on.
                    CallbackManager.getInstance().dispatchPay(getIntent().getStringExtra(KEY_ORDER));
                } else {
                    // Every unpaid end, whether from the page's close or from Back, reports -1
                    // with the same message.
                    CallbackManager.getInstance().dispatchPayError(-1, "Recharge not completed");
                }
                setResult(success ? RESULT_OK : RESULT_CANCELED);
                // The no-argument Activity.finish. Calling finish(false) here would only post
                // again and be ignored.
                finish();
            }
        });
    }

    /**
     * What the recharge page needs from the system web view.
     */
    public static class PaymentConst {

        /**
         * Script that hands the page the user's token and device info as global variables.
         */
        static String makeJs() {
            return WebViewDialog.makeJs();
        }

        /**
         * Headers for the pages the recharge page leads to: payment sites check that the
         * request comes from the recharge page.
         */
        static Map<String, String> referers() {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", GoatDataHelper.instance().getRechargeUrl());
            return headers;
        }

        /**
         * Turns JavaScript on and registers {@code window.android}: {@code rechargeResult(result)}
         * ends the recharge, paid when the result is "success" or a JSON object with errCode 0;
         * {@code close()} ends it unpaid unless a result came first.
         */
        @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
        static void handleJsSys(WebView webView, final IRechargeAction action) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new DefaultJsObject() {
                @JavascriptInterface
                @Override
                public void close() {
                    // With a null action, the page's calls do nothing.
                    if (action != null) {
                        action.finish(false);
                    }
                }

                @JavascriptInterface
                @Override
                public void rechargeResult(String result) {
                    if (action != null) {
                        action.finish(isPaid(result));
                    }
                }
            }, "android");
        }

        /**
         * Loads the recharge page in the system web view.
         */
        static void loadWithSys(WebView webView, String url) {
            // An empty URL loads nothing and leaves the page blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }

        private static boolean isPaid(String result) {
            // A null result counts as unpaid.
            if (result == null) {
                return false;
            }
            try {
                // {"errCode":0} is paid, while {"errCode":2} or an object without errCode is not.
                // Text that is not a JSON object falls through: "success" or " SUCCESS " is paid,
                // anything else is not.
                return new JSONObject(result).optInt("errCode", -1) == 0;
            } catch (JSONException e) {
                return "success".equalsIgnoreCase(result.trim());
            }
        }
    }
}

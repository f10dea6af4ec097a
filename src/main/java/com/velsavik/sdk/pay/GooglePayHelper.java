/*
 * Runs Google Play in-app billing through one shared IabHelper: it sets up billing, creates a
 * server order, launches the purchase flow, consumes purchases and has the server verify each
 * receipt. Every purchase result is written to the local store in GooglePaySP before it is
 * consumed or verified. It is removed from that store only after the server answers errCode 0, or
 * 1011 in the recovery paths, so verifyLocalPurchase and preRegVerifyPurchase can resend whatever
 * is left. mHelper, iabSetupOK and mGoatPayParams are shared state. initGooglePay must run first,
 * googlePay stores the params that the purchase listener reads later, and activity results must
 * reach handlerResult for the flow to finish.
 */
package com.velsavik.sdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.OrderCallback;
import com.velsavik.sdk.http.callback.VerifyCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.pay.util.IabHelper;
import com.velsavik.sdk.pay.util.IabResult;
import com.velsavik.sdk.pay.util.Inventory;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GooglePayHelper {
    private static volatile GooglePayHelper instance = null;
    /**
     * Request code passed to launchPurchaseFlow; handlerResult forwards an activity result to the
     * helper only when it carries this code.
     */
    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    /**
     * Set to true by either setup callback after a successful result; googlePay checks it before
     * it starts an order. Nothing in this class sets it back to false.
     */
    private boolean iabSetupOK;

    /**
     * Params of the latest googlePay call. The purchase-finished listener reads amount and
     * currency from here, so a second googlePay call before the first flow ends replaces them.
     */
    private GoatPayEntity mGoatPayParams;

    private GooglePayHelper() {}

    /**
     * Lazy singleton using double-checked locking on the volatile instance field.
     */
    public static GooglePayHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePayHelper.class) {
                if (instance == null) {
                    instance = new GooglePayHelper();
                }
            }
        }
        return instance;
    }

    public void initGooglePay(Context context) {
        // Creates a new helper on every call. The setup below is asynchronous, and its callback
        // sets iabSetupOK and then queries inventory.
        mHelper = new IabHelper(context, "");
        // Promotion purchases made while the game runs come as Play's broadcast (another app: exported).
        IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        // From Android 13 (API 33), a receiver registered at runtime must state whether other apps
        // may send to it, so the flag is passed there; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new MyPromoReceiver(), promoFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(new MyPromoReceiver(), promoFilter);
        }
        if (VelsaVikConfig.getInstance().isDebug()) {
            mHelper.enableDebugLogging(true, "VelsaVik");
        } else {
            mHelper.enableDebugLogging(false, "DevonIabHelper");
        }
        LogUtils.i("Google Pay IabHelper Starting Setup.");
        try {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.i("Google Pay IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        LogUtils.e("Google Pay IabHelper Setup Fail.");
                        return;
                    }
                    // Covers dispose having cleared mHelper before the asynchronous setup callback
                    // arrives.
                    if (mHelper == null) {
                        LogUtils.e("Google Pay IabHelper Setup Fail.");
                        return;
                    }
                    iabSetupOK = true;
                    LogUtils.i("Devon", "Google Pay IabHelper Setup Success.");
                    // Querying inventory right after setup picks up purchases that an earlier
                    // session left unconsumed.
                    queryInventory();
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

    }

    private boolean isIabSetupOK() {
        return iabSetupOK;
    }

    /**
     * Writes every owned purchase from the query into the local store, then consumes them all.
     * savePurchase skips tokens that are already stored, so repeated queries add no duplicates. No
     * server verification happens here; verifyLocalPurchase later sends the stored entries.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtils.d("Query inventory finished.");

            // Is it a failure?
            if (result != null && !result.isFailure()) {

                List<Purchase> list = inventory.getAllPurchases();
                LogUtils.i(" List<Purchase>:" + list.toString() + " list:" + list.size());
                if (list.size() > 0) {
                    for (Purchase purchase : list) {
                        LogUtils.i("getOriginalJson：", purchase.getOriginalJson());

                        GooglePaySP.savePurchase(GoatInternal.instance().getContext(), purchase);
                    }
                    // All in one consume: IabHelper runs one async operation at a time.
                    consumePurchase(list);
                }

            } else {
                LogUtils.e("Failed to query inventory: " + result);
            }
        }
    };
    /**
     * On failure, dispatches a single pay error whatever the response code. On success, records
     * amount and currency for the order, stores and consumes the purchase, then has the server
     * verify it. The stored purchase is removed only when the server answers errCode 0.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtils.d("Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                LogUtils.d("Error purchasing: " + result);
                if (result.getResponse() == 7) {// item already owned: recover pending purchases
                    // The inventory query consumes the owned item, while verifyLocalPurchase waits
                    // 2 seconds before resending stored purchases to the server.
                    queryInventory();
                    verifyLocalPurchase();
                }

                LogUtils.e("getResponse: " + result.getResponse());
                // These branches only pick a log message; the dispatch below is the same for every
                // failure code.
                if (result.getResponse() == 1
                        ||
                        result.getResponse() == -1005
                ) {
                    LogUtils.e("User cancelled");
                } else if (result.getResponse() == -1006
                        ||
                        result.getResponse() == -1002) {
                    LogUtils.e("Unknown purchase response | Bad response received");

                } else {
                    LogUtils.e("Unknown");
                }
                CallbackManager.getInstance().dispatchPayError(-1, "Purchase Failure: " + result.getMessage());
                return;
            }

            LogUtils.d("Purchase successful." + purchase.getDeveloperPayload());
            LogUtils.d("getSignature: " + purchase.getSignature());
            LogUtils.d("getOriginalJson: " + purchase.getOriginalJson());

            final Context context = GoatInternal.instance().getContext();

            // Keyed by Play's order id, so the revenue event after verification can find amount
            // and currency even when verification happens later in verifyLocalPurchase.
            GooglePaySP.savePayEntity(context, purchase, mGoatPayParams);

            // True only when the token was newly written. A token already stored, for example by
            // an inventory query, skips this consume.
            if (GooglePaySP.savePurchase(context, purchase)) {
                consumePurchase(Collections.singletonList(purchase));
            }

            // First-revenue tracking happens before server verification, and setFirstPay then runs
            // for every successful purchase.
            if (!GoatDataHelper.instance().hasFirstPay()) {
                GoatAdjustHelper.instance().adjustFirstRevenueTracking(context,
                        mGoatPayParams.getAmount(), mGoatPayParams.getCurrency());

            }
            GoatDataHelper.instance().setFirstPay();
            ViewManager.showLoading();
            // The developer payload is the server orderId that googlePay passed to
            // launchPurchaseFlow.
            HttpManager.verifyOrder(purchase.getDeveloperPayload(),
                    purchase.getSignature(), purchase.getOriginalJson(), new VerifyCallback() {
                        @Override
                        public void onResponse(int code, JSONObject jsonObject) {
                            ViewManager.dismissLoading();
                            // A missing errCode reads as -1 and is reported as an error.
                            int code2 = jsonObject.optInt("errCode", -1);
                            String msg = jsonObject.optString("message", "");
                            if (code2 == 0) {
                                GooglePaySP.removePurchase(context, purchase);
                                JSONObject jsonData = jsonObject.optJSONObject("data");


                                // Revenue is tracked, and the saved amount and currency removed,
                                // only when data is present and sandbox is not 1. A sandbox order
                                // keeps its amount and currency entries.
                                if (jsonData != null
                                        && jsonData.optInt("sandbox", -1) != 1
                                        ) {

                                    TrackEventManager.getInstance().trackRevenueEventWithLog(context,
                                            GooglePaySP.getPayEntityAmount(context, purchase),
                                            GooglePaySP.getPayEntityCurrency(context, purchase),
                                            purchase);

                                    GooglePaySP.removePayEntity(context, purchase);
                                }

                                // Success is dispatched for any errCode 0, sandbox or not.
                                CallbackManager.getInstance().dispatchPay("success");
                            } else {
                                CallbackManager.getInstance().dispatchPayError(code2, msg);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ViewManager.dismissLoading();
                            CallbackManager.getInstance().dispatchPayError(-1, msg);
                        }
                    });

        }
    };
    /**
     * Only logs. Nothing in the local store depends on whether the consume succeeded.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtils.d("Devon", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                LogUtils.d("Consumption successful. Provisioning.");
            } else {
                LogUtils.d("Error while consuming: " + result);
            }
        }
    };

    /**
     * IabHelper throws while another async operation runs; this query is then dropped, not
     * retried.
     */
    private void queryInventory() {
        LogUtils.i("Query inventory start");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);

        } catch (Exception e) {
            LogUtils.i("Error queryInventoryAsync. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * 确认本地 可能存在未被消耗的订单
     */
    public void verifyLocalPurchase() {
        // After 2000 ms on a Handler bound to the calling thread's looper, resends each stored
        // purchase that has a developer payload. errCode 0 removes the purchase, plus its amount
        // and currency unless it is sandbox. 1011 removes both. Any other code, or a network
        // error, keeps them for a later attempt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Context context = GoatInternal.instance().getContext();
                List<Purchase> list = GooglePaySP.getAllPurchases(context);
                if (list != null) {
                    LogUtils.i(" List<Purchase>:" + list.toString() + " listLocal:" + list.size());
                }
                if (list != null && list.size() > 0) {
                    for (final Purchase p : list) {

                        LogUtils.i("Local Purchase OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                        // Entries without a payload are treated as rewards and left for
                        // preRegVerifyPurchase.
                        if (!TextUtils.isEmpty(p.getDeveloperPayload())) {
                            HttpManager.verifyOrder(p.getDeveloperPayload(),
                                    p.getSignature(), p.getOriginalJson(), new VerifyCallback() {
                                        @Override
                                        public void onResponse(int code, JSONObject jsonObject) {
                                            int code2 = jsonObject.optInt("errCode", -1);
                                            if (code2 == 0) {
                                                GooglePaySP.removePurchase(context, p);
                                                JSONObject jsonData = jsonObject.optJSONObject("data");


                                                if (jsonData != null
                                                        && jsonData.optInt("sandbox", -1) != 1
                                                        ) {
                                                    TrackEventManager.getInstance().trackRevenueEventWithLog(context,
                                                            GooglePaySP.getPayEntityAmount(context, p),
                                                            GooglePaySP.getPayEntityCurrency(context, p),
                                                            p);
                                                    GooglePaySP.removePayEntity(GoatInternal.instance().getContext(), p);
                                                }
                                            } else if (code2 == 1011) { //已经存在，删之
                                                GooglePaySP.removePurchase(context, p);
                                                GooglePaySP.removePayEntity(GoatInternal.instance().getContext(), p);
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String s) {
                                        }
                                    });
                        }
                    }
                }
            }
        }, 2000);
    }

    /**
     * GooglePlay预注册领取礼包验证
     */
    public void preRegVerifyPurchase(Activity activity, GoatPayEntity payEntity) {
        // Sends each stored purchase without a developer payload to preVerify with the given
        // entity. Each such purchase gets its own callback and its own success or error dispatch,
        // so several rewards give several answers.
        if (null == activity) {
            LogUtils.e("preRegVerifyPurchase is failure.the activity is null.");
            return;
        }
        final Activity myActivity = activity;
        List<Purchase> list = GooglePaySP.getAllPurchases(activity);
        if (list != null) {
            LogUtils.i(" List<Purchase>:" + list.toString() + " preReg listLocal:" + list.size());
        }
        if (list != null && list.size() > 0) {
            boolean found = false;
            for (final Purchase p : list) {

                LogUtils.i("Local OriginalJson: " + p.getOriginalJson() + "\nSignature: " + p.getSignature());
                if (TextUtils.isEmpty(p.getDeveloperPayload())) {
                    found = true;
                    HttpManager.preVerify(p.getSignature(), p.getOriginalJson(), payEntity, new VerifyCallback() {
                        @Override
                        public void onResponse(int code, JSONObject jsonObject) {
                            int code2 = jsonObject.optInt("errCode", -1);
                            String msg = jsonObject.optString("message", "");
                            // 1011 removes the stored purchase but still falls through to the
                            // error dispatch below, like any non-zero code.
                            if (code2 == 1011) { //已经存在，删之
                                GooglePaySP.removePurchase(myActivity, p);
                            }
                            if (code2 == 0) {
                                GooglePaySP.removePurchase(myActivity, p);
                                CallbackManager.getInstance().dispatchPay("Google pre-registered rewards successfully");
                            } else {
                                CallbackManager.getInstance().dispatchPayError(2, code2, msg);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            CallbackManager.getInstance().dispatchPayError(2, -1, msg);
                        }
                    });
                }
            }
            // Purchases with a payload are the game's own, not rewards: one answer when none is a reward.
            if (!found) {
                CallbackManager.getInstance().dispatchPayError(2, -2, "No google pre-registration rewards found");
            }
        } else {
            CallbackManager.getInstance().dispatchPayError(2, -2, "No google pre-registration rewards found");
        }
    }

    /**
     * Stores params, asks the server for an order, and launches the Play flow with the returned
     * orderId as developer payload. The result reaches mPurchaseFinishedListener once
     * handlerResult forwards the activity result.
     */
    public void googlePay(Activity activity, GoatPayEntity params) {
        mGoatPayParams = params;
        LogUtils.e("Devon", "googlePay sku: " + params.getSkuId());
        // If setup has not succeeded, setup is restarted and this call fails at once, so the
        // caller must try again after setup completes. mHelper must be non-null here.
        if (!isIabSetupOK()) {

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    LogUtils.d("Setup finished.");

                    if (!result.isSuccess()) {
                        LogUtils.d("Setup fail.");
                        return;
                    }

                    if (mHelper == null) {
                        LogUtils.d("Setup fail.");
                        return;
                    }

                    iabSetupOK = true;
                    LogUtils.d("Setup success.");
                }
            });

            CallbackManager.getInstance().dispatchPayError(-1, "google play billing gtInit fail.");
            return;
        }
        if (VelsaVikConfig.getInstance().isDebug()) {
            ToastUtils.toast("Currently for test environments.");
        }

        ViewManager.showLoading();
        HttpManager.order(params, new OrderCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObject) {
                super.onResponse(code, jsonObject);
                ViewManager.dismissLoading();
                int code2 = jsonObject.optInt("errCode", -1);
                String msg = jsonObject.optString("message", "");
                LogUtils.e("payRequest code: " + code2 + " //msg: " + msg);

                JSONObject jsonObjectData = jsonObject.optJSONObject("data");

                // A non-zero errCode is passed to the caller with the server's message.
                if (code2 != 0) {
                    CallbackManager.getInstance().dispatchPayError(code2, msg);
                    return;
                }

                if (jsonObjectData != null) {
                    String orderId = jsonObjectData.optString("orderId", "");
                    if (TextUtils.isEmpty(orderId)) {
                        CallbackManager.getInstance().dispatchPayError(code2, "orderId is null");
                        return;
                    }
                    try {
                        String productID = params.getSkuId();
                        if (TextUtils.isEmpty(productID)) {
                            CallbackManager.getInstance().dispatchPayError(code2, "skuId is null");
                            return;
                        }
                        if (mHelper != null) {
                            // Open-revenue tracking runs before the flow launches, with the amount
                            // turned into a string.
                            TrackEventManager.getInstance().trackOpenRevenueEvent(activity, params.getAmount() + "", params.getCurrency());
                            if (activity == null) {
                                LogUtils.e("the activity is null, warn ...");
                                // Falls back to the activity held by GoatInternal when none was
                                // passed.
                                mHelper.launchPurchaseFlow(GoatInternal.instance().getActivity(), productID, RC_REQUEST,
                                        mPurchaseFinishedListener, orderId);
                            } else {
                                mHelper.launchPurchaseFlow(activity, productID, RC_REQUEST,
                                        mPurchaseFinishedListener, orderId);
                            }
                        } else {
                            CallbackManager.getInstance().dispatchPayError(code2, "Error launching purchase flow. IabHelper is null.");
                            ToastUtils.toast("Error launching purchase flow. IabHelper is null.");
                            // Re-initializes billing so a later googlePay call can go ahead; this
                            // purchase is not retried.
                            initGooglePay(activity);
                        }
                    } catch (Exception e) {
                        String errorMsg = e.getMessage() == null ? "" : e.getMessage();
                        CallbackManager.getInstance().dispatchPayError(code2, errorMsg);

                        // Any launch exception disposes the helper, leaving mHelper null. A later
                        // googlePay call then reaches the null branch above, which re-initializes.
                        dispose();
                        LogUtils.w("Error launching purchase flow. Another async operation in progress." + e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                LogUtils.i("request order error msg: " + msg);
                ViewManager.dismissLoading();
                CallbackManager.getInstance().dispatchPayError(-1, msg);
            }
        });
    }

    /**
     * Like queryInventory, a concurrent async operation turns this into a log entry only; the
     * purchases stay in the local store either way.
     */
    private void consumePurchase(List<Purchase> purchases) {
        try {
            mHelper.consumeAsync(purchases, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtils.d("Error consuming gas. Another async operation in progress.");
            e.printStackTrace();
        }
    }

    /**
     * Activity results must be forwarded here. True only for RC_REQUEST with a live helper that
     * handled the result.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_REQUEST && mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Helper to extract a list of purchases from a Bundle.
     *
     * @param intent The Bundle holding the purchase data.
     * @return A list of purchases, or null if it couldn't be extracted.
     */
    private static List<Purchase> extractPurchases(Bundle intent) {
        if (intent == null) {
            LogUtils.i("extractPurchases is null");
            return null;
        }
        List<String> purchaseDataList =
                intent.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatureList =
                intent.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        // Try to find single data if lists wasn't found.
        List<Purchase> purchases = new ArrayList<Purchase>();
        // Without both lists, falls back to the single-purchase keys. If that cannot be parsed
        // either, returns null rather than an empty list.
        if (purchaseDataList == null || signatureList == null) {
            LogUtils.i("Couldn't find purchase lists, trying to find single data.");
            String purchaseData =
                    intent.getString("INAPP_PURCHASE_DATA");
            String signature =
                    intent.getString("INAPP_DATA_SIGNATURE");

            Purchase purchase = null;
            try {
                // Purchases built here are always typed as inapp.
                purchase = new Purchase("inapp", purchaseData, signature);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (purchase != null) {
                purchases.add(purchase);
            } else {
                LogUtils.i("Couldn't find single purchase data as well.");
                return null;
            }
        } else {
            // Pairs data and signature by index and stops at the shorter list. Entries that fail
            // to parse are skipped, so the result can be empty.
            for (int i = 0; i < purchaseDataList.size() && i < signatureList.size(); ++i) {
                Purchase purchase = null;
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                try {
                    purchase = new Purchase("inapp", purchaseData, signature);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (purchase != null) {
                    purchases.add(purchase);
                }
            }
        }


        return purchases;
    }

    /**
     * After this, initGooglePay must run again before billing can be used.
     */
    public void onDestroy() {
        dispose();
    }

    private void dispose() {
        if (mHelper != null) {
            try {
                // mHelper is set to null only when dispose does not throw.
                mHelper.dispose();
                mHelper = null;
                LogUtils.i("GooglePayHelper onDestroy mHelper dispose");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores purchases from the broadcast for later server verification; it does not consume or
     * verify them itself. Those with a payload are resent by verifyLocalPurchase, and those
     * without by preRegVerifyPurchase.
     */
    private class MyPromoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("MyPromoReceiver onReceive");
            LogUtils.e("MyPromoReceiver onReceive2" + intent.getDataString());
            List<Purchase> list = extractPurchases(intent.getExtras());
            if (list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    LogUtils.i("Promo Purchase OriginalJson: " + purchase.getOriginalJson() + "\nSignature: " + purchase.getSignature());
                    GooglePaySP.savePurchase(context, purchase);
                }
            }
        }
    }
}

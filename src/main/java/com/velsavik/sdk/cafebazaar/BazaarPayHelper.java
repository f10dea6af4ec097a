/*
 * Drives Cafe Bazaar purchases through one shared IabHelper bound to Bazaar's billing service.
 * initBazaarPay starts setup, and a successful setup sets iabSetupOK and queries owned purchases
 * so that any left unverified go to the server. bazaarPay gets an order from the server and then
 * opens the purchase screen with the orderId as the payload. The screen's result must be passed to
 * handlerResult, which hands it to the purchase listener. That listener sends the purchase to
 * verifyPurchase, which consumes it when the server accepts it and reports to the game through
 * CallbackManager.
 */
package com.velsavik.sdk.cafebazaar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.OrderCallback;
import com.velsavik.sdk.http.callback.VerifyCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.TrackEventManager;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.pay.util.IabHelper;
import com.velsavik.sdk.pay.util.IabResult;
import com.velsavik.sdk.pay.util.Inventory;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.view.ViewManager;

import org.json.JSONObject;

/**
 * Cafe Bazaar billing, the way GooglePayHelper does it for Play: an order on the server, Bazaar's
 * purchase screen (its billing service speaks the same v3 interface), then verifyBazaar on the
 * server; a purchase is consumed once the server has it.
 */
public class BazaarPayHelper {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BazaarPayHelper instance = null;
    /**
     * The same code is passed to launchPurchaseFlow, and handlerResult only claims activity
     * results that carry it.
     */
    private static final int RC_REQUEST = 10002;

    /**
     * Replaced on every initBazaarPay call, including the re-init after a failed launch; while it
     * is still null, bazaarPay fails without starting setup.
     */
    private IabHelper mHelper;

    /**
     * Set only by a successful setup callback and cleared by initBazaarPay; while it is false,
     * bazaarPay refuses to start a purchase.
     */
    private boolean iabSetupOK;

    /**
     * The parameters of the latest bazaarPay call; the purchase listener reads them for
     * first-revenue tracking and passes them to verifyPurchase.
     */
    private GoatPayEntity mGoatPayParams;

    private BazaarPayHelper() {}

    public static BazaarPayHelper getInstance() {
        if (instance == null) {
            synchronized (BazaarPayHelper.class) {
                if (instance == null) {
                    instance = new BazaarPayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new helper, addressed by Bazaar's bind action and package, and starts
     * setup; the result arrives on mSetupFinishedListener.
     */
    public void initBazaarPay(Context context) {
        iabSetupOK = false;
        mHelper = new IabHelper(context, "", "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
        mHelper.enableDebugLogging(VelsaVikConfig.getInstance().isDebug(), "VelsaVik");
        LogUtils.i("Bazaar IabHelper Starting Setup.");
        mHelper.startSetup(mSetupFinishedListener);
    }

    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // A failed setup leaves iabSetupOK false, so the next bazaarPay starts setup again and
            // reports an error for that purchase.
            if (!result.isSuccess() || mHelper == null) {
                LogUtils.e("Bazaar IabHelper Setup Fail: " + result);
                return;
            }
            iabSetupOK = true;
            LogUtils.i("Bazaar IabHelper Setup Success.");
            // Once billing is ready, recovery of purchases that were paid but never verified
            // starts at once.
            queryInventory();
        }
    };

    /** Owned purchases left from before (paid, not yet verified) go to the server again. */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result == null || result.isFailure()) {
                LogUtils.e("Bazaar failed to query inventory: " + result);
                return;
            }
            // Only purchases with a developerPayload are sent, because verifyPurchase hands that
            // payload to the server as the orderId; each is sent with a null entity, so the game
            // gets no pay callback for it.
            for (Purchase purchase : inventory.getAllPurchases()) {
                LogUtils.i("Bazaar owned purchase: " + purchase.getOriginalJson());
                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    verifyPurchase(purchase, null);
                }
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtils.d("Bazaar purchase finished: " + result + ", purchase: " + purchase);
            // Every failure, user cancellation included, reaches the game as error code -1 with
            // the helper's message.
            if (result.isFailure()) {
                if (result.getResponse() == 7) {// item already owned: recover pending purchases
                    // The error below is still dispatched for this attempt; the owned item is
                    // handled separately through mGotInventoryListener.
                    queryInventory();
                }
                CallbackManager.getInstance().dispatchPayError(-1, "Purchase Failure: " + result.getMessage());
                return;
            }
            Context context = GoatInternal.instance().getContext();
            // setFirstPay runs on every successful purchase, so only a purchase made before the
            // first-pay flag is stored takes this branch.
            if (!GoatDataHelper.instance().hasFirstPay()) {
                GoatAdjustHelper.instance().adjustFirstRevenueTracking(context,
                        mGoatPayParams.getAmount(), mGoatPayParams.getCurrency());
            }
            GoatDataHelper.instance().setFirstPay();
            // The loading view stays up until verifyPurchase's callback dismisses it, which
            // happens because a non-null entity is passed.
            ViewManager.showLoading();
            verifyPurchase(purchase, mGoatPayParams);
        }
    };

    /**
     * Sends the purchase to the server (its developerPayload is the server's orderId) and consumes it
     * once the server has it. payEntity is the purchase just made, reported to the pay callback;
     * null for a purchase left from before.
     */
    private void verifyPurchase(final Purchase purchase, final GoatPayEntity payEntity) {
        HttpManager.verifyBazaar(purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson(),
                new VerifyCallback() {
                    @Override
                    public void onResponse(int code, JSONObject jsonObject) {
                        // A reply without errCode counts as -1, so the purchase is not consumed
                        // and stays owned until a later inventory query sends it again.
                        int code2 = jsonObject.optInt("errCode", -1);
                        String msg = jsonObject.optString("message", "");
                        if (code2 == 0 || code2 == 1011) { // 1011: the server has it already
                            consumePurchase(purchase);
                        }
                        // For a recovered purchase (null entity) only consumption matters: no
                        // loading view was shown and the game gets no callback.
                        if (payEntity == null) {
                            return;
                        }
                        ViewManager.dismissLoading();
                        // With 1011 the purchase is consumed, but for a fresh purchase the game is
                        // still told an error, because only code 0 dispatches success.
                        if (code2 == 0) {
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            // Revenue is tracked only when data is present and sandbox is not 1; a
                            // missing sandbox field reads as -1 and is tracked.
                            if (jsonData != null && jsonData.optInt("sandbox", -1) != 1) {
                                TrackEventManager.getInstance().trackRevenueEventWithLog(GoatInternal.instance().getContext(),
                                        payEntity.getAmount(), payEntity.getCurrency(), purchase);
                            }
                            CallbackManager.getInstance().dispatchPay("success");
                        } else {
                            CallbackManager.getInstance().dispatchPayError(code2, msg);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On a network error nothing is consumed, so the purchase stays owned and
                        // a later inventory query sends it again.
                        if (payEntity != null) {
                            ViewManager.dismissLoading();
                            CallbackManager.getInstance().dispatchPayError(-1, msg);
                        }
                    }
                });
    }

    /**
     * activity may be null; GoatInternal's activity is used in that case.
     */
    public void bazaarPay(final Activity activity, final GoatPayEntity params) {
        mGoatPayParams = params;
        // Setup is started again so that later calls can work, but this purchase fails at once.
        if (!iabSetupOK) {
            if (mHelper != null) {
                mHelper.startSetup(mSetupFinishedListener);
            }
            CallbackManager.getInstance().dispatchPayError(-1, "cafe bazaar billing gtInit fail.");
            return;
        }
        ViewManager.showLoading();
        // The server order comes first because its orderId becomes the developerPayload that
        // verifyPurchase later sends back.
        HttpManager.order(params, new OrderCallback() {
            @Override
            public void onResponse(int code, JSONObject jsonObject) {
                ViewManager.dismissLoading();
                int code2 = jsonObject.optInt("errCode", -1);
                String msg = jsonObject.optString("message", "");
                if (code2 != 0) {
                    CallbackManager.getInstance().dispatchPayError(code2, msg);
                    return;
                }
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                // A missing data object and a missing orderId both give "", which fails below with
                // code2, and code2 is 0 at this point.
                String orderId = jsonObjectData == null ? "" : jsonObjectData.optString("orderId", "");
                if (TextUtils.isEmpty(orderId)) {
                    CallbackManager.getInstance().dispatchPayError(code2, "orderId is null");
                    return;
                }
                if (TextUtils.isEmpty(params.getSkuId())) {
                    CallbackManager.getInstance().dispatchPayError(code2, "skuId is null");
                    return;
                }
                Activity act = activity == null ? GoatInternal.instance().getActivity() : activity;
                try {
                    TrackEventManager.getInstance().trackOpenRevenueEvent(act, params.getAmount() + "", params.getCurrency());
                    // launchPurchaseFlow throws IabAsyncInProgressException while an inventory
                    // query or consume is running, and IllegalStateException when the helper is
                    // not set up or has been disposed.
                    mHelper.launchPurchaseFlow(act, params.getSkuId(), RC_REQUEST, mPurchaseFinishedListener, orderId);
                } catch (Exception e) {
                    CallbackManager.getInstance().dispatchPayError(code2, e.getMessage() == null ? "" : e.getMessage());
                    LogUtils.w("Error launching bazaar purchase flow.", e);
                    // a helper stuck in another operation is replaced
                    mHelper.dispose();
                    // initBazaarPay clears iabSetupOK, so the next bazaarPay fails until the new
                    // helper's setup succeeds.
                    initBazaarPay(GoatInternal.instance().getContext());
                }
            }

            @Override
            public void onError(int code, String msg) {
                ViewManager.dismissLoading();
                CallbackManager.getInstance().dispatchPayError(-1, msg);
            }
        });
    }

    /**
     * A query that cannot start (another async operation running, or the helper not set up) is
     * only logged, and the listener does not run.
     */
    private void queryInventory() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            LogUtils.w("Error queryInventoryAsync. Another async operation in progress.", e);
        }
    }

    /**
     * Consume results are only logged; a consume that fails leaves the item owned, so the next
     * inventory query sends it to the server again.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    LogUtils.d("Bazaar consumption finished. Purchase: " + purchase + ", result: " + result);
                }
            });
        } catch (Exception e) {
            LogUtils.w("Error consuming. Another async operation in progress.", e);
        }
    }

    /**
     * The activity's onActivityResult must call this; it returns true only when the helper handled
     * a result for RC_REQUEST, so the caller can pass other results on.
     */
    public boolean handlerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_REQUEST && mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Wraps the store's v3 billing service behind listener callbacks. startSetup binds the service and
 * calls checkBillingSupported, which sets mSetupDone and hands the result to the waiting setup
 * listener. Purchase, query and consume throw IllegalStateException unless setup is done and the
 * helper has not been disposed. launchPurchaseFlow keeps its request code and listener until
 * handleActivityResult answers them. The query and consume threads use a copy of mService taken
 * when they start, and results they post are dropped after dispose.
 */
package com.velsavik.sdk.pay.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing v3 over the store's IInAppBillingService: Google Play by default, another store
 * speaking the same interface (Cafe Bazaar) through the second constructor.
 * The public key is not used: purchases are verified by the server, not here.
 * Setup and the purchase flow run on the calling (main) thread; inventory queries and consumes run
 * on a background thread and report on the main looper. One async operation at a time.
 */
public class IabHelper {
    /**
     * 0 means success; getResponseCodeFromBundle also returns it when a bundle has no code.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Helper-side codes are negative, so they never collide with store responses, which
     * getResponseDesc treats as 0 and above.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;
    private static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Indexed directly by store response codes 0 to 8.
     */
    private static final String[] IAB_DESC = {"OK", "User Canceled", "Unknown", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};
    private static final String[] IABHELPER_DESC = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed", "Send intent failed",
            "User cancelled", "Unknown purchase response", "Missing token", "Unknown error",
            "Subscriptions not available", "Invalid consumption attempt"};

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Set by the store while more owned items remain; queryPurchases keeps asking until it is
     * empty.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Used to bind the service and to supply the package name in every service call.
     */
    private final Context mContext;
    private final String mBindAction;
    private final String mBindPackage;
    /**
     * Posts results from the query and consume threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";

    /**
     * Non-null from the bind request until unbind; startSetup uses it to tell that a binding is
     * already in progress.
     */
    private ServiceConnection mServiceConn;
    /**
     * Set when the connection arrives and cleared on disconnect or unbind.
     */
    private IInAppBillingService mService;
    private OnIabSetupFinishedListener mSetupListener;
    /**
     * True only after isBillingSupported returned OK; disconnect and dispose clear it, and later
     * operations then throw.
     */
    private boolean mSetupDone;
    private boolean mDisposed;

    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    /**
     * The pending purchase's request code and listener; handleActivityResult matches results
     * against them and clears the listener, so each purchase is answered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by the async starters when another operation holds the flag; nothing is started in
     * that case.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Google Play's billing service. */
    public IabHelper(Context ctx, String base64PublicKey) {
        this(ctx, base64PublicKey, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending");
    }

    /** Another store's billing service, bound by its action and package (Cafe Bazaar). */
    public IabHelper(Context ctx, String base64PublicKey, String bindAction, String bindPackage) {
        mContext = ctx.getApplicationContext();
        mBindAction = bindAction;
        mBindPackage = bindPackage;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service and checks that it supports v3 in-app items. Called again before
     * setup succeeded, it re-checks a bound service, or waits for the binding in progress.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // A disposed helper cannot be set up again, so a new helper is needed.
        checkNotDisposed();
        // Only the latest listener is kept: an earlier caller still waiting on a binding in
        // progress is never called.
        mSetupListener = listener;
        if (mService != null) {
            checkBillingSupported();
            return;
        }
        if (mServiceConn != null) {
            return;
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so no listener runs.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                // If asInterface returns null the binding is dropped, and checkBillingSupported
                // then reports billing unavailable.
                if (mService == null) {
                    unbind();
                }
                checkBillingSupported();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // mServiceConn is kept, so a later startSetup waits, and setup finishes in
                // onServiceConnected when the service connects again.
                mService = null;
                mSetupDone = false;
            }
        };
        Intent serviceIntent = new Intent(mBindAction);
        serviceIntent.setPackage(mBindPackage);
        // When the bind fails, the connection is dropped and the listener hears "billing
        // unavailable" right away, on this thread.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            unbind();
            checkBillingSupported();
        }
    }

    private void checkBillingSupported() {
        IabResult result;
        if (mService == null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        } else {
            try {
                // Asks for API 3 in-app support for this app's package; any non-zero response
                // fails setup with that code.
                int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                result = response == BILLING_RESPONSE_RESULT_OK
                        ? new IabResult(response, "Setup successful.")
                        : new IabResult(response, "Error checking for billing v3 support.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
            }
        }
        // The listener is cleared before it runs, so a listener that calls startSetup again
        // installs its own and it is not wiped afterwards.
        mSetupDone = result.isSuccess();
        logDebug("Setup finished: " + result);
        OnIabSetupFinishedListener listener = mSetupListener;
        mSetupListener = null;
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * A connection the system never bound is tolerated: unbindService's IllegalArgumentException
     * is logged and both fields are cleared anyway.
     */
    private void unbind() {
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logDebug("Billing service was not bound.");
            }
        }
        mServiceConn = null;
        mService = null;
    }

    /**
     * After this, startSetup, purchase, query and consume throw, handleActivityResult returns
     * false, and results already queued for the main looper are dropped by deliver.
     */
    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mSetupDone = false;
        unbind();
        mSetupListener = null;
        mPurchaseListener = null;
    }

    /**
     * Asks the store for a buy intent (extraData becomes the purchase's developerPayload) and starts
     * its purchase screen for result; the answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The flag is held while the store screen is open and is released in handleActivityResult,
        // so no query or consume can start in the meantime.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // The pending intent is read only after the response is OK.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the screen starts, because the result comes back only through
                // handleActivityResult matching this code.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On any failure the flag is released and the listener is called on this thread with a
        // null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Handles the purchase screen's result. Returns false when it is not the pending purchase's
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no purchase pending, are left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The flag is freed before the listener runs, so the listener can start a query or consume
        // at once.
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: " + resultCode + ", response: " + getResponseDesc(responseCode));
        // Success needs both RESULT_OK and response OK; RESULT_OK with another code passes that
        // store code on, and RESULT_CANCELED becomes -1005.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The signature is stored in the Purchase for the server to check.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /** Lists the owned in-app items on a background thread; the listener runs on the main looper. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Copied on the calling thread, so the worker keeps using the service bound now even if
        // unbind clears the field.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inv);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // The flag is cleared on the worker before the listener is posted, so the listener
                // can start another operation.
                flagEndAsync();
                final IabResult r = result;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        }, "IabHelper-query").start();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through owned items: each call passes the previous continuation token, null the
        // first time, and the loop ends when the store returns no token or an empty one.
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(owned);
            // A failing page returns at once; items from earlier pages stay in inv even though the
            // result is a failure.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response while refreshing inventory.");
            }
            // Pairs data and signatures by index; when the lists differ in length, the longer
            // list's extra entries are skipped, so 3 data entries and 2 signatures add 2
            // purchases.
            for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes a purchase on a background thread; the listener runs on the main looper. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        consumeAsync(Collections.singletonList(purchase), listener);
    }

    /**
     * Consumes the purchases one after another in one async operation; the listener runs on the
     * main looper for each of them.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each purchase is consumed and reported on its own; a failure is reported and the
                // loop moves on to the next purchase.
                for (final Purchase purchase : purchases) {
                    IabResult result;
                    try {
                        result = consume(service, purchase);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                    final IabResult r = result;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, r);
                        }
                    });
                }
                // The flag covers the whole list, not each item.
                flagEndAsync();
            }
        }, "IabHelper-consume").start();
    }

    private IabResult consume(IInAppBillingService service, Purchase purchase) throws RemoteException {
        // Only in-app items can be consumed; any other type returns -1010 without calling the
        // store.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // A purchase without a token gives -1007 and makes no store call.
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        return response == BILLING_RESPONSE_RESULT_OK
                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                : new IabResult(response, "Error consuming sku " + purchase.getSku());
    }

    static String getResponseDesc(int code) {
        if (code >= 0 && code < IAB_DESC.length) {
            return code + ":" + IAB_DESC[code];
        }
        // Helper codes map by distance from -1001: -1005 gives index 4, "User cancelled", and
        // -1010 gives index 9; anything outside both tables prints as Unknown.
        int i = IABHELPER_REMOTE_EXCEPTION - code;
        if (i >= 0 && i < IABHELPER_DESC.length) {
            return code + ":" + IABHELPER_DESC[i];
        }
        return code + ":Unknown";
    }

    /** A missing response code means OK, as the billing service leaves it out then. */
    private int getResponseCodeFromBundle(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // A Number of any type, Integer or Long, is accepted; any other type gives -1002.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Checks mDisposed when the post runs, not when it was made, so query and consume listeners
     * never fire after dispose.
     */
    private void deliver(final Runnable callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    callback.run();
                }
            }
        });
    }

    /**
     * synchronized because the flag is set on the caller's thread and cleared on worker threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            // The message names both operations, for example "consume" blocked by "refresh
            // inventory".
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void checkNotDisposed() {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    /**
     * Logs and then throws, so callers get an IllegalStateException rather than a listener result.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Debug output appears only after enableDebugLogging turned it on; logError always writes.
     */
    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    private void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}

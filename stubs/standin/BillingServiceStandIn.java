/*
 * Stand-in for Google Play's / Cafe Bazaar's in-app billing service (IInAppBillingService v3), the
 * store app's service that IabHelper binds: one instance per store (forGooglePlay, forBazaar).
 * The host registers it for the store's bind intent (bindIntent(), componentName()).
 * It answers unpaid: getBuyIntent gives a purchase screen PendingIntent, and the result that screen
 * gives back (purchaseResult(), purchaseResultCode()) is "user canceled" unless a test has called
 * setNextPurchaseGoesThrough(true). Owned purchases stay here (getPurchases) until consumed.
 */
package standin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final String bindAction;
    private final String storePackage;
    /** Owned purchases by purchase token. */
    private final Map<String, Owned> owned = new LinkedHashMap<>();
    /** The buy request waiting for its screen's result: packageName, sku, developerPayload. */
    private String[] buyRequest;
    private boolean nextPurchaseGoesThrough;
    private int resultCode = Activity.RESULT_CANCELED;
    private int orders;

    private static class Owned {
        String packageName;
        String sku;
        String data;
        String signature;
        String token;
    }

    public static BillingServiceStandIn forGooglePlay(Context context) {
        return new BillingServiceStandIn(context, "com.android.vending.billing.InAppBillingService.BIND", "com.android.vending");
    }

    public static BillingServiceStandIn forBazaar(Context context) {
        return new BillingServiceStandIn(context, "ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
    }

    public BillingServiceStandIn(Context context, String bindAction, String storePackage) {
        this.context = context.getApplicationContext();
        this.bindAction = bindAction;
        this.storePackage = storePackage;
    }

    /** The intent the app binds the store's billing service with. */
    public Intent bindIntent() {
        return new Intent(bindAction).setPackage(storePackage);
    }

    public ComponentName componentName() {
        return new ComponentName(storePackage, bindAction.substring(0, bindAction.lastIndexOf(".BIND")));
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle bundle = new Bundle();
        for (Owned p : owned.values()) {
            if (p.packageName.equals(packageName) && p.sku.equals(sku)) {
                bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        buyRequest = new String[]{packageName, sku, developerPayload};
        Intent screen = new Intent(storePackage + ".BUY").setPackage(storePackage)
                .putExtra("packageName", packageName).putExtra("sku", sku)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only inapp items are listed. The store also lists owned subscriptions for subs and pages
        // long lists with INAPP_CONTINUATION_TOKEN, which this never sets.
        if ("inapp".equals(type)) {
            for (Owned p : owned.values()) {
                if (p.packageName.equals(packageName)) {
                    skus.add(p.sku);
                    data.add(p.data);
                    signatures.add(p.signature);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Owned p = owned.get(purchaseToken);
        if (p == null || !p.packageName.equals(packageName)) {
            return ITEM_NOT_OWNED;
        }
        owned.remove(purchaseToken);
        return OK;
    }

    /** Tests only: the next purchase screen result pays (once). */
    public synchronized void setNextPurchaseGoesThrough(boolean goesThrough) {
        nextPurchaseGoesThrough = goesThrough;
    }

    /**
     * The data Intent the purchase screen gives back for the last buy request: RESPONSE_CODE 1
     * (user canceled), or, when the purchase goes through, RESPONSE_CODE 0 with the purchase data
     * and its signature (the purchase is then owned). See purchaseResultCode().
     */
    public synchronized Intent purchaseResult() {
        Intent result = new Intent();
        if (buyRequest != null && nextPurchaseGoesThrough) {
            Owned p = own(buyRequest[0], buyRequest[1], buyRequest[2]);
            result.putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", p.data)
                    .putExtra("INAPP_DATA_SIGNATURE", p.signature);
            resultCode = Activity.RESULT_OK;
            nextPurchaseGoesThrough = false;
        } else {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        buyRequest = null;
        return result;
    }

    /** The activity result code that goes with the last purchaseResult(). */
    public synchronized int purchaseResultCode() {
        return resultCode;
    }

    /**
     * Tests only: an item the app owns without buying it here (pre-registration or promotion
     * reward, developerPayload usually null). Returns its purchase token.
     */
    public synchronized String addOwnedPurchase(String sku, String developerPayload) {
        return own(context.getPackageName(), sku, developerPayload).token;
    }

    private Owned own(String packageName, String sku, String developerPayload) {
        long time = System.currentTimeMillis();
        String orderId = "SI." + time + "." + (++orders);
        String token = Base64.encodeToString(sha256(packageName + "|" + sku + "|" + orderId),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Owned p = new Owned();
        p.packageName = packageName;
        p.sku = sku;
        p.token = token;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", time);
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            p.data = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A store signature is SHA1withRSA over the data with the app's key pair. This is only a
        // Base64 SHA-256 digest, so a check with the app's public key fails.
        p.signature = Base64.encodeToString(sha256(p.data), Base64.NO_WRAP);
        owned.put(token, p);
        return p;
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

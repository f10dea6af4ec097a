/*
 * Keeps billing state in one private SharedPreferences file. Pending purchases live in a JSON
 * object keyed by purchase token and saved as a single string. Each order's amount and currency
 * are saved as strings under the Play order id plus a suffix. GooglePayHelper adds a purchase
 * before consuming and verifying it and removes it after the server accepts it, so the store holds
 * what is still unconfirmed. Purchase methods rewrite the whole JSON string with a synchronous
 * commit; amount and currency entries use apply.
 */
package com.velsavik.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.pay.util.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaySP {

    private static final String DATA_SAVE_NAME = "goat_google_billing_data";
    private static final String PURCHASE_KEY = "goat_google_orders_purchase";

    /**
     * Returns true only when the token was absent and the commit succeeded. An existing token
     * leaves its stored entry unchanged and returns false, as do a null context and stored text
     * that is not valid JSON.
     */
    static boolean savePurchase(Context context, Purchase purchase) {
        if (null == context) return false;
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String dataStr = sp.getString(PURCHASE_KEY, null);
        try {
            JSONObject purchaseObj;
            if (null == dataStr) {
                purchaseObj = new JSONObject();
            } else {
                purchaseObj = new JSONObject(dataStr);
            }
            if (!purchaseObj.has(purchase.getToken())) {
                purchaseObj.put(purchase.getToken(), purchase.toJson());
                return sp.edit().putString(PURCHASE_KEY, purchaseObj.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    static void removePurchase(Context context, Purchase purchase) {
        if (null == context) return;
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String dataStr = sp.getString(PURCHASE_KEY, null);
        // Nothing stored means there is nothing to remove.
        if (null == dataStr) return;
        try {
            JSONObject purchaseObj = new JSONObject(dataStr);
            if (purchaseObj.has(purchase.getToken())) {
                purchaseObj.remove(purchase.getToken());
                sp.edit().putString(PURCHASE_KEY, purchaseObj.toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only for a null context. A missing or empty store gives an empty list, and a
     * parse failure partway returns the purchases read so far.
     */
    static List<Purchase> getAllPurchases(Context context) {
        if (null == context) return null;
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        String dataStr = sp.getString(PURCHASE_KEY, null);
        List<Purchase> list = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(dataStr)) return list;
            JSONObject purchaseObj = new JSONObject(dataStr);
            Iterator iterator = purchaseObj.keys();
            while (iterator.hasNext()) {
                list.add(new Purchase().initWithJson(purchaseObj.getJSONObject(iterator.next().toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch ( Error e) {
            e.printStackTrace();
        }
        return list;
    }
    //---------------------AMOUNT-----------------------------------------
    private  static final String AMOUNT_KEY = "-Amount";

    /**
     * The amount is stored as String.valueOf of the entity's amount and read back by
     * getPayEntityAmount with Double.parseDouble.
     */
    public static void savePayEntity(Context context, Purchase purchase, GoatPayEntity goatPayParams) {
        context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE).edit()
                .putString(purchase.getOrderId() + AMOUNT_KEY, String.valueOf(goatPayParams.getAmount()))
                .putString(purchase.getOrderId() + CURRENCY_KEY, goatPayParams.getCurrency()).apply();
    }


    /**
     * A missing or unparsable amount gives 0 rather than an error, so an order with no saved entry
     * tracks revenue 0.
     */
    public static double getPayEntityAmount(Context context, Purchase purchase) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        double amount = 0;
        try {
            amount = Double.parseDouble(sp.getString(purchase.getOrderId() + AMOUNT_KEY, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    public static void removePayEntity(Context context, Purchase purchase) {
        context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE).edit()
                .remove(purchase.getOrderId() + AMOUNT_KEY)
                .remove(purchase.getOrderId() + CURRENCY_KEY).apply();
    }
    //---------------------END--AMOUNT-----------------------------------------

    //---------------------CURRENCY------------------------------------------
    private static final String CURRENCY_KEY = "-Currency";

    /**
     * A missing currency gives an empty string.
     */
    public static String getPayEntityCurrency(Context context, Purchase purchase) {
        SharedPreferences sp = context.getSharedPreferences(DATA_SAVE_NAME, Context.MODE_PRIVATE);
        return sp.getString(purchase.getOrderId() + CURRENCY_KEY, "");
    }
    //---------------------END--CURRENCY------------------------------------------
}

/*
 * Holds one purchase parsed from the billing service's purchase data JSON together with its
 * signature. toJson keeps only the item type, the raw JSON and the signature, and initWithJson
 * parses that raw JSON again, so order id, sku, payload and token are always derived from
 * originalJson and never stored on their own.
 */
package com.velsavik.sdk.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the purchase data JSON the billing service returned and its signature.
 * toJson/initWithJson keep it in preferences (GooglePaySP) and rebuild it from there.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    public Purchase() {
    }

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        init(itemType, jsonPurchaseInfo, signature);
    }

    /** Rebuilds a purchase kept with {@link #toJson()}. */
    public Purchase initWithJson(JSONObject json) throws JSONException {
        // itemType and originalJson must be present or this throws, while a missing signature
        // becomes "" instead of failing.
        init(json.getString("itemType"), json.getString("originalJson"), json.optString("signature"));
        return this;
    }

    private void init(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Parsing comes before any assignment, so malformed purchase data throws and leaves every
        // field as it was.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString gives "" for any absent key, so these fields are never null after init.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Uses "token" when present and falls back to "purchaseToken", e.g. data with only
        // purchaseToken "abc" gives token "abc"; with neither key the token is "".
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("itemType", mItemType);
        json.put("originalJson", mOriginalJson);
        json.put("signature", mSignature);
        return json;
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}

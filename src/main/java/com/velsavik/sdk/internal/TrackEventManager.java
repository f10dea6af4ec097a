/*
 * Sends SDK analytics events to Adjust, Firebase Analytics and Facebook, and logs Google Play
 * purchases to the server when the payment log switch is on. It is a lazily created singleton.
 * init must run first so that each helper is set up before events are sent. Generic events carry a
 * channel list that selects their targets, while registration, revenue and open-payment events go
 * to fixed sets of targets.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.facebook.FacebookEventHelper;
import com.velsavik.sdk.google.FirebaseAnalyticsHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.pay.util.Purchase;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class TrackEventManager {

    private volatile static TrackEventManager instance;

    /**
     * Double-checked locking on the volatile field makes concurrent first calls share one
     * instance.
     */
    public static TrackEventManager getInstance() {
        if (instance == null) {
            synchronized (TrackEventManager.class) {
                if (instance == null) {
                    instance = new TrackEventManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        GoatAdjustHelper.instance().init(context,VelsaVikConfig.getInstance().isDebug());
        FirebaseAnalyticsHelper.instance().init(context);
        FacebookEventHelper.instance().init(context);

        // In debug builds the bundled goat_games_ad_configs.json asset is written to the error log
        // for inspection.
        if (VelsaVikConfig.getInstance().isDebug()) {
            String configJsonString = AssetsUtils.parseFileFromAssets(context, "goat_games_ad_configs.json");
            LogUtils.e(configJsonString);
        }
    }

    /**
     * 注册打点
     * @param context
     */
    public void trackEventRegistration(Context context){
        // A missing flag defaults to true, so Facebook's registration event fires once until app
        // data is cleared, while the Adjust event below fires on every call.
        if (SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean(SharedPrefsKey.GOAT_USER_FIRST_REGISTRATION,true)){
            FacebookEventHelper.instance().logEventCompletedRegisteration();
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean(SharedPrefsKey.GOAT_USER_FIRST_REGISTRATION,false);
        }

          //登录注册打点
        GoatAdjustHelper.instance().adjustEventTracking(context, "adjustguest_reg");

    }


    public void trackEvent(Activity activity, final GoatTrackingEventEntity eventEntity){
        if (eventEntity == null){
            return;
        }

        if (TextUtils.isEmpty(eventEntity.getEventName())){
            return;
        }

        // Role info is saved before routing, so it is stored whichever channels are chosen.
        GoatDataHelper.instance().saveRoleInfo(eventEntity);

        // A null or empty channel list sends the event to Adjust alone.
        if (eventEntity.getEventChannel() == null || eventEntity.getEventChannel().length <= 0){
            GoatAdjustHelper.instance().adjustEventTracking(activity,eventEntity.getEventName(),eventEntity.getBundle());
            return;
        } else {
            // Matching is exact and case-sensitive. For example, {"FIREBASE","FACEBOOK"} reaches
            // Firebase and Facebook but not Adjust, and "ALL" reaches all three. A GOAT entry is
            // only logged.
            if (Arrays.asList(eventEntity.getEventChannel()).contains("GOAT") || Arrays.asList(eventEntity.getEventChannel()).contains("ALL")){
                LogUtils.i("EVENT_CHANNEL: GOAT");
            }
            if (Arrays.asList(eventEntity.getEventChannel()).contains("ADJUST") || Arrays.asList(eventEntity.getEventChannel()).contains("ALL")){
                LogUtils.i("EVENT_CHANNEL: ADJUST");
                GoatAdjustHelper.instance().adjustEventTracking(activity,eventEntity.getEventName(),eventEntity.getBundle());
            }
            if (Arrays.asList(eventEntity.getEventChannel()).contains("FIREBASE") || Arrays.asList(eventEntity.getEventChannel()).contains("ALL")){
                LogUtils.i("EVENT_CHANNEL: FIREBASE");
                FirebaseAnalyticsHelper.instance().trackEvent(activity,eventEntity);
            }
            if (Arrays.asList(eventEntity.getEventChannel()).contains("FACEBOOK") || Arrays.asList(eventEntity.getEventChannel()).contains("ALL")){
                LogUtils.i("EVENT_CHANNEL: FACEBOOK");
                FacebookEventHelper.instance().logEvent(activity,eventEntity);
            }
        }

    }

    /**
     * 金额打点
     * @param price
     * @param currency
     */
    public void trackRevenueEvent(Context context, Double price, String currency){
        // When the currency is empty, nothing is reported to any of the three targets.
        if (TextUtils.isEmpty(currency)){
            return;
        }

        GoatAdjustHelper.instance().adjustRevenueTracking(context,price, currency);
        FacebookEventHelper.instance().logEventPurchase(price, currency);
        FirebaseAnalyticsHelper.instance().trackEventPurchase(context,price, currency);
    }

    /**
     * 金额打点
     * @param price
     * @param currency
     */
    public void trackRevenueEventWithLog(Context context, Double price, String currency, Purchase purchase){
        trackRevenueEvent(context, price, currency);

        //log
        if (GoatDataHelper.instance().getPaymentLogSwitch()){
            HashMap<String, String> params = new HashMap<>();
            // The developer payload is sent as the order id.
            params.put("order_id", purchase.getDeveloperPayload());
            params.put("game_id", VelsaVikConfig.getInstance().getGameId());
            params.put("user_id", GoatDataHelper.instance().getUserId());
            params.put("sku_id", purchase.getSku());
            params.put("os_name", "android");
            params.put("signature", purchase.getSignature());
            params.put("receipt_data", purchase.getOriginalJson());
            params.put("app_id", AppUtils.getPackageName(context));

            HttpManager.paymentLog(params, new InnerCallback() {
                @Override
                public void onResponse(int function, JSONObject msg) {
                    // A missing errCode reads as -1, so only an explicit 0 is logged as success.
                    // Other codes are ignored, and nothing is retried.
                    int errCode = msg.optInt("errCode", -1);

                    if (errCode == 0){
                        LogUtils.i("request paymentlog success");
                    }
                }

                @Override
                public void onError(int function, String error) {
                    LogUtils.i("request paymentlog error:" + error);

                }
            });
        }
    }



    /**
     * 点击充值按钮打点
     * @param Content_type
     * @param Content_id
     */
    public void trackOpenRevenueEvent(Context context, String Content_type, String Content_id){

        // Both content values are required; if either is empty, all three reports are skipped.
        if (TextUtils.isEmpty(Content_type) || TextUtils.isEmpty(Content_id)){
            return;
        }

        /**Adjust open payments*/
        GoatAdjustHelper.instance().adjustEventTracking(context, "sdk_open_payment");
        /**Facebook add to cart*/
        FacebookEventHelper.instance().logEventAddToCart(Content_type, Content_id);
        // Firebase receives the same event name as Adjust.
        FirebaseAnalyticsHelper.instance().trackEvent(context, "sdk_open_payment");

    }
}

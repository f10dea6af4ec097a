/*
 * Sends app events to Facebook through a single shared AppEventsLogger. init creates that logger
 * and turns on automatic event logging. init must run before any logging method, because they all
 * call the logger directly. logEvent turns the SDK's own event names into Facebook event names. It
 * reads the "facebook" section of the ad config asset on each call, and it drops any name that has
 * no mapping. logEventPurchase records revenue as a BigDecimal amount with a currency code.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FacebookEventHelper {


    static class Holder {
        private static final FacebookEventHelper instance = new FacebookEventHelper();
    }

    public static FacebookEventHelper instance() {
        return FacebookEventHelper.Holder.instance;
    }

    private AppEventsLogger logger;

    public void init(Context applicationContext) {
        logger = AppEventsLogger.newLogger(applicationContext);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
    }

    public void logEventCompletedRegisteration() { logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION); }
    public void logEventAddToCart(String purchaseValue, String currency) { logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART); }
    public void logEventLevel() { }

    /**
     * The lookup ignores case: an entity named "Purchase" is looked up as "purchase", and the
     * mapped value is what gets logged.
     */
    public void logEvent(Activity activity, GoatTrackingEventEntity entity) {
        if(entity == null)
            return;
        // The asset is parsed again on every call; nothing is cached here.
        Map<String, String> map = parseJsonToMap(activity);
        String name = entity.getEventName();
        LogUtils.i("json eventValue" + map.toString());
        if(name != null && map.containsKey(name.toLowerCase(Locale.ENGLISH))){
            LogUtils.i("json eventValue" + map.get(name.toLowerCase(Locale.ENGLISH)));
            logger.logEvent(map.get(name.toLowerCase(Locale.ENGLISH)));
        }

    }

    private Map<String, String> parseJsonToMap(Context activity) {
        return AssetsUtils.parseJsonToMap(activity, "facebook", "goat_games_ad_configs.json");
    }


    public void logEventPurchase(Double purchaseValue, String currency) {
        // A null or empty currency falls back to "USD" before Currency.getInstance, which needs a
        // valid ISO 4217 code.
        if(TextUtils.isEmpty(currency))
            currency = "USD";
        logger.logPurchase(new BigDecimal(purchaseValue), Currency.getInstance(currency));
    }


}

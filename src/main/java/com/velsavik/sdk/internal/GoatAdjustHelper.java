/*
 * Wraps the Adjust SDK for the game SDK. init reads string resources (app token, a five-part app
 * secret, an optional default tracker) into an AdjustConfig, registers logging listeners, adds
 * session callback parameters and then starts Adjust. The tracking methods look up a lowercase
 * event name in a name-to-token map parsed from a JSON asset, then build an AdjustEvent with
 * partner parameters or revenue and send it. The name-based event methods and the first-purchase
 * method share a static cached copy of that map, while the other revenue methods parse the asset
 * again on every call.
 */
package com.velsavik.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.Locale;
import java.util.Map;

public class GoatAdjustHelper {
    private static final String EVENT_REVENUE                             = "revenue";
    private static final String EVENT_FIRST_REVENUE                       = "first_purchase";
    static final String         EVENT_GUEST_REGISTER                      = "adjustguest_reg";
    /**
     * Cache of event name to Adjust event token. It is filled lazily by the methods that check it
     * and is parsed again whenever it is null or empty.
     */
    private static Map<String, String> map;

    /**
     * Holder is loaded on the first call, so the single instance is created only when it is first
     * needed.
     */
    public static GoatAdjustHelper instance() {
        return GoatAdjustHelper.Holder.instance;
    }

    private static class Holder {
        private static final GoatAdjustHelper instance = new GoatAdjustHelper();
    }

    public void addSessionParameterUserId() {
        // init calls this before Adjust.onCreate, so the user id known at that moment is attached
        // to session callbacks.
        Adjust.addSessionCallbackParameter("goat_user_id", GoatDataHelper.instance().getUserId());
    }

    public void init(Context context, boolean isSandbox) {
        String appToken = ResUtils.getStringValue(context, "goat_games_adjust_app_token");
        // With no app token, init returns before Adjust.onCreate, so Adjust is never started and
        // none of the session parameters are added.
        if (TextUtils.isEmpty(appToken)) {
            LogUtils.e("Adjust init is failure because app token is null");
            return;
        }
        String env = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, env);
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.i("Adjust", "AdjustEventSuccess: " + adjustEventSuccess.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.i("Adjust", "AdjustEventFailure: " + adjustEventFailure.toString());
            }
        });
        String[] signs = ResUtils.getStringArrayValue(context, "goat_games_adjust_app_secret");
        // The secret needs at least five entries, each parsed as a long. Fewer entries or a
        // non-numeric entry only logs an error, and init carries on without a secret.
        if (signs == null || signs.length < 5) {
            LogUtils.e("Adjust setAppSecret is failure");
        } else {
            try {
                config.setAppSecret(Long.parseLong(signs[0]), Long.parseLong(signs[1]), Long.parseLong(signs[2]), Long.parseLong(signs[3]), Long.parseLong(signs[4]));
            } catch (Exception e) {
                LogUtils.e("Adjust setAppSecret is failure");
            }
        }
        String platform = VelsaVikConfig.getInstance().getPlatform();
        // A default tracker is applied only on the "VelsaVik" platform and only when the
        // pre_install_tracker resource is non-empty. The value actually set comes from the JSON
        // map, not from that resource.
        if ("VelsaVik".equalsIgnoreCase(platform)) {
            String pre_install_tracker = ResUtils.getStringValue(context, "pre_install_tracker");
            if (!TextUtils.isEmpty(pre_install_tracker)) {
                // This local map shadows the static cache, so parsing the asset here does not fill
                // the cache.
                Map<String, String> map = parseJsonToMap(context);
                LogUtils.i("Adjust pre_install_tracker " + pre_install_tracker);
                config.setDefaultTracker(map.get("pre_install_tracker"));
            }
        }
        String uuid = GoatDataHelper.instance().getUUID();
        Adjust.addSessionCallbackParameter("goat_device_id", uuid);
        Adjust.addSessionCallbackParameter("goat_platform", platform);
        addSessionParameterUserId();
        // onCreate comes last, so the listeners, secret, default tracker and session parameters
        // are all in place when Adjust starts.
        Adjust.onCreate(config);
    }

    /**
     * 解析adjust配置文件
     *
     * @param context
     */
    private Map<String, String> parseJsonToMap(Context context) {
        // Delegates to AssetsUtils with the key adjust and the asset file name. Every tracking
        // path gets its tokens from here.
        return AssetsUtils.parseJsonToMap(context, "adjust", "goat_games_ad_configs.json");
    }

    public void adjustEventTracking(Context context, String eventName) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(context);
        }
        // Lowercasing with Locale.ENGLISH makes the lookup independent of the device locale. For
        // example, "Level_Up" looks up "level_up", so keys in the asset must be lowercase. A null
        // eventName throws here.
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            adjustEventTracking(map.get(eventName.toLowerCase(Locale.ENGLISH)), null);
        } else {
            LogUtils.e("eventName not find : " + eventName);
        }
    }

    /**
     * Same lookup as the two-argument overload, but the bundle entries are forwarded as partner
     * parameters.
     */
    public void adjustEventTracking(Context context, String eventName, Bundle ext) {
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(context);
        }
        if (map.containsKey(eventName.toLowerCase(Locale.ENGLISH))) {
            adjustEventTracking(map.get(eventName.toLowerCase(Locale.ENGLISH)), ext);
        } else {
            LogUtils.e("eventName not find : " + eventName);
        }
    }

    /**
     * 调用 AdjustEvent
     *
     * @param eventToken adjust token
     */
    private void adjustEventTracking(String eventToken, Bundle ext) {
        // An empty or null token only logs, and no event is sent.
        if (TextUtils.isEmpty(eventToken)) {
            LogUtils.e("Missing Event Token");
            return;
        }
        LogUtils.i("adjust eventToken: " + eventToken);
        AdjustEvent event = new AdjustEvent(eventToken);
        if (ext != null) {
            for (String key : ext.keySet()) {
                // Each value is turned into text by concatenation. An Integer 5 becomes "5", and a
                // null value becomes "null".
                event.addPartnerParameter(key, ext.get(key) + "");
                LogUtils.d("adjustEventTracking Bundle key: " + key + "value: " + ext.get(key));
            }
        }
        Adjust.trackEvent(event);
    }

    /**
     * 上报收入
     **/
    void adjustRevenueTracking(Context context, Double price, String currency) {
        // A local map is parsed on every call, so this path neither reads nor fills the static
        // cache.
        Map<String, String> map = parseJsonToMap(context);
        LogUtils.i("adjustRevenueTracking: " + map.get(EVENT_REVENUE));
        if (map.containsKey(EVENT_REVENUE.toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTracking(map.get(EVENT_REVENUE.toLowerCase(Locale.ENGLISH)), price, currency);
        }
    }

    /**
     * revenue
     *
     * @param price    商品价格
     * @param currency 商品货币单位，为空时使用 USD
     */
    private void adjustRevenueTracking(String eventToken, Double price, String currency) {
        if (TextUtils.isEmpty(eventToken)) {
            LogUtils.e("Adjust Missing Event Token");
        }
        LogUtils.d("eventToken:" + eventToken);
        // A null or empty currency falls back to USD. For example, price 4.99 with currency "" is
        // sent as 4.99 USD.
        String eventCurrency = TextUtils.isEmpty(currency) ? "USD" : currency;
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(price, eventCurrency);
            Adjust.trackEvent(event);
        } catch (NumberFormatException numberFormatException) {
            LogUtils.e("Price字符串传入错误，不是一个浮点数");
        }
    }

    /**
     * 上报首冲
     **/
    public void adjustFirstRevenueTracking(Context context, Double price, String currency) {
        // Unlike adjustRevenueTracking, this path reuses the static cache.
        if (map == null || map.size() < 1) {
            map = parseJsonToMap(context);
        }
        LogUtils.i("adjustRevenueTracking: " + map.get(EVENT_FIRST_REVENUE));
        if (map.containsKey(EVENT_FIRST_REVENUE.toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTracking(map.get(EVENT_FIRST_REVENUE.toLowerCase(Locale.ENGLISH)), price, currency);
        }
    }

    public void adjustRevenueTrackingYL(Context context, GoatPayEntity payEntity, String orderNo, boolean isFirst) {
        // Like adjustRevenueTracking, this parses the asset again instead of using the cache.
        Map<String, String> map = parseJsonToMap(context);
        LogUtils.i("adjustRevenueTracking: " + map.get("purchase_success"));
        if (map.containsKey("purchase_success".toLowerCase(Locale.ENGLISH))) {
            adjustRevenueTrackingYL(map.get("purchase_success".toLowerCase(Locale.ENGLISH)), payEntity, orderNo, isFirst);
        }
    }

    private void adjustRevenueTrackingYL(String eventToken, GoatPayEntity payEntity, String orderNo, boolean isFirst) {
        if (TextUtils.isEmpty(eventToken) || TextUtils.isEmpty(orderNo)) {
            LogUtils.e("Adjust Missing Event Token or purchase token");
        }
        // A null entity returns before any event is built, because its amount, currency and SKU
        // supply the revenue fields.
        if (payEntity == null) {
            LogUtils.e("payEntity is empty");
            return;
        }
        LogUtils.d("eventToken:" + eventToken);
        try {
            AdjustEvent event = new AdjustEvent(eventToken);
            event.setRevenue(payEntity.getAmount(), payEntity.getCurrency());
            // These fixed partner parameters tag every purchase event the same way, and only the
            // SKU, first-purchase flag and order number vary per call.
            event.addPartnerParameter("page_name", "shop");
            event.addPartnerParameter("item_type", "shop");
            event.addPartnerParameter("activity_type", "shop");
            event.addPartnerParameter("general_type", "monetize");
            event.addPartnerParameter("general_name", "purchase");


            event.addPartnerParameter("sku_name", payEntity.getSkuId());
            // String.valueOf gives "true" or "false", and orderNo is sent under the key detail.
            event.addPartnerParameter("is_first", String.valueOf(isFirst));
            event.addPartnerParameter("detail", orderNo);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            LogUtils.e("adjustRevenueTrackingYL is failure");
        }
    }


    public void initPushToken(Context context, String registration_id) {
        try {
            // The token is forwarded only while Adjust reports itself enabled. The overload
            // without a context is used when context is null, and exceptions are logged rather
            // than thrown.
            if (Adjust.isEnabled()) {
                if (context == null) {
                    Adjust.setPushToken(registration_id);
                } else {
                    Adjust.setPushToken(registration_id, context);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }
}

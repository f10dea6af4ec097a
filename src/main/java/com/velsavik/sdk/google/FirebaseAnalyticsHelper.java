/*
 * Sends analytics events to Firebase Analytics under names taken from the "firebase" section of
 * the ad config asset. init must run before tracking, because every method calls
 * mFirebaseAnalytics directly. All overloads that take a context or activity lower-case the event
 * name and look it up in the shared map. Events with no entry are silently dropped. The overload
 * that takes only a name and a bundle skips the mapping and logs the raw name.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.utils.AssetsUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.Map;

public class FirebaseAnalyticsHelper {

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Static and loaded lazily; it is parsed again whenever it is null or empty, so an empty
	 * config is re-read on each call.
	 */
	private static Map<String, String> map;


	private static class Holder {
		private static final FirebaseAnalyticsHelper instance = new FirebaseAnalyticsHelper();
	}

	public static FirebaseAnalyticsHelper instance() {
		return FirebaseAnalyticsHelper.Holder.instance;
	}

	public void init(Context applicationContext) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
	}

	/**
	 * Amount is sent as both VALUE and PRICE; an empty currency becomes "USD". The event goes
	 * through the "revenue" mapping, so nothing is logged unless the config maps "revenue".
	 */
	public void trackEventPurchase(Context context, double accAmount,String currency) {
		// 购买事件跟踪
		Bundle bundle = new Bundle();
		if(TextUtils.isEmpty(currency))
			currency = "USD";
		bundle.putDouble(FirebaseAnalytics.Param.VALUE, accAmount);
		bundle.putDouble(FirebaseAnalytics.Param.PRICE, accAmount);
		bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
	    trackEvent(context, "revenue", bundle);
	}

	public void trackEvent(Context context, String eventName) {
		if(map == null || map.size() < 1)
			map = parseJsonToMap(context);

		// Lookup is case-insensitive on the SDK side: "LevelUp" finds the "levelup" key, and its
		// value is the Firebase event name.
		if(map.containsKey(eventName.toLowerCase(Locale.ENGLISH))){
			LogUtils.i("json eventValue" + map.get(eventName.toLowerCase(Locale.ENGLISH)));
			mFirebaseAnalytics.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)), null);
		}
	}
	public void trackEvent(Context context, String eventName, Bundle bundle) {
		if(map == null || map.size() < 1)
			map = parseJsonToMap(context);

		if(map.containsKey(eventName.toLowerCase(Locale.ENGLISH))){
			LogUtils.i("FirebaseAnalytics eventValue: " + map.get(eventName.toLowerCase(Locale.ENGLISH)));
			mFirebaseAnalytics.logEvent(map.get(eventName.toLowerCase(Locale.ENGLISH)), bundle);
		}
	}

	/**
	 * Logs exactly the name given, with no config lookup; use it for names that are already
	 * Firebase event names.
	 */
	public void trackEvent(String eventName, Bundle bundle) {
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	public void trackEvent(Activity activity, GoatTrackingEventEntity entity) {
		if(entity == null)
			return;
		Bundle bundle ;
		// The entity's own bundle is sent as is; when it has none, an empty bundle is sent.
		if(entity.getBundle() != null){
			bundle = entity.getBundle();
		}else{
			bundle = new Bundle();
		}
		if(map == null || map.size() < 1)
			map = parseJsonToMap(activity);
		String name = entity.getEventName();
		LogUtils.i("eventName", name + " \\bundle" + bundle.toString() );

		if(map.containsKey(name.toLowerCase(Locale.ENGLISH))){
			LogUtils.i("FirebaseAnalytics eventValue: " + map.get(name.toLowerCase(Locale.ENGLISH)));
			mFirebaseAnalytics.logEvent(map.get(name.toLowerCase(Locale.ENGLISH)), bundle);
		}

	}
	private Map<String, String> parseJsonToMap(Context applicationContext) {
		return AssetsUtils.parseJsonToMap(applicationContext, "firebase", "goat_games_ad_configs.json");

	}


}

/*
 * Checks that SDK tracking sends each event to Adjust, Firebase Analytics or Facebook app events
 * according to its channels, by reading the static EVENTS lists that those three libraries'
 * classes record into. The lists are shared by all tests, so setUp clears them and the track
 * helper clears them again before each call. track builds an entity, passes it through
 * GoatPlatform.gtTrackEvent and renders the three lists as one string in Adjust, Firebase,
 * Facebook order. Revenue and open-payment tracking call TrackEventManager directly, and a login
 * drives the new-account events.
 */
package com.velsavik.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.game.platform.PlatformGoatgame;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import start.GameHost;

/** Tracking inside the SDK: channels, Adjust tokens from the asset config, revenue, Facebook events. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventManagerTest {

    @Before
    public void setUp() {
        GameHost.start();
        // Idling before the clears lets start-up work run first, so any events it tracks are
        // removed rather than counted by a test.
        GameHost.idle(200);
        Adjust.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
    }

    @Test
    public void providerStartedAdjustWithSessionParameters() {
        // Start-up has already configured Adjust for production and attached the device id and
        // platform as session callback parameters.
        assertEquals("production", Adjust.config.environment);
        assertEquals(GoatPlatform.gtDeviceId(), Adjust.SESSION_CALLBACK_PARAMETERS.get("goat_device_id"));
        assertEquals("google", Adjust.SESSION_CALLBACK_PARAMETERS.get("goat_platform"));
    }

    @Test
    public void channelsPickWhereAnEventGoes() {
        // Each channel alone selects one list, GOAT selects none of the three, and ALL selects all
        // three.
        assertEquals("[ea36eb partner={}] [] []", track("rename_role", "ADJUST"));
        assertEquals("[] [rename_role {}] []", track("rename_role", "FIREBASE"));
        assertEquals("[] [] [rename_role]", track("rename_role", "FACEBOOK"));
        assertEquals("[] [] []", track("rename_role", "GOAT"));
        assertEquals("[ea36eb partner={}] [rename_role {}] [rename_role]", track("rename_role", "ALL"));
        // With no channel set, the entity keeps its own default, which sends to Adjust only.
        assertEquals("no channel: Adjust only", "[ea36eb partner={}] [] []", track("rename_role"));
        // The upper-case name still finds the same Adjust token, and GOAT beside ADJUST adds
        // nothing.
        assertEquals("[ea36eb partner={}] [] []", track("RENAME_ROLE", "GOAT", "ADJUST"));
    }

    @Test
    public void unknownAndEmptyEventNamesSendNothing() {
        // Names absent from the config, and the empty name, send nothing even with ALL.
        assertEquals("[] [] []", track("no_such_event", "ALL"));
        assertEquals("[] [] []", track("no_such_event"));
        assertEquals("[] [] []", track("", "ALL"));
    }

    @Test
    public void revenueGoesToAllThreeAndFirstPurchaseToAdjust() {
        // Traced into the expected string: 9.99 EUR reaches all three sinks, and the null currency
        // of the direct first-revenue call is reported as USD on Adjust only. The empty-currency
        // call adds no entry anywhere, because each list holds exactly the entries from the first
        // two calls.
        TrackEventManager.getInstance().trackRevenueEvent(GameHost.activity, 9.99, "EUR");
        GoatAdjustHelper.instance().adjustFirstRevenueTracking(GameHost.activity, 4.99, null);
        TrackEventManager.getInstance().trackRevenueEvent(GameHost.activity, 1.0, "");
        assertEquals("[67362d revenue=9.99 EUR partner={}, 8bcca3 revenue=4.99 USD partner={}]"
                + " [revenue {currency=EUR, price=9.99, value=9.99}] [purchase 9.99 EUR]", events());
    }

    @Test
    public void newAccountLogsRegistrationAndOpenPaymentLogsAddToCart() {
        // A fresh login with handle 1 creates a new account, and the Lua reply for that handle
        // starts with "success|".
        PlatformGoatgame.login(1);
        assertTrue(GameHost.lua(1).startsWith("success|"));
        assertTrue(Adjust.EVENTS.contains("e95db1 partner={}"));
        // Counted, not merely checked with contains, so a doubled registration event also fails.
        assertEquals("once", 1, Collections.frequency(AppEventsLogger.EVENTS, "fb_mobile_complete_registration"));
        assertEquals(GoatDataHelper.instance().getUserId(), Adjust.SESSION_CALLBACK_PARAMETERS.get("goat_user_id"));

        AppEventsLogger.EVENTS.clear();
        Adjust.EVENTS.clear();
        // Only the first call, with a currency, produces entries; the second call, with an empty
        // currency, leaves all three lists unchanged.
        TrackEventManager.getInstance().trackOpenRevenueEvent(GameHost.activity, "4.99", "USD");
        TrackEventManager.getInstance().trackOpenRevenueEvent(GameHost.activity, "4.99", "");
        assertEquals("[007bb0 partner={}] [sdk_open_payment {}] [fb_mobile_add_to_cart]", events());
    }

    /**
     * Channels are optional varargs, so track(name) covers the entity's default routing.
     */
    private static String track(String name, String... channels) {
        Adjust.EVENTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
        GoatTrackingEventEntity entity = new GoatTrackingEventEntity();
        entity.setEventName(name);
        // setEventChannel is skipped for zero channels, so an empty array never replaces the
        // default.
        if (channels.length > 0) {
            entity.setEventChannel(channels);
        }
        GoatPlatform.gtTrackEvent(GameHost.activity, entity);
        // Idling lets any tracking that was posted to the looper finish before the lists are read.
        GameHost.idle(100);
        return events();
    }

    private static String events() {
        // Each list prints as [a, b], so an untouched sink shows as [] in its fixed position.
        return Adjust.EVENTS + " " + FirebaseAnalytics.EVENTS + " " + AppEventsLogger.EVENTS;
    }
}

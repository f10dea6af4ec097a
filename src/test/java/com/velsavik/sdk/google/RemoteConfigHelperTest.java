/*
 * Checks that RemoteConfigHelper.init logs fire_and_willpay to FirebaseAnalytics only when the
 * willpay_and remote value is true, and logs nothing for "no".
 */
package com.velsavik.sdk.google;

import static org.junit.Assert.assertEquals;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.GameHost;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {

    @Test
    public void willPayTrueLogsFireAndWillpayAndAnythingElseNothing() {
        GameHost.start();
        // EVENTS is cleared so that only events from the init calls below are compared.
        FirebaseAnalytics.EVENTS.clear();
        FirebaseRemoteConfig.SERVER_VALUES.put("willpay_and", "no");
        RemoteConfigHelper.init(GameHost.activity);
        GameHost.idle(200);
        assertEquals("[]", FirebaseAnalytics.EVENTS.toString());

        // "TRUE" in capitals still counts as true, so the comparison ignores case.
        FirebaseRemoteConfig.SERVER_VALUES.put("willpay_and", "TRUE");
        RemoteConfigHelper.init(GameHost.activity);
        GameHost.idle(200);
        assertEquals("[fire_and_willpay {}]", FirebaseAnalytics.EVENTS.toString());
    }
}

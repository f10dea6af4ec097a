/*
 * Receives the Google Play install referrer broadcast, logs the raw value, and hands the broadcast
 * to Adjust's own referrer receiver.
 */
package com.velsavik.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

public class MasterReferrerReceiver extends BroadcastReceiver {
    public MasterReferrerReceiver() {
    }

    // Install Google Play
    @Override
    public void onReceive(Context ctx, Intent intent) {
        String rawReferrer = intent.getStringExtra("referrer");
        Log.e("MasterReferrerReceiver", "rawReferrer: "+ rawReferrer );

        // Broadcasts with no referrer extra stop here and never reach Adjust.
        if (rawReferrer == null) return;

        new AdjustReferrerReceiver().onReceive(ctx, intent);
    }
}

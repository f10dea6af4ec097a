/* Stand-in for the Adjust SDK's install-referrer receiver: hands the "referrer" extra to Adjust. */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdjustReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String rawReferrer = intent.getStringExtra("referrer");
        if (rawReferrer == null)
            return;
        Adjust.setReferrer(rawReferrer, context);
    }
}

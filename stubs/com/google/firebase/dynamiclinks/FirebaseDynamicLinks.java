/* Stand-in for Firebase Dynamic Links: the link is the opening Intent's data Uri. */
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Never a null result, unlike Firebase when there is no link.
        return Task.forResult(new PendingDynamicLinkData(intent == null ? null : intent.getData()));
    }
}

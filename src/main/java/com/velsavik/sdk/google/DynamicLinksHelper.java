/*
 * Reads any Firebase Dynamic Link that launched the given activity and only logs it. Firebase
 * Dynamic Links is optional at runtime. A reflection check skips all work when the library class
 * is missing, so the app can run without that dependency.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velsavik.sdk.utils.LogUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

// 深度链接监听，目前只打印日志
public class DynamicLinksHelper {

    /**
     * Shared across calls and set again by each init, so a later failed lookup cannot reset an
     * earlier true result.
     */
    static boolean isPresent;

    public static void init(Activity activity) {

        // Class.forName throws when the class is absent, and the empty catch leaves isPresent
        // false.
        try {
            isPresent = Class.forName("com.google.firebase.dynamiclinks.FirebaseDynamicLinks") != null;
        } catch (Exception e) {
        }
        if (!isPresent) {
            LogUtils.e("FirebaseDynamicLinks class does not exist;" + "\n");
            return;
        }
        // Catches runtime errors from setting up the Firebase call, so a failure never reaches the
        // caller.
        try {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                            LogUtils.e("deepLink: onSuccess");
                            // Null data means the intent carried no dynamic link.
                            if (pendingDynamicLinkData == null)
                                return;
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            if (deepLink != null)
                                LogUtils.e("deepLink: " + deepLink.toString());
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LogUtils.e("FirebaseDynamicLinks getDynamicLink:onFailure", e);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

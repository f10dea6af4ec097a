/*
 * Uploads the Firebase messaging token for a user to two server endpoints, once per token and user
 * pair. It checks that the Firebase instance id class exists, initializes FirebaseApp with the SDK
 * context, and reads the current token. Each endpoint has its own saved marker in GoatDataHelper.
 * A marker is saved before its upload and removed if the upload fails, so a later call retries
 * only that endpoint. Any exception or error is caught, so the caller never sees a failure.
 */
package com.velsavik.sdk.google;

import android.text.TextUtils;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class FirebaseTokenUpload {

    static boolean isPresent;

    public static void uploadInstanceId(String userId) {
        try {
            // Unlike the dynamic-links check, a missing class is printed here before isPresent
            // stays false.
            isPresent = Class.forName("com.google.firebase.iid.FirebaseInstanceId") != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isPresent) {
            LogUtils.e("FirebaseInstanceId class does not exist;" + "\n");
            return;
        }
        try {
            // Firebase has to be initialized before FirebaseInstanceId.getInstance can return an
            // instance.
            FirebaseApp.initializeApp(GoatInternal.instance().getContext());
            String token = FirebaseInstanceId.getInstance().getToken();
            LogUtils.i("firebase token: " + token);

            // The marker is the token and user id joined directly, for example "abc" and "42" give
            // "abc42". A change in either one triggers a new upload.
            String newTokenNewUser = token + userId;

            // A null or empty token means nothing is uploaded and no marker is touched.
            if (!TextUtils.isEmpty(token)) {
                LogUtils.i("FbTokenWithUser: " + GoatDataHelper.instance().getFbTokenWithUser());
                // The marker is saved before the request, so a repeat call during an upload does
                // not send it again.
                if (!newTokenNewUser.equals(GoatDataHelper.instance().getFbTokenWithUser())) {
                    GoatDataHelper.instance().saveFbTokenWithUser(newTokenNewUser);
                    HttpManager.uploadFirebaseToken(token, new InnerCallback() {
                        @Override
                        public void onResponse(int code, JSONObject msg) {
                            // A response without errCode defaults to -1 and is treated as failure,
                            // which clears the marker so the next call retries.
                            if (msg.optInt("errCode", -1) != 0) {
                                GoatDataHelper.instance().removeFbTokenWithUser();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            GoatDataHelper.instance().removeFbTokenWithUser();
                        }
                    });
                }

                // The second endpoint also receives the user id and is tracked by a separate
                // marker, so one endpoint can succeed while the other is retried.
                if (!newTokenNewUser.equals(GoatDataHelper.instance().getFbTokenWithUserNew())) {
                    GoatDataHelper.instance().saveFbTokenWithUserNew(newTokenNewUser);
                    HttpManager.uploadFirebaseTokenNew(token, userId, new InnerCallback() {
                        @Override
                        public void onResponse(int code, JSONObject msg) {
                            if (msg.optInt("errCode", -1) != 0) {
                                GoatDataHelper.instance().removeFbTokenWithUserNew();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            GoatDataHelper.instance().removeFbTokenWithUserNew();
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.e("firebase token Exception: " + e.getMessage(), e);
        } catch (Error error) {

        }
    }

}

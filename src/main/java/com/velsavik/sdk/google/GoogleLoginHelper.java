/*
 * Runs Google sign-in for an activity and sends the signed-in account to the backend, either as a
 * login or as an account binding. googleLogin checks Play Services and the client-id resource. It
 * then builds sign-in options that ask for an ID token and the email, and launches the sign-in
 * intent. The host activity must pass its result to onActivityResult. The two calls share the mode
 * and callback stored on the singleton, so a second googleLogin before the first result arrives
 * replaces both. On success the account id and a JSON profile go to HttpManager, and the id is
 * saved through GoatDataHelper.
 */
package com.velsavik.sdk.google;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.ActivityManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleLoginHelper {

    /**
     * Returns the single shared instance, which the holder class creates lazily on first use.
     */
    public static GoogleLoginHelper instance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final GoogleLoginHelper instance = new GoogleLoginHelper();
    }

    /**
     * Replaced on each googleLogin that gets past its checks; googleSignOut does nothing while it
     * is still null.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Tags the sign-in intent; onActivityResult ignores results that carry any other request code.
     */
    private final int requestCode = 10012;

    public enum Type {
        LOGIN,
        BINDING,
    }

    /**
     * Mode of the pending sign-in, read in onActivityResult to choose between socialLogin and
     * bindingSocial.
     */
    private Type from;

    /**
     * Gets the outcome of the pending sign-in: either an error raised here or the server reply
     * passed on through HttpManager.
     */
    private InnerCallback innerCallback;

    public void googleLogin(@NonNull Activity activity, final Type type, final InnerCallback callback) {
        from = type;
        this.innerCallback = callback;
        LogUtils.i("socialLogin type: " + type);
        // Any status other than SUCCESS ends the call with a toast, then the Play Services error
        // dialog when the user can resolve the problem, then onError(-1).
        int showStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (showStatus != ConnectionResult.SUCCESS) {
            LogUtils.e(" ConnectionResult.FAILURE");
            ToastUtils.toast("Google Play Services is not available.");
            // A failure to show the dialog is only printed, so the callback below still receives
            // its error.
            try {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(showStatus)) {
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, showStatus, 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onError(-1, "Google Play Services is not available.");
            return;
        }
        // Read from the app's string resources; an empty or missing value ends the call with
        // onError(-1) before any client is built.
        String googleClientId = ResUtils.getStringValue(activity, "goat_games_google_client_id");
        Log.e("googleClientId: ",googleClientId);
        if (TextUtils.isEmpty(googleClientId)) {
            callback.onError(-1, "google client id is null.");
            return;
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity == null || activity.isDestroyed() || activity.isFinishing())) {
            callback.onError(-1, "Activity has been destroyed.");
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity == null || activity.isDestroyed() || activity.isFinishing())) {
                mGoogleSignInClient = GoogleSignIn.getClient(ActivityManager.getInstance().getCurrentActivity(), gso);
            }
            // A new client is built on each call with the options above and kept for
            // googleSignOut.
            mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
            // Signs out through the client that was just built, before the sign-in intent is
            // launched.
            googleSignOut();
            // The result comes back to the activity under requestCode, and the activity must
            // forward it to onActivityResult; any exception in this block becomes onError(-1,
            // "Google login failed").
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(-1, "Google login failed");
        }
    }

    // 打开绑定类型的登录框
    public void googleBinding(Activity activity, InnerCallback callback) {
        // Same flow as googleLogin, but onActivityResult sends the account to bindingSocial
        // instead of socialLogin.
        googleLogin(activity, Type.BINDING, callback);
    }

    public void googleSignOut() {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that, and any JSON
     * error, leads to onError(-1) on the stored callback if one is set.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == this.requestCode) {
            LogUtils.i("google login activity result resultCode: " + resultCode);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String openId = account.getId();
                JSONObject userInfo = new JSONObject();
                userInfo.put("token", account.getIdToken());
                userInfo.put("email", account.getEmail());
                userInfo.put("nick", account.getDisplayName());
                // A missing photo URL is sent as an empty string, not left out of the JSON.
                userInfo.put("avatar", account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                if (from == Type.LOGIN) {
                    HttpManager.socialLogin(openId, userInfo.toString(), "google", innerCallback);
                    GoatDataHelper.instance().saveGpOpenId(openId);
                } else if (from == Type.BINDING) {
                    // bindingSocial takes the profile JSON before the open id, the reverse of
                    // socialLogin. Both modes save the open id as soon as the HttpManager call
                    // returns.
                    HttpManager.bindingSocial(userInfo.toString(), openId, "google", innerCallback);
                    GoatDataHelper.instance().saveGpOpenId(openId);
                }
                LogUtils.i("getId: " + account.getId() + account.getEmail());
            } catch (Exception e) {
                if (innerCallback != null) {
                    innerCallback.onError(-1, "Google login failed");
                }
            }
        }
    }
}

/*
 * Deprecated static facade that forwards each call to GoatInternal.instance() in one line, in the
 * same way as GoatPlatform. Most methods reach the same internal calls as their GoatPlatform
 * namesakes. Login and binding instead go to the loginUI and bindingUI variants, and
 * gtSwitchAccount has no counterpart in GoatPlatform. Where GoatPlatform later added an Activity
 * parameter, these forms have none, except for the calls that hand an activity to GoatInternal.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.GoatInternal;

/**
 * Note:已弃用
 */
@Deprecated
public class GoatPlatformUI {

    public static void gtInit(Activity activity) {
        GoatInternal.instance().init(activity);
    }

    public static void gtLogin(GoatLoginCallback callback) {
        // Goes to loginUI, not the login call that GoatPlatform.gtLogin uses.
        GoatInternal.instance().loginUI(callback);
    }


    public static void gtBinding(GoatBindCallback callback) {
        // Takes no account or platform arguments, so bindingUI gets only the callback, unlike the
        // binding call behind GoatPlatform's binding methods.
        GoatInternal.instance().bindingUI(callback);
    }

    public static void gtSwitchAccount(GoatLoginCallback callback) {
        // Account switching reports through a GoatLoginCallback, the same callback type that login
        // uses.
        GoatInternal.instance().switchAccount(callback);
    }

    public static void gtPay(Activity activity, GoatPayEntity entity, GoatPayCallback callback) {
        GoatInternal.instance().pay(activity, entity, callback);
    }

    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity entity) {
        GoatInternal.instance().trackEvent(activity, entity);
    }

    public static void gtShareUrlToFb(Activity activity, String url, GoatShareCallback callback) {
        GoatInternal.instance().shareUrlToFb(activity, url, callback);
    }

    public static void gtShareImageToFb(Activity activity, Bitmap image, GoatShareCallback callback) {
        GoatInternal.instance().shareImageToFb(activity, image, callback);
    }

    public static void gtInviteToFb(Activity activity, String message, GoatInviteCallback callback) {
        GoatInternal.instance().inviteToFb(activity, message, callback);
    }

    public static void gtLogOut() {
        GoatInternal.instance().logOut();
    }

    public static void gtCustomService(Activity activity) {
        GoatInternal.instance().openCustomService(activity);
    }

    public static String gtDeviceId() {
        return GoatInternal.instance().getDeviceId();
    }


    public static String gtPlatform() {
        return GoatInternal.instance().getPlatform();
    }

    public static String gtDeviceModel() {
        return GoatInternal.instance().getDeviceModel();
    }

    public static String gtNetWorkType() {
        return GoatInternal.instance().getNetWorkType();
    }

    public static void onDestroy() {
        // onDestroy and onActivityResult here match the deprecated GoatPlatform forms: they take
        // no activity argument and make the same internal calls.
        GoatInternal.instance().onDestroy();
    }

    public static void onActivityResult(int requestCode,
                                        int resultCode, @Nullable Intent data) {
        GoatInternal.instance().onActivityResult(requestCode, resultCode, data);
    }
}

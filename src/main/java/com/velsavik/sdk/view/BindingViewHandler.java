/*
 * Offers three ways to bind. E-mail opens the two-step e-mail screens, while Facebook and Google
 * run the provider's binding flow with one shared callback. That callback dismisses the loading
 * dialog and lets the base callback handle the response. On errCode 0 it also records the login
 * type, sends a tracking event and closes.
 */
package com.velsavik.sdk.view;

import android.view.View;

import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.callback.SocialBindCallback;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

/**
 * Binds the current account to an e-mail, Facebook or Google. Results go to the bind callback the
 * game registered; a bind that succeeds closes all dialogs.
 */
class BindingViewHandler extends ViewHandlerAdapter {

    BindingViewHandler() {
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_binding");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        findViewById(view, "goat_binding_email").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the next screen; no loading dialog or request starts here.
                ViewManager.showBindEmailStepOne();
            }
        });
        findViewById(view, "goat_binding_facebook").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialBinding("facebook");
            }
        });
        findViewById(view, "goat_binding_google").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialBinding("google");
            }
        });
    }

    /**
     * Same as GoatInternal.binding for Facebook and Google, but keeps the bind callback the game
     * registered.
     */
    private void socialBinding(final String type) {
        // Shown before the provider flow starts and dismissed in both callback paths, so an error
        // still removes it.
        ViewManager.showLoading("Binding...");
        SocialBindCallback callback = new SocialBindCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                ViewManager.dismissLoading();
                super.onResponse(code, response);
                // A missing errCode reads as -1, so only an explicit 0 counts as a bound account.
                if (response.optInt("errCode", -1) == 0) {
                    // The type string passed in, "facebook" or "google", is stored as the local
                    // login type.
                    GoatDataHelper.instance().saveLocalLoginType(type);
                    // The event name is built from the type; for example, "google" gives
                    // "sdk_bind_google".
                    GoatAdjustHelper.instance().adjustEventTracking(
                            GoatInternal.instance().getContext(), "sdk_bind_" + type);
                    ViewManager.close();
                }
            }

            @Override
            public void onError(int code, String message) {
                ViewManager.dismissLoading();
                super.onError(code, message);
            }
        };
        // Any type other than "google" takes the Facebook branch.
        if ("google".equals(type)) {
            GoogleLoginHelper.instance().googleBinding(GoatInternal.instance().getActivity(), callback);
        } else {
            FacebookHelper.instance().facebookBinding(GoatInternal.instance().getActivity(), callback);
        }
    }

    /**
     * The binding screen is the first dialog, so there is nothing to go back to.
     */
    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public int titleId() {
        // Unlike the entry screen, the title does not depend on any mode.
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_binding");
    }
}

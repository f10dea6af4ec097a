/*
 * Binds the five buttons of the first screen. Guest login runs here, e-mail moves to the login
 * screen with the same version, Facebook and Google start the provider's login flow, and privacy
 * opens the policy. Guest and social logins show a loading dialog and dismiss it in both callback
 * paths. They let the base callback handle the result and close all dialogs on errCode 0.
 */
package com.velsavik.sdk.view;

import android.view.View;

import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

/**
 * First login screen: guest, e-mail, Facebook or Google. Version 0 is the login, version 1 the
 * account switch. Results go to the login callback the game registered; a login that succeeds
 * closes all dialogs.
 */
class EntryViewHandler extends ViewHandlerAdapter {

    /**
     * 0 for the first login and 1 for switching account; it is passed on to the e-mail login
     * screen and used for the title.
     */
    private int version;

    EntryViewHandler(int version) {
        this.version = version;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_entry");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        findViewById(view, "goat_entry_guest").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitorLogin();
            }
        });
        findViewById(view, "goat_entry_email").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the version on lets the login screen fill in the last saved account only
                // on the first login.
                ViewManager.showLogin(version);
            }
        });
        findViewById(view, "goat_entry_facebook").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialLogin("facebook");
            }
        });
        findViewById(view, "goat_entry_google").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialLogin("google");
            }
        });
        findViewById(view, "goat_entry_privacy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.openPriacyPolicy();
            }
        });
    }

    /**
     * Needs no input, so it sends the request at once.
     */
    private void visitorLogin() {
        ViewManager.showLoading("Logging in...");
        HttpManager.visitorLogin(new AccountLoginCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                ViewManager.dismissLoading();
                super.onResponse(code, response);
                // A missing errCode reads as -1, so only 0 closes; on failure the entry stays open
                // for another choice.
                if (response.optInt("errCode", -1) == 0) {
                    ViewManager.close();
                }
            }

            @Override
            public void onError(int code, String message) {
                ViewManager.dismissLoading();
                super.onError(code, message);
            }
        });
    }

    /**
     * Same as GoatInternal.socialLogin, but keeps the login callback the game registered.
     */
    private void socialLogin(final String type) {
        ViewManager.showLoading("Logging in...");
        // One callback serves both providers; only the type captured here tells them apart when
        // the login type is saved.
        SocialLoginCallback callback = new SocialLoginCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                ViewManager.dismissLoading();
                super.onResponse(code, response);
                if (response.optInt("errCode", -1) == 0) {
                    // Only social logins save a local login type here; the guest path saves none.
                    GoatDataHelper.instance().saveLocalLoginType(type);
                    ViewManager.close();
                }
            }

            @Override
            public void onError(int code, String message) {
                ViewManager.dismissLoading();
                super.onError(code, message);
            }
        };
        // Any type other than "google" goes to Facebook; both use the LOGIN mode of their helper.
        if ("google".equals(type)) {
            GoogleLoginHelper.instance().googleLogin(GoatInternal.instance().getActivity(),
                    GoogleLoginHelper.Type.LOGIN, callback);
        } else {
            FacebookHelper.instance().facebookLogin(GoatInternal.instance().getActivity(),
                    FacebookHelper.Type.LOGIN, callback);
        }
    }

    /**
     * The entry is the first dialog, so there is nothing to go back to.
     */
    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public int titleId() {
        // Only version 1 picks the switch title; 0 or any other value shows the entry title.
        return ResUtils.getStringId(GoatInternal.instance().getContext(),
                version == 1 ? "goat_title_switch" : "goat_title_entry");
    }
}

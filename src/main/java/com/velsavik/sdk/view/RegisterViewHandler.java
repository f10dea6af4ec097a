/*
 * Builds the e-mail registration dialog. attach sets the three input fields and wires two buttons,
 * one to request a verification code and one to submit, so both click handlers assume attach has
 * run. Submitting checks the e-mail with the inherited emailValid and needs a non-empty password.
 * It then shows a loading dialog and posts the e-mail, password and trimmed code through
 * HttpManager.register. On success the credentials go to GoatDataHelper, the dialogs close,
 * GoatAdjustHelper adds the user-id session parameter and CallbackManager dispatches the login;
 * otherwise a toast shows the server message.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatAdjustHelper;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

/**
 * E-mail registration. The verification code is optional (sent only when filled in). A new
 * account is logged in: the game's login callback gets the user and all dialogs close.
 */
class RegisterViewHandler extends ViewHandlerAdapter {

    private EditText email;
    private EditText password;
    private EditText code;

    RegisterViewHandler() {
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_register");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        email = findViewById(view, "goat_register_email");
        password = findViewById(view, "goat_register_password");
        code = findViewById(view, "goat_register_code");
        findViewById(view, "goat_register_send_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(view, "goat_register_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void sendCode() {
        // Trimmed, so spaces around the address neither fail emailValid nor reach the server; an
        // invalid address makes the click do nothing here.
        String account = email.getText().toString().trim();
        if (emailValid(account)) {
            // The result is shown as a toast by the SDK.
            GoatInternal.instance().sendEmail(account, new GoatSendEmailCallback() {
                @Override
                public void onSuccess(String data) {
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void register() {
        final String account = email.getText().toString().trim();
        // The password is not trimmed, unlike the e-mail and the code, so leading or trailing
        // spaces count as part of it.
        final String pwd = password.getText().toString();
        if (!emailValid(account)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ViewManager.showToastDialog("Please enter a password.");
            return;
        }
        ViewManager.showLoading("Registering...");
        // The code is passed even when the field is empty, as an empty string.
        HttpManager.register(account, pwd, code.getText().toString().trim(), new InnerCallback() {
            @Override
            public void onResponse(int method, JSONObject response) {
                // Loading is dismissed first on every path, so the spinner is gone before either a
                // toast or the closing dialogs.
                ViewManager.dismissLoading();
                // A response with no errCode defaults to -1 and so takes the failure branch.
                int errCode = response.optInt("errCode", -1);
                // saveUserInfo runs before errCode is checked, with whatever data object the
                // response carries; success needs both errCode 0 and a non-null user.
                GoatUserEntity user = GoatDataHelper.instance()
                        .saveUserInfo(response.optJSONObject("data"));
                if (errCode == 0 && user != null) {
                    // The e-mail login type, user name, raw password and history entry are all
                    // stored before the dialogs close.
                    GoatDataHelper.instance().saveLocalLoginType("email");
                    GoatDataHelper.instance().saveUserName(account);
                    GoatDataHelper.instance().savePassword(pwd);
                    GoatDataHelper.instance().saveHistory(account, pwd);
                    // Dialogs close before the login is dispatched, so the game receives the user
                    // with the SDK screens already gone.
                    ViewManager.close();
                    GoatAdjustHelper.instance().addSessionParameterUserId();
                    CallbackManager.getInstance().dispatchLogin(user);
                } else {
                    // Example: {"errCode":3,"message":"Email exists"} toasts "Email exists"; a
                    // failure with no message toasts "Register failed".
                    ViewManager.showToastDialog(response.optString("message", "Register failed"));
                }
            }

            @Override
            public void onError(int method, String message) {
                ViewManager.dismissLoading();
                ViewManager.showToastDialog(message);
            }
        });
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_register");
    }
}

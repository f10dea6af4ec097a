/*
 * Second step of a password reset. attach shows the e-mail given to the constructor and wires the
 * submit button to reset. reset needs a non-empty trimmed code and a non-empty password, then
 * shows loading and calls GoatInternal.resetPassword with the e-mail, new password and code.
 * Success dismisses loading and makes two back calls; failure only dismisses loading.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

/**
 * Forgotten password, step two: sets the new password with the code the e-mail received. On
 * success the dialogs go back to the login screen.
 */
class ResetPassword2ViewHandler extends ViewHandlerAdapter {

    /**
     * Fixed at construction and shown as plain text, so the address cannot be changed on this
     * step.
     */
    private String email;

    private EditText code;
    private EditText password;

    ResetPassword2ViewHandler(String email) {
        this.email = email;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_reset_two");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        TextView emailText = findViewById(view, "goat_reset_email_text");
        emailText.setText(email);
        code = findViewById(view, "goat_reset_code");
        password = findViewById(view, "goat_reset_password");
        findViewById(view, "goat_reset_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    private void reset() {
        String captcha = code.getText().toString().trim();
        // Not trimmed, so spaces around the new password are kept.
        String pwd = password.getText().toString();
        // The checks run in order, so with both fields empty only the code prompt appears.
        if (TextUtils.isEmpty(captcha)) {
            ViewManager.showToastDialog("Please enter the verification code.");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ViewManager.showToastDialog("Please enter a new password.");
            return;
        }
        ViewManager.showLoading("Resetting password...");
        GoatInternal.instance().resetPassword(email, pwd, captcha, new GoatResetPasswordCallback() {
            @Override
            public void onSuccess(String data) {
                // Dismissed before navigating, so no spinner is left over the screen that comes
                // back.
                ViewManager.dismissLoading();
                // back past step one to the login screen
                goBack();
                ViewManager.goBack();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // shown as a toast by the SDK
                ViewManager.dismissLoading();
            }
        });
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_reset");
    }
}

/*
 * Checks that the code and password fields are filled, shows a loading dialog and sends the
 * e-mail, password and code in one bind request. On success it stores the e-mail and password as
 * the saved login and in the history, then closes the dialogs.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountBindCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import org.json.JSONObject;

/**
 * E-mail binding, step two: binds the e-mail with the code it received and a password. The result
 * goes to the bind callback the game registered; the bound e-mail becomes the login account.
 */
class BindEmailStepTwoViewHandler extends ViewHandlerAdapter {

    /**
     * Set once from step one and never edited here; it is both shown on screen and sent with the
     * request.
     */
    private String email;

    private EditText code;
    private EditText password;

    BindEmailStepTwoViewHandler(String email) {
        this.email = email;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_bind_email_two");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        TextView emailText = findViewById(view, "goat_bind_email_text");
        emailText.setText(email);
        code = findViewById(view, "goat_bind_code");
        password = findViewById(view, "goat_bind_password");
        findViewById(view, "goat_bind_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }

    private void bind() {
        // The code is trimmed but the password is taken as typed, so spaces around a password stay
        // part of it.
        String captcha = code.getText().toString().trim();
        final String pwd = password.getText().toString();
        // The code is checked before the password, so with both fields empty only the code prompt
        // shows.
        if (TextUtils.isEmpty(captcha)) {
            ViewManager.showToastDialog("Please enter the verification code.");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ViewManager.showToastDialog("Please enter a password.");
            return;
        }
        ViewManager.showLoading("Binding...");
        // Same as GoatInternal.binding for "common", but keeps the bind callback the game
        // registered.
        HttpManager.bindingEmail(email, pwd, captcha, new AccountBindCallback() {
            @Override
            public void onResponse(int method, JSONObject response) {
                // Dismissed in both onResponse and onError, so the loading dialog goes away
                // whatever the outcome.
                ViewManager.dismissLoading();
                super.onResponse(method, response);
                // A response without errCode reads as -1 and counts as a failure; only 0 saves the
                // account and closes.
                if (response.optInt("errCode", -1) == 0) {
                    GoatDataHelper.instance().saveUserName(email);
                    GoatDataHelper.instance().savePassword(pwd);
                    GoatDataHelper.instance().saveHistory(email, pwd);
                    // Closing only on success leaves the form open for another try after a failed
                    // bind.
                    ViewManager.close();
                }
            }

            @Override
            public void onError(int method, String message) {
                ViewManager.dismissLoading();
                super.onError(method, message);
            }
        });
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_bind_email");
    }
}

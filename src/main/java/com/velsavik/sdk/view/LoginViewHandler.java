/*
 * Binds the e-mail and password fields and three buttons: submit logs in, register opens
 * registration, and forget opens the reset screen with the typed e-mail. On the first attach of a
 * screen in login mode, the first history entry fills the fields. A login that succeeds saves the
 * account, password and history, then closes all dialogs.
 */
package com.velsavik.sdk.view;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * E-mail login, with the ways to register and to reset a forgotten password. Type is the entry
 * version: on login (0) the last account of the history is filled in, on account switch (1) the
 * fields start empty.
 */
class LoginViewHandler extends ViewHandlerAdapter {

    /**
     * Same value as the entry version: only 0 fills the fields from the history.
     */
    private int type;

    private EditText email;
    private EditText password;

    LoginViewHandler(int type) {
        this.type = type;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_login");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        email = findViewById(view, "goat_login_email");
        password = findViewById(view, "goat_login_password");
        // attach runs again whenever the dialog comes back, so the history is filled in once.
        if (intTag == 0) {
            intTag = 1;
            if (type == 0) {
                fillLastAccount();
            }
        }
        findViewById(view, "goat_login_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(view, "goat_login_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.showRegister();
            }
        });
        findViewById(view, "goat_login_forget").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so an empty field hands the reset screen an
                // empty e-mail.
                ViewManager.showResetStepOne(email.getText().toString().trim());
            }
        });
    }

    private void fillLastAccount() {
        List<AccountHistory> history = AccountHistoryDAO.getInstance().query();
        if (history.isEmpty()) {
            return;
        }
        // Entry 0 is taken as the last account; an empty list leaves both fields blank.
        AccountHistory last = history.get(0);
        email.setText(last.getAccount());
        // The history keeps the password Base64-encoded.
        try {
            // The decoded bytes become a String in the platform's default charset.
            password.setText(new String(Base64.decode(last.getPwd(), Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            // A stored value that is not valid Base64 leaves the password empty while the e-mail
            // stays filled.
            password.setText("");
        }
    }

    private void login() {
        final String account = email.getText().toString().trim();
        // The password is not trimmed, unlike the e-mail, so it is sent exactly as typed.
        final String pwd = password.getText().toString();
        if (!emailValid(account)) {
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ViewManager.showToastDialog("Please enter your password.");
            return;
        }
        ViewManager.showLoading("Logging in...");
        // Same as GoatInternal.userLogin, but keeps the login callback the game registered.
        HttpManager.login(account, pwd, new AccountLoginCallback() {
            @Override
            public void onResponse(int code, JSONObject response) {
                ViewManager.dismissLoading();
                super.onResponse(code, response);
                // A missing errCode reads as -1, so only 0 saves and closes; on failure the fields
                // keep their text.
                if (response.optInt("errCode", -1) == 0) {
                    GoatDataHelper.instance().saveUserName(account);
                    GoatDataHelper.instance().savePassword(pwd);
                    GoatDataHelper.instance().saveHistory(account, pwd);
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

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_login");
    }
}

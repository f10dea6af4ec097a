package com.velsavik.sdk.view;

import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

/**
 * Forgotten password, step one: sends the verification code to the e-mail, then opens step two.
 */
class ResetPassword1ViewHandler extends ViewHandlerAdapter {

    private String mail;

    private EditText email;

    /**
     * mail is the address typed on the login screen. It is only a starting value the user can
     * edit.
     */
    ResetPassword1ViewHandler(String mail) {
        this.mail = mail;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_reset_one");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        email = findViewById(view, "goat_reset_email");
        // The e-mail typed on the login screen is filled in once, not on every re-attach.
        if (intTag == 0) {
            intTag = 1;
            email.setText(mail);
        }
        findViewById(view, "goat_reset_send_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    /**
     * Step two opens only after a successful send. On an invalid address or a failed send the user
     * stays on this step.
     */
    private void sendCode() {
        final String account = email.getText().toString().trim();
        if (!emailValid(account)) {
            return;
        }
        GoatInternal.instance().sendEmail(account, new GoatSendEmailCallback() {
            @Override
            public void onSuccess(String data) {
                // Step two receives the trimmed address the code was sent to, and resets that
                // account.
                ViewManager.showResetStepTwo(account);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // shown as a toast by the SDK
            }
        });
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_reset");
    }
}

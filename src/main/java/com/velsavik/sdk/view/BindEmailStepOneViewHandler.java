/*
 * Reads the e-mail typed on the step-one screen and asks the SDK to send a code to it. On success
 * it hands the same trimmed address to the step-two screen, which needs it for the bind request.
 */
package com.velsavik.sdk.view;

import android.view.View;
import android.widget.EditText;

import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

/**
 * E-mail binding, step one: sends the verification code to the e-mail, then opens step two.
 */
class BindEmailStepOneViewHandler extends ViewHandlerAdapter {

    /**
     * Bound anew on each attach, so it points at the view from the latest attach.
     */
    private EditText email;

    BindEmailStepOneViewHandler() {
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_bind_email_one");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        email = findViewById(view, "goat_bind_email");
        findViewById(view, "goat_bind_send_code").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
    }

    private void sendCode() {
        final String account = email.getText().toString().trim();
        // Returns without any request when the inherited check rejects the address.
        if (!emailValid(account)) {
            return;
        }
        GoatInternal.instance().sendEmail(account, new GoatSendEmailCallback() {
            @Override
            public void onSuccess(String data) {
                // The trimmed address captured before the request is passed on, not the field's
                // current text.
                ViewManager.showBindStepTwo(account);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // shown as a toast by the SDK
            }
        });
    }

    @Override
    public int titleId() {
        return ResUtils.getStringId(GoatInternal.instance().getContext(), "goat_title_bind_email");
    }
}

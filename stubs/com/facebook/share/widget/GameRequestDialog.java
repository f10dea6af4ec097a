/* Stand-in for the Facebook SDK's GameRequestDialog: starts the friend picker for result; the host hands back the user's answer. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 64210;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** RESULT_OK answers carry "request_id" and the string list "recipients". */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                ArrayList<String> recipients = data == null ? null : data.getStringArrayListExtra("recipients");
                return new Result(data == null ? null : data.getStringExtra("request_id"),
                        recipients == null ? new ArrayList<String>() : recipients);
            }
        });
    }

    /** The screen gets the request's text as "message". */
    public void show(GameRequestContent content) {
        // Starts whichever activity handles this action, with the message as its only extra,
        // unlike the SDK, which opens its own request dialog.
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra("message", content.getMessage());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}

/*
 * Sends the device's Adjust id to the server for a user. If the id is already known it is uploaded
 * at once; otherwise a Handler retries every five seconds until the id appears or the polling
 * window runs out. A reply with errCode 0 marks the upload done in GoatDataHelper; other replies
 * leave it unmarked, so a later call tries again.
 */
package com.velsavik.sdk.internal;

import android.os.Handler;
import android.text.TextUtils;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.utils.LogUtils;

import org.json.JSONObject;

/**
 * time is static and set back to 0 by each call that starts polling.
 */
public class UploadAdjustIdTask {
    private static int time = 0;
    /**
     * 上传adjustId
     */
    public static void uploadAdjustId(String UserId){


        if (VelsaVikConfig.getInstance().isDebug()) {
            LogUtils.e(GoatDataHelper.instance().getAdjustID());
        }
        // Uploads when either stored upload flag is unset or the stored user id differs from
        // UserId; with both flags set and the same user, the call does nothing.
        if (!GoatDataHelper.instance().isUpAdjustID() || !GoatDataHelper.instance().isUpAdjustIDnew() || !GoatDataHelper.instance().getUserId().equals(UserId)) {
            if (!TextUtils.isEmpty(GoatDataHelper.instance().getAdjustID())){
                HttpManager.upAdjustIdNew(UserId, new BaseCallback() {
                    @Override
                    public void onResponse(int function, JSONObject msg) {
                        int errCode = msg.optInt("errCode", -1);
                        if (errCode == 0) {
                            GoatDataHelper.instance().saveUpAdjustIDnew();
                        }
                    }

                    @Override
                    public void onError(int function, String error) {
                        super.onError(function, error);
                    }
                });

            }else {
                // Polls every 5 seconds on the calling thread's Looper until an Adjust id appears,
                // for 60 seconds from this call.
                time = 0;
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(GoatDataHelper.instance().getAdjustID())){
                            handler.postDelayed(this , 5000);
                            // Counted in seconds, with checks at 5, 10 and so on up to 60. The
                            // twelfth empty check brings time to 60 and removes the retry it just
                            // posted, so at most twelve checks run.
                            time = time + 5;
                            if (time >= 60) {
                                handler.removeCallbacks(this);
                            }
                            LogUtils.e("AdjustID is null");
                        }else {

                            HttpManager.upAdjustIdNew(UserId, new BaseCallback() {
                                @Override
                                public void onResponse(int function, JSONObject msg) {
                                    int errCode = msg.optInt("errCode", -1);
                                    if (errCode == 0) {
                                        GoatDataHelper.instance().saveUpAdjustIDnew();
                                    }
                                }

                                @Override
                                public void onError(int function, String error) {
                                    super.onError(function, error);
                                }
                            });
                            // Nothing is re-posted on this path, so polling ends after the single
                            // upload.
                            handler.removeCallbacks(this);
                        }
                    }
                }, 5000);
            }
        }


    }
}

/*
 * Reports the app install to the server, and skips the request once a success has been recorded.
 */
package com.velsavik.sdk.internal;

import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;

import org.json.JSONObject;

public class UploadInstallLogTask {

    /**
     * 上传应用安装
     */
    public static void uploadInstallLog() {
        if (!GoatDataHelper.instance().isInstallLog()){
            HttpManager.upInstallLog(null, new InnerCallback() {
                @Override
                public void onResponse(int function, JSONObject msg) {
                    int errCode = msg.optInt("errCode", -1);

                    // Only errCode 0 records the install tag; other replies and errors leave it
                    // unset, so the next call sends again.
                    if (errCode == 0){
                        GoatDataHelper.instance().saveInstallLogTag();
                    }
                }

                @Override
                public void onError(int function, String error) {

                }
            });
        }

    }

}

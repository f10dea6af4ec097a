/*
 * A Volley request that sends an optional JSON body and parses the reply into a JSONObject. It
 * adds device, app and game headers, a signature and the auth token to every call. Headers are
 * rebuilt on each getHeaders call, so the timestamp and sign are fresh each time, while the token
 * is fixed when the request is built. The retry policy is forced to a 30-second timeout with one
 * retry.
 */
package com.velsavik.sdk.http;

import android.support.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.MD5Crypt;
import com.velsavik.sdk.utils.NetWorkUtils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoatJsonRequest extends JsonRequest<JSONObject> {

    /**
     * The token as it stands when the request is made, on the caller's thread: logout queues its
     * request and then removes the token, and a read on Volley's thread could also put the removed
     * token back into GoatDataHelper.
     */
    private final String authorization = GoatDataHelper.instance().getToken();

    public GoatJsonRequest(int method, String url, @Nullable JSONObject jsonRequest, Response.Listener<JSONObject> listener, @Nullable Response.ErrorListener errorListener) {
        // A null object is passed as a null body; otherwise the object is serialized once, here.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString =
                    new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // LinkedHashMap keeps the headers in the order they are put.
        Map<String, String> headers = new LinkedHashMap<>();

        headers.put("deviceType", "android");

        headers.put("deviceId", GoatDataHelper.instance().getUUID());
        headers.put("androidId", DeviceUtils.getAndroidId(GoatInternal.instance().getContext()));
        String advertisingId = GoatDataHelper.instance().getAdvertisingId();
        // A missing advertising id is sent as an empty header instead of null.
        if (advertisingId == null) {
            advertisingId = "";
        }
        headers.put("advertisingId", advertisingId);
        headers.put("adjustId", GoatDataHelper.instance().getAdjustID());
        headers.put("language", DeviceUtils.getSystemLanguage());
        // platform gameId
        String platform = VelsaVikConfig.getInstance().getPlatform();
        headers.put("platform", platform);
        String gameId = VelsaVikConfig.getInstance().getGameId();
        headers.put("gameId", gameId);
        headers.put("appId", AppUtils.getPackageName(GoatInternal.instance().getContext()));
        headers.put("appVersion", AppUtils.getVersionName(GoatInternal.instance().getContext()));
        headers.put("deviceName", DeviceUtils.getSystemModel());
        headers.put("deviceOsVersion", DeviceUtils.getSystemVersion());
        String ip = NetWorkUtils.getIpAddress();
        headers.put("ip", ip);
        // Whole seconds as a decimal string; for example 12345678 ms gives "12345".
        String timestamp = "" + (System.currentTimeMillis() / 1000);
        headers.put("timestamp", timestamp);
        // sign
        String signStr = gameId + platform + ip + timestamp;
        LogUtils.i("no sign: " + signStr);
        headers.put("sign", MD5Crypt.crypt(signStr));

        // Logged before authorization is added, so the token does not appear in this log line.
        LogUtils.i("GoatRequest getHeaders: " + headers.toString());

        // Uses the token captured at construction, not the one GoatDataHelper holds now.
        headers.put("authorization", authorization);

        return headers;
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored: any policy set, Volley's default included, becomes a 30000 ms
        // timeout, one retry and a backoff multiplier of 1.
        return super.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
    }
}

/*
 * Sends the SDK's JSON POST calls through one shared Volley request queue. Each sender method
 * builds a JSONObject body from its arguments or from cached data in GoatDataHelper and
 * VelsaVikConfig. It turns that body into a GoatJsonRequest through Request() and adds it to the
 * queue. Request() picks the URL router by isDomainGo(), hands success bodies to the InnerCallback
 * with the command code, and turns Volley failures into short messages. A JSONException while
 * filling a body is printed, and the request is still sent with whatever fields were set before
 * it.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velsavik.sdk.bolts.Continuation;
import com.velsavik.sdk.bolts.Task;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.RSACrypt;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a process-wide singleton, so every call shares the one requestQueue.
 */
public class VolleyHelper {
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * partly built object.
     */
    private static volatile VolleyHelper instance;
    private RequestQueue requestQueue;
    public static VolleyHelper getInstance(){
        if (null == instance){
            synchronized (VolleyHelper.class){
                if (null == instance){
                    instance = new VolleyHelper();
                }
            }
        }
        return instance;
    }

    /**
     * getRequestQueue also creates the queue on first use, so a send made before init still works
     * once GoatInternal holds a context.
     */
    void init(){
        requestQueue = getRequestQueue();
    }

    /**
     * Builds the queue lazily from GoatInternal's context the first time it is called. Later calls
     * return that same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(
                    GoatInternal.instance().getContext());
        }
        return requestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * 获取google advid
     */
    void initGame(){
        // This runs in two stages. The advertising ID lookup runs on a background thread, because
        // AdvertisingIdClient may not be called on the main thread. The continuation then queues
        // the init request on the UI thread.
        Task.callInBackground(new Callable<String>() {
            public String call() throws Exception {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                        .getAdvertisingIdInfo(GoatInternal.instance().getContext());
                // A null info stores nothing and yields an empty string as the task result.
                if (null != adInfo){
                    GoatDataHelper.instance().setAdvertisingId(adInfo.getId());
                    return adInfo.getId();
                }
                return "";
            }
        }).continueWith(new Continuation<String, Task<Void>>() {
            // The continuation never reads task's result, and the init body carries only gameId
            // and gameKey. A JSONException from put is not caught here; it leaves through then's
            // throws clause.
            public Task<Void> then(Task<String> task) throws Exception {
                JSONObject request = new JSONObject();
                request.put("gameId", VelsaVikConfig.getInstance().getGameId());
                request.put("gameKey", VelsaVikConfig.getInstance().getGameKey());
                // The init response goes to a new BaseCallback rather than to a callback supplied
                // by a caller.
                GoatJsonRequest stringRequest1 = Request(HttpCommands.HTTP_INIT, request, new BaseCallback());
                addToRequestQueue(stringRequest1);
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }


    /**
     * The body comes from getQuickStartParam, which can return null. In that case GoatJsonRequest
     * is built with a null body.
     */
    void visitorLogin(final InnerCallback callback){
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_VISITOR_LOGIN,getQuickStartParam(), callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * This older token upload goes to the general API host with a body of just {token}.
     * uploadFirebaseTokenNew adds userId and is routed to the SDK host.
     */
    void uploadFirebaseToken(String token,final InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("token",token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_FIREBASE_TOKEN,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    void uploadFirebaseTokenNew(String token,String userId,final InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("token",token);
            postParams.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_FIREBASE_TOKEN_NEW,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Sends the username and password as given. The reply reaches callback.onResponse with
     * HTTP_LOGIN as cmd.
     */
    void login(String username, String password,final InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username",username);
            postParams.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_LOGIN,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Reuses the quick-start body, so a refresh carries the same cached credentials as
     * visitorLogin. It sends a null body when nothing usable is cached or isDomainGo() is false.
     */
    void tokenRefresh(InnerCallback callback) {
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_TOKEN_REFRESH,getQuickStartParam(), callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * 根据本地缓存的登录方式组装快速登录参数，没有可用缓存时返回 null
     * @return
     */
    private JSONObject getQuickStartParam(){
        // This stays null unless one of the branches below fills it, and that null is what the
        // caller receives.
        JSONObject postParams =null;
        // Only Go-domain mode builds a body; in the other mode null is returned at once.
        if (VelsaVikConfig.getInstance().isDomainGo()){
            try {
                // The cached login type selects the branch, checked in the order facebook, google,
                // email. Each branch also needs its own stored id or credentials to be non-empty.
                // For example, type "google" with an empty GP openId returns null rather than
                // falling through to email.
                if ("facebook".equals(GoatDataHelper.instance().getLocalLoginType())
                        && !TextUtils.isEmpty(GoatDataHelper.instance().getFbOpenId())){
                    //本地有FB登陆缓存 而且有FB openId
                    postParams = new JSONObject();
                    postParams.put("openId",GoatDataHelper.instance().getFbOpenId());
                    postParams.put("type","facebook");
                }else if ("google".equals(GoatDataHelper.instance().getLocalLoginType())
                        && !TextUtils.isEmpty(GoatDataHelper.instance().getGpOpenId())){
                    postParams = new JSONObject();
                    postParams.put("type","google");
                    postParams.put("openId",GoatDataHelper.instance().getGpOpenId());
                }else if ("email".equals(GoatDataHelper.instance().getLocalLoginType())
                        && !TextUtils.isEmpty(GoatDataHelper.instance().getUserName())
                        && !TextUtils.isEmpty(GoatDataHelper.instance().getPassword())){
                    //这里要加密(Goat_Public_Key)
                    String mPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv56tbZLalblXck4vutdCLqaMqSczc3KB2HK+HDx/Qh0ZQibyScGI4cMWrkXZim1WkSviC7r3bZYiqRWrlMAQ48UK3Zk7whuL/8ry3S+XM26z7wWEJABGipqTeVHoR5gVXvloy7OWfLwDN+DQcMg4G4RaV37LKaLUlahETMzAJmlx9ANCfb7bsOsfi5N4Q++4wDj/R13a7FfsXFup5ou2xipT3a6YEMz8D4HKn5hwj2xf4uYhtsWTbHXpCFNaFdBdtmLCCtWWk4Yfmhz1Ut33XWYOTp4DBYo0MdqJxpiReVNuYEqrqsWZRd2h1ikd3fcM9uB5yOdfYAD+DokaZO2d3wIDAQAB";
                    // The cached password is RSA-encrypted with the embedded public key string.
                    // Only the encrypted form is put in this body.
                    String encodePassword = RSACrypt.encryptByPublicKey(GoatDataHelper.instance().getPassword(),mPublicKey);
                    // An empty encryption result leaves postParams null, so the caller gets null
                    // instead of an email body.
                    if (!TextUtils.isEmpty(encodePassword)){
                        postParams = new JSONObject();
                        postParams.put("type","email");
                        postParams.put("username",GoatDataHelper.instance().getUserName());
                        postParams.put("password",encodePassword);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return postParams;
    }

    /**
     * openUserInfo is stored as a plain string value, not parsed into a nested JSON object.
     */
    void socialLogin(String openId,String openUserInfo,String type,final InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("openId",openId);
            postParams.put("openUserInfo",openUserInfo);
            postParams.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_SOCIAL_LOGIN,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * captcha is added only when non-empty, so a null or "" captcha leaves the field out.
     */
    void register(String username, String password ,String captcha,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username",username);
            postParams.put("password",password);
            if (!TextUtils.isEmpty(captcha)){
                postParams.put("captcha",captcha);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_REGISTER,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    void changePassword(String password,String newPassword,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("password",password);
            postParams.put("newPassword",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // getInstance() returns this same singleton, so this call is equal to the plain Request
        // calls elsewhere.
        final GoatJsonRequest stringRequest = getInstance().Request(HttpCommands.HTTP_CHANG_PASSWORD,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    void loginOut(){
        // Sends no body and uses a new BaseCallback, so the caller gets no result from this call.
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_LOGIN_OUT,null, new BaseCallback());
        addToRequestQueue(stringRequest);
    }

    void bindingSocial(String openUserInfo, String openId,String type,InnerCallback callback){
        // The arguments are reordered into binding's order (email, password, openId, type,
        // captcha, openUserInfo), with the email fields left null.
        final GoatJsonRequest stringRequest = binding(null,null,openId,type,null,openUserInfo, callback);
        addToRequestQueue(stringRequest);
    }

    void bindingEmail(String email, String password,String captcha,InnerCallback callback){
        // Email binding always sends type "common" and no social fields.
        final GoatJsonRequest stringRequest = binding(email,password,null,"common",captcha,null, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Each field group is added only when all of its parts are non-empty: username and password
     * together, captcha alone, and openId with openUserInfo. type is always set. For example,
     * bindingSocial with an empty openUserInfo sends only {type}.
     */
    private GoatJsonRequest binding(String email, String password,String openId,String type,String captcha,String openUserInfo,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)){
                postParams.put("username",email);
                postParams.put("password",password);
            }
            if (!TextUtils.isEmpty(captcha)){
                postParams.put("captcha",captcha);
            }
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openUserInfo)){
                postParams.put("openId",openId);
                postParams.put("openUserInfo",openUserInfo);
            }
            postParams.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Request(HttpCommands.HTTP_BINDING,postParams, callback);
    }

    void sendEmail(String email,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username",email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_SEND_EMAIL,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Unlike register, this puts captcha unconditionally. With Android's JSONObject, a null value
     * removes the key instead of storing JSON null.
     */
    void resetPassword(String email,String password,String captcha,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("username",email);
            postParams.put("password",password);
            postParams.put("captcha",captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_RESET_PASSWORD,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * aliasId, userId and gameId come from the cache and config, not from the caller. serverId is
     * turned into a string, so 12 is sent as "12".
     */
    void userRole(int serverId, String serverName,String roleId,String roleName,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("aliasId", GoatDataHelper.instance().getAliasId());
            postParams.put("userId", GoatDataHelper.instance().getUserId());
            postParams.put("gameId", VelsaVikConfig.getInstance().getGameId());
            postParams.put("rId",roleId);
            postParams.put("rName",roleName);
            postParams.put("sId",serverId + "");
            postParams.put("sName",serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_USER_ROLE,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    void upAdjustId(InnerCallback callback){
    }

    /**
     * userId is the only field. HTTP_ADJUST_NEW routes this call to the SDK host.
     */
    void upAdjustIdNew(String userId,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_ADJUST_NEW,postParams,callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * The caller's JSONObject is sent as the body unchanged.
     */
    void upInstallLog(JSONObject jsonObject,InnerCallback callback){
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_INSTALL_LOG,jsonObject, callback);
        addToRequestQueue(stringRequest);
    }

    void loadAnnouncement(InnerCallback callback) {
        // Sends no body. In the non-Go router the host may be the game URL sent by the server.
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_ANNOUNCEMENT, null, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * userId and gameId are read from the cache and config at call time, not passed in.
     */
    void getRedDot(InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("userId", GoatDataHelper.instance().getUserId());
            postParams.put("gameId", VelsaVikConfig.getInstance().getGameId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_RED_DOT, postParams, callback);
        addToRequestQueue(stringRequest);
    }


    void upUserInfo(String info,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("info",info);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_UP_USER_INFO,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * putOpt skips a null value, so entity getters that return null leave their keys out of the
     * body instead of adding JSON null.
     */
    void order(GoatPayEntity entity,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.putOpt("gameId",VelsaVikConfig.getInstance().getGameId());
            postParams.putOpt("skuId",entity.getSkuId());
            postParams.putOpt("skuDesc",entity.getSkuDesc());
            postParams.putOpt("amount",entity.getAmount());
            postParams.putOpt("currency",entity.getCurrency());
            postParams.putOpt("serverId",entity.getServerId());
            postParams.putOpt("serverName",entity.getServerName());
            postParams.putOpt("roleId",entity.getRoleId());
            postParams.putOpt("roleName",entity.getRoleName());
            postParams.putOpt("roleLevel",entity.getRoleLevel());
            postParams.putOpt("cpOrderId",entity.getCpOrderId());
            postParams.putOpt("ext",entity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_CREATE_ORDER,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    void verifyOrder(String goatOrderId,String sign,String purchaseData,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("orderId",goatOrderId);
            postParams.put("signature",sign);
            postParams.put("receiptData",purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(101,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Carries the same order fields as order(), plus the signature and receipt data that
     * verifyOrder also sends.
     */
    void preVerify(String sign,String purchaseData,GoatPayEntity entity,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("signature",sign);
            postParams.put("receiptData",purchaseData);
            postParams.putOpt("gameId",VelsaVikConfig.getInstance().getGameId());
            postParams.putOpt("skuId",entity.getSkuId());
            postParams.putOpt("skuDesc",entity.getSkuDesc());
            postParams.putOpt("amount",entity.getAmount());
            postParams.putOpt("currency",entity.getCurrency());
            postParams.putOpt("serverId",entity.getServerId());
            postParams.putOpt("serverName",entity.getServerName());
            postParams.putOpt("roleId",entity.getRoleId());
            postParams.putOpt("roleName",entity.getRoleName());
            postParams.putOpt("roleLevel",entity.getRoleLevel());
            postParams.putOpt("cpOrderId",entity.getCpOrderId());
            postParams.putOpt("ext",entity.getExt());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final GoatJsonRequest stringRequest = Request(103,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Builds the same three fields as verifyOrder but passes a different command code to Request.
     */
    void verifyBazaar(String goatOrderId,String sign,String purchaseData,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("orderId",goatOrderId);
            postParams.put("signature",sign);
            postParams.put("receiptData",purchaseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(102,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * 获取游戏消息(游戏插屏)
     */
    void openMessages(String messageId, String showDate, InnerCallback callback){
        // token here is the Firebase token kept in VelsaVikConfig. os_name is always "android".
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("token",VelsaVikConfig.getInstance().getGoatFireBaseToken());
            postParams.put("message_id",messageId);
            postParams.put("date",showDate);
            postParams.put("os_name","android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_OPEN_MESSAGES, postParams, callback);
        addToRequestQueue(stringRequest);

    }

    /**
     * Copies each map entry as a string field of the body. A null map raises NullPointerException
     * from entrySet, which the JSONException handler does not catch.
     */
    public void paymentLog(HashMap<String,String> map,InnerCallback callback){
        JSONObject postParams = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                postParams.put( entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final GoatJsonRequest stringRequest = Request(HttpCommands.HTTP_PAYMENT_LOG,postParams, callback);
        addToRequestQueue(stringRequest);
    }

    /**
     * Builds the request but does not queue it; every sender above passes the result to
     * addToRequestQueue. The URL is fixed here. Both listeners rebuild it only for logging, from
     * the config as it stands when the response arrives.
     */
    public GoatJsonRequest Request(final int cmd, final JSONObject jsonRequest, final InnerCallback callback) {
        String url = "";
        // This is the same flag that decides whether getQuickStartParam returns a body.
        if (VelsaVikConfig.getInstance().isDomainGo()){
            url = HttpUrlGoRouter.makeUrl(cmd);
        }else {
            url = HttpUrlRouter.makeUrl(cmd);
        }

        return new GoatJsonRequest(Request.Method.POST, url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The callback runs before the debug log, so an exception thrown from
                        // onResponse skips the log line.
                        callback.onResponse(cmd, response);
                        // The URL, request body and response are logged only in debug mode.
                        if (VelsaVikConfig.getInstance().isDebug()){
                            if (VelsaVikConfig.getInstance().isDomainGo()){
                                LogUtils.i("response url: " + HttpUrlGoRouter.makeUrl(cmd)
                                        + "\nresponse jsonRequest: "
                                        + (jsonRequest == null ? "no body" : jsonRequest.toString())
                                        + "\nresponse onResponse: " + response.toString());
                            } else {
                                LogUtils.i("response url: " + HttpUrlRouter.makeUrl(cmd)
                                        + "\nresponse jsonRequest: "
                                        + (jsonRequest == null ? "no body" : jsonRequest.toString())
                                        + "\nresponse onResponse: " + response.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Always logs the URL and the HTTP status code, or a placeholder when Volley got no
            // response. The request body is replaced with "no body" outside debug mode.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 请求体可能包含密码，只在调试模式下输出
                LogUtils.i("response url: " + (VelsaVikConfig.getInstance().isDomainGo()?HttpUrlGoRouter.makeUrl(cmd):HttpUrlRouter.makeUrl(cmd))
                        + "\nresponse jsonRequest: "
                        + (jsonRequest == null || !VelsaVikConfig.getInstance().isDebug() ? "no body" : jsonRequest.toString())
                        + "\nresponse onResponse: " + (error.networkResponse == null ? "no error.networkResponse" : error.networkResponse.statusCode));

                // This compares the exact runtime class rather than using instanceof. Each listed
                // Volley type therefore reaches its own branch; NoConnectionError, for example,
                // does not match the NetworkError test. Any other subclass reports "unexpected
                // error". Every branch passes the same cmd to callback.onError.
                if (error.getClass().equals(AuthFailureError.class)) {
                    callback.onError(cmd,"Authentication failure when performing a Request.");
                } else if (error.getClass().equals(NetworkError.class)) {
                    callback.onError(cmd,"Network error");
                } else if (error.getClass().equals(NoConnectionError.class)) {
                    callback.onError(cmd,"No connection could be established.");
                } else if (error.getClass().equals(ParseError.class)) {
                    callback.onError(cmd,"Server's response could not be parsed.");
                } else if (error.getClass().equals(ClientError.class)) {
                    callback.onError(cmd,"Server responded with an error response indicating that the client has erred.");
                } else if (error.getClass().equals(ServerError.class)) {
                    callback.onError(cmd,"Server responded with an error response.");
                } else if (error.getClass().equals(TimeoutError.class)) {
                    callback.onError(cmd,"Connection or the socket timed out.");
                } else {
                    callback.onError(cmd,"unexpected error");
                }
            }
        });
    }
}

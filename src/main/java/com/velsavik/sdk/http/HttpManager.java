/*
 * Static entry points for the SDK's backend calls. Each one passes its arguments unchanged to the
 * VolleyHelper singleton, so callers never reach VolleyHelper directly. Where a call takes an
 * InnerCallback, its result comes back only through that callback. Calls without one, such as
 * init, initGame and loginOut, leave any outcome to VolleyHelper.
 */
package com.velsavik.sdk.http;

import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.http.callback.InnerCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpManager {

    /**
     * Takes no callback, so the caller cannot see whether the init request succeeded.
     */
    public static void init() {
        VolleyHelper.getInstance().init();
    }
    /**
     * Like init, this takes no callback and reports nothing back to the caller.
     */
    public static void initGame() {
        VolleyHelper.getInstance().initGame();
    }


    /**
     * Takes no credentials from the caller; anything it sends is put together inside VolleyHelper.
     */
    public static void visitorLogin(InnerCallback callback) {
        VolleyHelper.getInstance().visitorLogin(callback);
    }


    /**
     * Email and password are passed on as given, with no checks at this layer.
     */
    public static void login(String email, String pwd, InnerCallback callback) {
        VolleyHelper.getInstance().login(email, pwd, callback);
    }

    public static void tokenRefresh(InnerCallback callback) {
        VolleyHelper.getInstance().tokenRefresh(callback);
    }

    /**
     * channel names the provider; GoogleLoginHelper passes "google" together with its profile
     * JSON.
     */
    public static void socialLogin(String openId, String userInfo, String channel, InnerCallback callback) {
        VolleyHelper.getInstance().socialLogin(openId, userInfo, channel, callback);
    }

    /**
     * captcha is passed through unchecked alongside the email and password.
     */
    public static void register(String email, String pwd, String captcha, InnerCallback callback) {
        VolleyHelper.getInstance().register(email, pwd, captcha, callback);
    }

    public static void changePassword(String old, String newPassword, InnerCallback callback) {
        VolleyHelper.getInstance().changePassword(old, newPassword, callback);
    }

    /**
     * Takes no callback, so callers cannot tell whether the logout reached the server.
     */
    public static void loginOut() {
        VolleyHelper.getInstance().loginOut();
    }

    // 绑定社交账号
    public static void bindingSocial(String userInfo, String openId, String channel, InnerCallback callback) {
        // The argument order is userInfo then openId, the reverse of socialLogin; both are
        // strings, so swapping them still compiles.
        VolleyHelper.getInstance().bindingSocial(userInfo, openId, channel, callback);
    }

    // 绑定邮箱
    public static void bindingEmail(String email, String pwd, String code, InnerCallback callback) {
        VolleyHelper.getInstance().bindingEmail(email, pwd, code, callback);
    }

    // 发送邮件
    public static void sendEmail(String email, InnerCallback callback) {
        VolleyHelper.getInstance().sendEmail(email, callback);
    }

    public static void resetPassword(String email, String pwd, String code, InnerCallback callback) {
        VolleyHelper.getInstance().resetPassword(email, pwd, code, callback);
    }

    /**
     * serverId is an int, while the role id and both names are strings.
     */
    public static void userRole(int serverId, String serverName, String roleId, String roleName, InnerCallback callback) {
        VolleyHelper.getInstance().userRole(serverId, serverName, roleId, roleName, callback);
    }

    public static void upAdjustId(InnerCallback callback) {
        VolleyHelper.getInstance().upAdjustId(callback);
    }

    public static void upAdjustIdNew(String userId, InnerCallback callback) {
        VolleyHelper.getInstance().upAdjustIdNew(userId, callback);
    }

    //上传安装日志log
    public static void upInstallLog(JSONObject userInfo, InnerCallback callback) {
        // Takes the install log as a JSONObject, unlike the string profiles passed to socialLogin
        // and bindingSocial.
        VolleyHelper.getInstance().upInstallLog(userInfo, callback);
    }

    public static void uploadFirebaseToken(String token, InnerCallback callback) {
        VolleyHelper.getInstance().uploadFirebaseToken(token, callback);
    }

    /**
     * Unlike uploadFirebaseToken, this one also sends the game user id with the token.
     */
    public static void uploadFirebaseTokenNew(String token, String gameUserId, InnerCallback callback) {
        VolleyHelper.getInstance().uploadFirebaseTokenNew(token, gameUserId, callback);
    }

    public static void loadAnnouncement(InnerCallback callback) {
        VolleyHelper.getInstance().loadAnnouncement(callback);
    }

    public static void getRedDot(InnerCallback callback) {
        VolleyHelper.getInstance().getRedDot(callback);
    }


    public static void upUserInfo(String info, InnerCallback callback) {
        VolleyHelper.getInstance().upUserInfo(info, callback);
    }

    // Pay

    public static void order(GoatPayEntity payEntity, InnerCallback callback) {
        VolleyHelper.getInstance().order(payEntity, callback);
    }

    public static void verifyOrder(String orderId, String sign, String purchase, InnerCallback callback) {
        VolleyHelper.getInstance().verifyOrder(orderId, sign, purchase, callback);
    }

    public static void preVerify(String sign, String purchase, GoatPayEntity mGoatPayEntity, InnerCallback callback) {
        // Takes the whole pay entity together with the purchase data, unlike verifyOrder and
        // verifyBazaar, which take an order id.
        VolleyHelper.getInstance().preVerify(sign, purchase, mGoatPayEntity, callback);
    }

    public static void verifyBazaar(String orderId, String sign, String purchase, InnerCallback callback) {
        VolleyHelper.getInstance().verifyBazaar(orderId, sign, purchase, callback);
    }

    public static void openMessages(String messageId, String showDate, InnerCallback callback) {
        VolleyHelper.getInstance().openMessages(messageId, showDate, callback);
    }

    public static void paymentLog(HashMap<String, String> paymentlog, InnerCallback callback) {
        // The map is handed over as it is, with no checks at this layer.
        VolleyHelper.getInstance().paymentLog(paymentlog,callback);
    }

}

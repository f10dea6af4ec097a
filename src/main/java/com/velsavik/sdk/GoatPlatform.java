/*
 * Public static entry points of the SDK, where each method hands the caller's arguments straight
 * to GoatInternal.instance() and adds no checks, state or threading of its own. The calls cover
 * setup, login and account management, payment, event tracking, sharing and invites, device
 * information, support pages and the host activity's lifecycle callbacks. Many calls come as a
 * current form plus a @Deprecated form, and in several pairs the current form takes an Activity
 * but passes on exactly what the older form does. Results arrive through the callback objects,
 * except for the device getters, which return strings.
 */
package com.velsavik.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRedDotCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.internal.GoatInternal;

public class GoatPlatform {

    /**
     * 初始化
     *
     * @param activity
     */

    public static void gtInit(Activity activity) {
        GoatInternal.instance().init(activity);
    }

    /**
     * Same as gtInit(activity), with the SDK's debug mode set first.
     */
    public static void gtInit(Activity activity, boolean isDebug) {
        GoatInternal.instance().init(activity,isDebug);
    }

    /**
     * 登录
     *
     * @param callback 授权回调
     */
    public static void gtLogin(Activity activity, GoatLoginCallback callback) {
        // The activity argument is not passed on, so this call and the deprecated overload below
        // both end in login(callback).
        GoatInternal.instance().login(callback);
    }

    @Deprecated
    public static void gtLogin(GoatLoginCallback callback) {
        GoatInternal.instance().login(callback);
    }


    /**
     * 账号登录
     *
     * @param account  账号
     * @param password 密码
     */
    public static void gtAccountLogin(String account, String password, GoatLoginCallback callback) {
        // No check of account or password is made at this layer.
        GoatInternal.instance().userLogin(account, password, callback);
    }

    /**
     * 使用第三方账号登录
     *
     * @param platform 第三方平台
     */
    public static void gtSocialLogin(Activity activity, String platform, GoatLoginCallback callback) {
        // Unlike gtLogin, the activity is passed through here, and platform is a free string
        // handed on as is.
        GoatInternal.instance().socialLogin(activity, platform, callback);
    }

    /**
     * 登出
     */
    @Deprecated
    public static void gtLogOut() {
        GoatInternal.instance().logOut();
    }

    /**
     * 设备账号登录
     *
     * @param callback 授权回调
     */
    @Deprecated
    public static void gtVisitorLogin(GoatLoginCallback callback) {
        // Takes no account details, so only the callback reaches visitorLogin.
        GoatInternal.instance().visitorLogin(callback);
    }

    /**
     * 密码修改
     *
     * @param originalPassword 原始密码
     * @param newPassword      新密码
     * @param callback
     */
    public static void gtChangePassword(String originalPassword, String newPassword, GoatResetPasswordCallback callback) {
        GoatInternal.instance().changePassword(originalPassword, newPassword, callback);

    }

    /**
     * 密码重置
     *
     * @param account  帐号
     * @param password 密码
     * @param authCode 验证码
     * @param callback
     */
    public static void gtResetPassword(String account, String password, String authCode, GoatResetPasswordCallback callback) {
        GoatInternal.instance().resetPassword(account, password, authCode, callback);

    }

    /**
     * 绑定普通账号
     *
     * @param account  账号
     * @param password 密码
     * @param authCode 验证码
     */
    public static void gtBindingAccount(String account, String password, String authCode, GoatBindCallback callback) {
        // Account binding and social binding share one internal call. This one fills account,
        // password and authCode and puts the fixed string "common" in the fourth slot, while
        // gtBindingSocial passes null for the first three and the caller's platform name in the
        // fourth.
        GoatInternal.instance().binding(account, password, authCode, "common", callback);
    }


    @Deprecated
    public static void gtRegister(String account, String password, String authCode, GoatRegisterCallback callback) {
        GoatInternal.instance().register(account, password, authCode, callback);
    }


    /**
     * 绑定第三方帐号
     */
    public static void gtBindingSocial(Activity activity, String platform, GoatBindCallback callback) {
        // The activity is not passed on, so this behaves the same as the deprecated two-argument
        // form below.
        GoatInternal.instance().binding(null, null, null, platform, callback);
    }

    @Deprecated
    public static void gtBindingSocial(String platform, GoatBindCallback callback) {
        GoatInternal.instance().binding(null, null, null, platform, callback);
    }

    /**
     * 发送邮件
     */
    public static void gtSendEmail(String email, GoatSendEmailCallback callback) {
        GoatInternal.instance().sendEmail(email, callback);
    }

    /**
     * 充值接口
     *
     * @param entity 充值实体
     */

    public static void gtPay(Activity activity, GoatPayEntity entity, GoatPayCallback callback) {
        // Payment hands the activity on, unlike the login and binding calls that drop theirs.
        GoatInternal.instance().pay(activity, entity, callback);
    }

    public static void gtPreRegReward(Activity activity, GoatPayEntity entity, GoatPayCallback callback) {
        // Takes the same entity and callback types as gtPay and also keeps the activity, but goes
        // to the separate gtPreRegReward method on GoatInternal.
        GoatInternal.instance().gtPreRegReward(activity, entity, callback);
    }

    /**
     * 行为打点
     *
     * @param entity 事件实体
     */
    public static void gtTrackEvent(Activity activity, GoatTrackingEventEntity entity) {
        GoatInternal.instance().trackEvent(activity, entity);
    }

    /**
     * 角色上报
     *
     * @param serverId   区服ID
     * @param serverName 区服名称
     * @param roleId     角色ID
     * @param roleName   角色昵称
     */
    public static void gtBindRole(int serverId, String serverName, String roleId, String roleName) {
        // gtBindRole and the deprecated gtUserRole both end in userRole with the same four
        // arguments in the same order. Note that serverId is an int while roleId is a String.
        GoatInternal.instance().userRole(serverId, serverName, roleId, roleName);
    }

    @Deprecated
    public static void gtUserRole(int serverId, String serverName, String roleId, String roleName) {
        GoatInternal.instance().userRole(serverId, serverName, roleId, roleName);
    }

    /**
     * 分享Facebook链接
     *
     * @param url      点击跳转的链接
     * @param callback 分享结果回调
     */
    public static void gtShareUrlToFb(Activity activity, String url, GoatShareCallback callback) {
        // The sharing and invite calls all pass the activity and callback through unchanged, and
        // the outcome arrives on the callback rather than as a return value.
        GoatInternal.instance().shareUrlToFb(activity, url, callback);
    }

    /**
     * 分享Facebook图片
     *
     * @param image    分享的图片
     * @param callback 分享结果回调
     */
    public static void gtShareImageToFb(Activity activity, Bitmap image, GoatShareCallback callback) {
        GoatInternal.instance().shareImageToFb(activity, image, callback);
    }

    /**
     * 邀请好友
     *
     * @param message  邀请文案
     * @param callback 邀请结果回调
     */
    public static void gtInviteToFb(Activity activity, String message, GoatInviteCallback callback) {
        GoatInternal.instance().inviteToFb(activity, message, callback);
    }

    public static String gtDeviceId() {
        // The five getters here return whatever GoatInternal reports, with nothing cached in this
        // class, so each call asks again.
        return GoatInternal.instance().getDeviceId();
    }

    public static String gtAdId() {
        return GoatInternal.instance().getAdId();
    }

    public static String gtPlatform() {
        return GoatInternal.instance().getPlatform();
    }

    public static String gtDeviceModel() {
        return GoatInternal.instance().getDeviceModel();
    }

    public static String gtNetWorkType() {
        return GoatInternal.instance().getNetWorkType();
    }

    /**
     * 加载公告
     */
    public static void gtAnnouncement(Activity activity, GoatAnnounceCallback callback) {
        GoatInternal.instance().loadAnnouncement(activity, callback);
    }

    /**
     * 获取红点信息
     * @param callback
     */

    public static void gtRedDot(GoatRedDotCallback callback){
        GoatInternal.instance().getRedDot(callback);
    }

    public static void gtSetUserInfo(String info){
        // The info string is passed through unparsed, and this layer sets no format for it.
        GoatInternal.instance().gtSetUserInfo(info);
    }

    public static void gtCustomService(Activity activity, String roleId, String roleName,
                                       int roleLevel, int serverId, String serverName){
        // roleLevel and serverId are ints. This overload needs the player details, while the
        // deprecated one takes only the activity.
        GoatInternal.instance().openCustomService(activity, roleId, roleName, roleLevel, serverId, serverName);
    }


    /**
     * 打开H5链接
     * @param activity
     * @param url
     */
    public static void gtOpenUrl(Activity activity, String url) {
        GoatInternal.instance().openUrl(activity, url);
    }

    @Deprecated
    public static void gtOpenUrl(String url) {
        // Without an activity, this goes to the one-argument openUrl, which is a different
        // internal method from the one the current overload uses.
        GoatInternal.instance().openUrl(url);
    }

    /**
     * 打开小k客服
     * @param activity
     */
    public static void gtXkService(Activity activity){
        GoatInternal.instance().openXkService(activity);
    }

    @Deprecated
    public static void gtCustomService(Activity activity) {
        // This overload reaches the one-argument openCustomService, so no role or server details
        // are sent.
        GoatInternal.instance().openCustomService(activity);
    }

    /**
     * 打开市场
     *
     * @param activity
     */
    public static void gtOpenMarket(Activity activity) {
        GoatInternal.instance().gotoMarket(activity);
    }

    /**
     * sdcard 权限获取
     */
    public static void gtStoragePermissions(Activity activity,GoatPermissionCallback callback) {
        // The permission result comes back only through the callback.
        GoatInternal.instance().storagePermissions(activity,callback);
    }

    public static void onDestroy(Activity activity) {
        // The activity is ignored here. onDestroy, onResume and onActivityResult each forward the
        // same call as their deprecated forms.
        GoatInternal.instance().onDestroy();
    }

    @Deprecated
    public static void onDestroy() {
        GoatInternal.instance().onDestroy();
    }

    public static void onResume(Activity activity) {
        GoatInternal.instance().onResume();
    }

    @Deprecated
    public static void onResume() {
        GoatInternal.instance().onResume();
    }

    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, @Nullable Intent data) {
        // requestCode, resultCode and data are handed on unchanged, and data may be null, as the
        // annotation allows.
        GoatInternal.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Deprecated
    public static void onActivityResult(int requestCode,
                                        int resultCode, @Nullable Intent data) {
        GoatInternal.instance().onActivityResult(requestCode, resultCode, data);
    }
}

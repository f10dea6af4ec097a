/*
 * Builds the full request URL for a HttpCommands code by choosing a host and then adding a path.
 * The host depends on the command's group and on VelsaVikConfig.isDebug. Announcements are the
 * exception: they prefer a game URL stored in GoatDataHelper. A command that belongs to no group
 * falls back to the user host, and a command with no path case gets just the host.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.LogUtils;

class HttpUrlGoRouter {
    private static final String HOST_GAMES_API = "https://portal.platform.example";

    /**
     * Same value as the release host, so the debug flag makes no difference to announcement
     * requests.
     */
    private static final String HOST_GAMES_API_DEBUG = "https://portal.platform.example";
    private static final String HOST_GAMES_OPEN_MESSAGES = "https://msgservice.platform.example/";

    private static final String HOST_GAMES_OPEN_MESSAGES_DEBUG = "https://msgservice.platform.example/";

    /**
     * Only this host and the SDK host have sandbox values for debug; every other host has the same
     * debug and release value.
     */
    private static final String HOST_API = "https://api.platform.example/api/v1/";

    private static final String HOST_API_DEBUG = "https://apisandbox.platform.example/api/v1/";

    private static final String HOST_PAY_API = "https://pay.platform.example/api/v1/";

    private static final String HOST_PAY_API_DEBUG = "https://pay.platform.example/api/v1/";

    private static final String HOST_LOGIN_API = "https://login.platform.example/api/v1/";

    private static final String HOST_LOGIN_API_DEBUG = "https://login.platform.example/api/v1/";

    private static final String HOST_USER_API = "https://user.platform.example/api/v1/";

    private static final String HOST_USER_API_DEBUG = "https://user.platform.example/api/v1/";

    private static final String HOST_SDK_API = "https://sdk.platform.example/api/v1/";

    private static final String HOST_SDK_API_DEBUG = "https://sdksandbox.platform.example/api/v1/";

    private static final String HTTP_INIT = "game2";
    private static final String HTTP_REGISTER = "register";          // 注册
    private static final String HTTP_LOGIN = "emailIn";             // 登录
    private static final String HTTP_VISITOR_LOGIN = "quickStart";    // 游客登录
    private static final String HTTP_SOCIAL_LOGIN = "thirdIn";       // 社交登录
    private static final String HTTP_CHANG_PASSWORD = "changePassword";  // 修改密码
    private static final String HTTP_LOGIN_OUT = "logout";          // 退出登录
    private static final String HTTP_BINDING = "binding";           // 绑定
    private static final String HTTP_SEND_EMAIL = "sendEmail";       // 发送邮件
    private static final String HTTP_RESET_PASSWORD = "resetPassword"; // 重置密码 (邮件)
    /**
     * Same path as HTTP_VISITOR_LOGIN, and both commands go to the login host, so token refresh
     * and visitor login build the same URL.
     */
    private static final String HTTP_TOKEN_REFRESH = "quickStart";    // 刷新 token
    private static final String HTTP_USER_ROLE = "userRole";     // 上传角色信息
    private static final String HTTP_FIREBASE_TOKEN = "userToken";        // 推送 token
    private static final String HTTP_FIREBASE_TOKEN_NEW = "firebase/upload";        // 推送 token
    private static final String HTTP_ADJUST_NEW = "adjust/upload";        // 推送 adjust
    private static final String HTTP_UP_USER_INFO = "userInfo";        // 上传UserInfo

    /**
     * Starts with a slash because the games host has no trailing slash; a stored game URL that
     * ends in a slash would give a double slash.
     */
    private static final String HTTP_ANNOUNCEMENT = "/api/loadPost/client";    // Announcement
    private static final String HTTP_OPEN_MESSAGES = "tpApi/openMessages";

    private static final String HTTP_CREATE_ORDER = "order"; // 获取订单
    private static final String HTTP_VERIFY_ORDER = "verify"; // 验证订单
    private static final String HTTP_VERIFY_BAZAAR = "verifyBazaar"; // 验证订单
    private static final String HTTP_PRE_VERIFY = "preVerify"; // 验证订单
    private static final String HTTP_PAYMENT_LOG= "payment/log"; // payment Log

    private static final String HTTP_ADJUST = "adjust"; // 上传adjustId


    /**
     * 通过 cmd 生成 url
     */
    static String makeUrl(int cmd) {
        // For example, HTTP_LOGIN (2) with debug off gives the login host plus "emailIn", while
        // HTTP_CHANG_PASSWORD (5) matches no group and gets the user host plus "changePassword".
        StringBuilder sb = new StringBuilder();
        String url = "";
        if (cmd == HttpCommands.HTTP_INIT
                || cmd == HttpCommands.HTTP_REGISTER
                || cmd == HttpCommands.HTTP_USER_ROLE
                || cmd == HttpCommands.HTTP_FIREBASE_TOKEN
                || cmd == HttpCommands.HTTP_VERIFY_BAZAAR
                || cmd == HttpCommands.HTTP_PRE_VERIFY) {
            // General API host for init, register, user role, the old Firebase token, Bazaar
            // verification and pre-verification.
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_API_DEBUG : HOST_API;
        } else if (cmd == HttpCommands.HTTP_VISITOR_LOGIN
                || cmd == HttpCommands.HTTP_TOKEN_REFRESH
                || cmd == HttpCommands.HTTP_SOCIAL_LOGIN
                || cmd == HttpCommands.HTTP_LOGIN
                || cmd == HttpCommands.HTTP_LOGIN_OUT) {
            // Login host for visitor login, token refresh, social login, email login and logout.
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_LOGIN_API_DEBUG : HOST_LOGIN_API;
        } else if (cmd == HttpCommands.HTTP_CREATE_ORDER
                || cmd == HttpCommands.HTTP_VERIFY_ORDER) {
            // Only order creation and verification go to the pay host; the Bazaar and pre-verify
            // commands use the general API host above.
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_PAY_API_DEBUG : HOST_PAY_API;
        } else if (cmd == HttpCommands.HTTP_ADJUST_NEW
                || cmd == HttpCommands.HTTP_FIREBASE_TOKEN_NEW
                || cmd ==HttpCommands.HTTP_PAYMENT_LOG) {
            // SDK host for the newer Adjust and Firebase uploads and for payment logs.
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_SDK_API_DEBUG : HOST_SDK_API;
        } else if (cmd == HttpCommands.HTTP_ANNOUNCEMENT) {

            // A non-empty game URL from GoatDataHelper is used whatever the debug flag says;
            // otherwise an error is logged and the games host is used.
            if (!TextUtils.isEmpty(GoatDataHelper.instance().getGameUrl())){
                url = GoatDataHelper.instance().getGameUrl();
            }else {
                LogUtils.e("GoatDataHelper getGameUrl is null ");
                url = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_API_DEBUG : HOST_GAMES_API;
            }

        } else if (cmd == HttpCommands.HTTP_OPEN_MESSAGES){
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_OPEN_MESSAGES_DEBUG : HOST_GAMES_OPEN_MESSAGES;
        } else {
            // All other codes use the user host: password change, binding, email, reset, user
            // info, HTTP_RED_DOT, HTTP_TRACK_EVENT, HTTP_INSTALL_LOG and any unknown code.
            url = VelsaVikConfig.getInstance().isDebug() ? HOST_USER_API_DEBUG : HOST_USER_API;
        }

        // Stays empty for codes with no case below, so HTTP_RED_DOT, HTTP_TRACK_EVENT,
        // HTTP_INSTALL_LOG and unknown codes give only the host URL.
        String path = "";
        // API
        switch (cmd) {
            case HttpCommands.HTTP_INIT:
                path = HTTP_INIT;
                break;
            case HttpCommands.HTTP_REGISTER:
                path = HTTP_REGISTER;
                break;
            case HttpCommands.HTTP_LOGIN:
                path = HTTP_LOGIN;
                break;
            case HttpCommands.HTTP_VISITOR_LOGIN:
                path = HTTP_VISITOR_LOGIN;
                break;
            case HttpCommands.HTTP_SOCIAL_LOGIN:
                path = HTTP_SOCIAL_LOGIN;
                break;
            case HttpCommands.HTTP_CHANG_PASSWORD:
                path = HTTP_CHANG_PASSWORD;
                break;
            case HttpCommands.HTTP_LOGIN_OUT:
                path = HTTP_LOGIN_OUT;
                break;
            case HttpCommands.HTTP_BINDING:
                path = HTTP_BINDING;
                break;
            case HttpCommands.HTTP_SEND_EMAIL:
                path = HTTP_SEND_EMAIL;
                break;
            case HttpCommands.HTTP_RESET_PASSWORD:
                path = HTTP_RESET_PASSWORD;
                break;
            case HttpCommands.HTTP_TOKEN_REFRESH:
                path = HTTP_TOKEN_REFRESH;
                break;
            case HttpCommands.HTTP_USER_ROLE:
                path = HTTP_USER_ROLE;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN:
                path = HTTP_FIREBASE_TOKEN;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
                path = HTTP_FIREBASE_TOKEN_NEW;
                break;
            case HttpCommands.HTTP_ADJUST_NEW:
                path = HTTP_ADJUST_NEW;
                break;
            case HttpCommands.HTTP_PAYMENT_LOG:
                path = HTTP_PAYMENT_LOG;
                break;
            case HttpCommands.HTTP_ANNOUNCEMENT:
                path = HTTP_ANNOUNCEMENT;
                break;
            case HttpCommands.HTTP_OPEN_MESSAGES:
                path = HTTP_OPEN_MESSAGES;
                break;
            case HttpCommands.HTTP_UP_USER_INFO:
                path = HTTP_UP_USER_INFO;
                break;
            // Pay
            case HttpCommands.HTTP_CREATE_ORDER:
                path = HTTP_CREATE_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_ORDER:
                path = HTTP_VERIFY_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_BAZAAR:
                path = HTTP_VERIFY_BAZAAR;
                break;
            case HttpCommands.HTTP_PRE_VERIFY:
                path = HTTP_PRE_VERIFY;
                break;
            // A new command needs a case here, and also an entry in the host chain above unless it
            // belongs on the user host.
            default:
                break;
        }
        // Host and path are joined with no separator check; the API host constants end in a slash
        // and the API paths do not start with one.
        sb.append(url).append(path);
        return sb.toString();
    }

}

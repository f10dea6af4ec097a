/*
 * Builds the full request URL for an integer command code by joining a base host with a path
 * suffix. makeUrl first picks the host. The SDK host serves the new Firebase-token, new Adjust and
 * payment-log commands. Announcements use a game URL sent by the server, or the portal host when
 * none is cached. Open messages use the message-service host, the red-dot count uses the customer
 * host, and every other code uses the general API host. Each host except message service has a
 * debug and a release variant chosen by VelsaVikConfig.isDebug(). The class keeps no state of its
 * own, so the result changes only with the config and the cached game URL.
 */
package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.LogUtils;

/**
 * VolleyHelper.Request uses this router whenever VelsaVikConfig.isDomainGo() is false.
 */
class HttpUrlRouter {
    private static final String HOST_SDK_API = "https://sdk.publisher.example/api/v1/";
    private static final String HOST_SDK_API_DEBUG = "https://sdksandbox.publisher.example/api/v1/";
    private static final String HOST_API = "https://api.publisher.example/api/v1/";
    private static final String HOST_API_DEBUG = "https://apisandbox.publisher.example/api/v1/";
    private static final String HOST_GAMES_API = "https://portal.publisher.example";
    private static final String HOST_GAMES_API_DEBUG = "https://portalsandbox.publisher.example";
    //红点
    private static final String HOST_GAMES_RED_DOT = "https://customer.publisher.example/api";
    private static final String HOST_GAMES_RED_DOT_DEBUG = "https://customersandbox.publisher.example/api";
    /**
     * These are path suffixes that makeUrl's switch appends after the host. The host branch, not
     * the suffix, decides which server a command reaches.
     */
    private static final String HTTP_INIT = "game2";
    private static final String HTTP_FIREBASE_TOKEN_NEW = "firebase/upload";
    private static final String HTTP_ADJUST_NEW = "adjust/upload";
    private static final String HTTP_FIREBASE_TOKEN = "userToken";
    private static final String HTTP_LOGIN = "login";
    private static final String HTTP_TOKEN_REFRESH = "tokenRefresh";
    private static final String HTTP_VISITOR_LOGIN = "visitorLogin";
    private static final String HTTP_REGISTER = "register";
    private static final String HTTP_SOCIAL_LOGIN = "socialiteLogin";
    private static final String HTTP_CHANG_PASSWORD = "changePassword";
    private static final String HTTP_LOGIN_OUT = "logOut";
    private static final String HTTP_BINDING = "binding";
    private static final String HTTP_SEND_EMAIL = "sendEmail";
    private static final String HTTP_RESET_PASSWORD = "resetPassword";
    private static final String HTTP_USER_ROLE = "userRole";
    private static final String HTTP_ADJUST = "adjust";
    private static final String HTTP_INSTALL_LOG = "install/log";
    private static final String HTTP_UP_USER_INFO = "userInfo";
    private static final String HTTP_CREATE_ORDER = "order";
    private static final String HTTP_VERIFY_ORDER = "verify";
    private static final String HTTP_PRE_VERIFY = "preVerify";
    private static final String HTTP_VERIFY_BAZAAR = "verifyBazaar";
    private static final String HTTP_OPEN_MESSAGES = "tpApi/openMessages";
    //公告
    private static final String HTTP_ANNOUNCEMENT = "/api/loadPost/client";
    //红点
    private static final String HTTP_RED_DOT = "/customerComment/getUnread";
    private static final String HTTP_PAYMENT_LOG = "payment/log";
    //消息地址 是否是沙盒模式都是一个地址
    private static final String HOST_GAMES_OPEN_MESSAGES = "https://msgservice.publisher.example/";
    private static final String HOST_GAMES_OPEN_MESSAGES_DEBUG = "https://msgservice.publisher.example/";

    /**
     * Returns the host followed by the path for cmd. The config is read on every call, so a change
     * to debug mode takes effect on the next URL built. A code with no case still gets a host, but
     * its suffix stays empty.
     */
    static String makeUrl(int cmd) {
        StringBuilder sb = new StringBuilder();
        String baseUrl = "";
        // The host checks run in this order and the first match wins. The switch below matches the
        // same cmd a second time to pick the path.
        if (cmd == HttpCommands.HTTP_FIREBASE_TOKEN_NEW
                || cmd == HttpCommands.HTTP_ADJUST_NEW
                || cmd == HttpCommands.HTTP_PAYMENT_LOG) {
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_SDK_API_DEBUG : HOST_SDK_API;
        } else if(cmd == HttpCommands.HTTP_ANNOUNCEMENT){
            // 优先使用服务端下发的游戏地址
            if (!TextUtils.isEmpty(GoatDataHelper.instance().getGameUrl())) {
                baseUrl = GoatDataHelper.instance().getGameUrl();
            } else {
                // A null or empty game URL is only logged here. The code then falls back to the
                // portal host for the current mode.
                LogUtils.e("GoatDataHelper getGameUrl is null ");
                baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_API_DEBUG : HOST_GAMES_API;
            }
        }else if (cmd  == HttpCommands.HTTP_OPEN_MESSAGES){
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_OPEN_MESSAGES_DEBUG : HOST_GAMES_OPEN_MESSAGES;
        }else if(cmd == HttpCommands.HTTP_RED_DOT){
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_RED_DOT_DEBUG : HOST_GAMES_RED_DOT;
        }else {
            // All remaining codes land here, including codes that have no path case below.
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_API_DEBUG : HOST_API;
        }

        sb.append(baseUrl);

        String cmdUrl = "";
        switch (cmd) {
            case HttpCommands.HTTP_ANNOUNCEMENT:
                cmdUrl = HTTP_ANNOUNCEMENT;
                break;
            case HttpCommands.HTTP_OPEN_MESSAGES:
                cmdUrl = HTTP_OPEN_MESSAGES;
                break;
            case HttpCommands.HTTP_RED_DOT:
                cmdUrl = HTTP_RED_DOT;
                break;
            case HttpCommands.HTTP_INIT:
                cmdUrl = HTTP_INIT;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN_NEW:
                cmdUrl = HTTP_FIREBASE_TOKEN_NEW;
                break;
            case HttpCommands.HTTP_ADJUST_NEW:
                cmdUrl = HTTP_ADJUST_NEW;
                break;
            case HttpCommands.HTTP_FIREBASE_TOKEN:
                cmdUrl = HTTP_FIREBASE_TOKEN;
                break;
            case HttpCommands.HTTP_LOGIN:
                cmdUrl = HTTP_LOGIN;
                break;
            case HttpCommands.HTTP_VISITOR_LOGIN:
                cmdUrl = HTTP_VISITOR_LOGIN;
                break;
            case HttpCommands.HTTP_REGISTER:
                cmdUrl = HTTP_REGISTER;
                break;
            case HttpCommands.HTTP_SOCIAL_LOGIN:
                cmdUrl = HTTP_SOCIAL_LOGIN;
                break;
            case HttpCommands.HTTP_CHANG_PASSWORD:
                cmdUrl = HTTP_CHANG_PASSWORD;
                break;
            case HttpCommands.HTTP_LOGIN_OUT:
                cmdUrl = HTTP_LOGIN_OUT;
                break;
            case HttpCommands.HTTP_BINDING:
                cmdUrl = HTTP_BINDING;
                break;
            case HttpCommands.HTTP_SEND_EMAIL:
                cmdUrl = HTTP_SEND_EMAIL;
                break;
            case HttpCommands.HTTP_RESET_PASSWORD:
                cmdUrl = HTTP_RESET_PASSWORD;
                break;
            case HttpCommands.HTTP_TOKEN_REFRESH:
                cmdUrl = HTTP_TOKEN_REFRESH;
                break;
            case HttpCommands.HTTP_USER_ROLE:
                cmdUrl = HTTP_USER_ROLE;
                break;
            case HttpCommands.HTTP_INSTALL_LOG:
                cmdUrl = HTTP_INSTALL_LOG;
                break;
            case HttpCommands.HTTP_UP_USER_INFO:
                cmdUrl = HTTP_UP_USER_INFO;
                break;
            case HttpCommands.HTTP_CREATE_ORDER:
                cmdUrl = HTTP_CREATE_ORDER;
                break;
            case HttpCommands.HTTP_VERIFY_ORDER:
                cmdUrl = HTTP_VERIFY_ORDER;
                break;
            case HttpCommands.HTTP_PRE_VERIFY:
                cmdUrl = HTTP_PRE_VERIFY;
                break;
            case HttpCommands.HTTP_VERIFY_BAZAAR:
                cmdUrl = HTTP_VERIFY_BAZAAR;
                break;
            case HttpCommands.HTTP_PAYMENT_LOG:
                cmdUrl = HTTP_PAYMENT_LOG;
                break;
            default:
                break;
        }
        sb.append(cmdUrl);
        return sb.toString();
    }
}

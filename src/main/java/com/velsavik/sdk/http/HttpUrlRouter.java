package com.velsavik.sdk.http;

import android.text.TextUtils;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.utils.LogUtils;

/**
 * Maps a command number to a full request URL: the host is picked from the command group and the
 * debug flag, then the command's path is appended.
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
     * An unknown command still returns a non-null string: the general API host with an empty path,
     * so 999 gives just HOST_API or HOST_API_DEBUG.
     */
    static String makeUrl(int cmd) {
        StringBuilder sb = new StringBuilder();
        String baseUrl = "";
        // Commands 14, 15 and 108 go to the SDK host rather than the general API host.
        if (cmd == 14
                || cmd == 15
                || cmd == 108) {
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_SDK_API_DEBUG : HOST_SDK_API;
        } else if(cmd == 300){
            // 优先使用服务端下发的游戏地址
            if (!TextUtils.isEmpty(GoatDataHelper.instance().getGameUrl())) {
                baseUrl = GoatDataHelper.instance().getGameUrl();
            } else {
                LogUtils.e("GoatDataHelper getGameUrl is null ");
                baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_API_DEBUG : HOST_GAMES_API;
            }
        }else if (cmd  == 400){
            // Both message constants are equal, so the debug flag does not change this host.
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_OPEN_MESSAGES_DEBUG : HOST_GAMES_OPEN_MESSAGES;
        }else if(cmd == 107){
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_GAMES_RED_DOT_DEBUG : HOST_GAMES_RED_DOT;
        }else {
            // All remaining commands, including 0 to 17 and 100 to 103, use the general API host.
            baseUrl = VelsaVikConfig.getInstance().isDebug() ? HOST_API_DEBUG : HOST_API;
        }

        sb.append(baseUrl);

        String cmdUrl = "";
        // The command numbers here must match the host groups above, so a new command needs an
        // entry in both places.
        switch (cmd) {
            case 300:
                cmdUrl = HTTP_ANNOUNCEMENT;
                break;
            case 400:
                cmdUrl = HTTP_OPEN_MESSAGES;
                break;
            case 107:
                cmdUrl = HTTP_RED_DOT;
                break;
            case 0:
                cmdUrl = HTTP_INIT;
                break;
            case 14:
                cmdUrl = HTTP_FIREBASE_TOKEN_NEW;
                break;
            case 15:
                cmdUrl = HTTP_ADJUST_NEW;
                break;
            case 13:
                cmdUrl = HTTP_FIREBASE_TOKEN;
                break;
            case 2:
                cmdUrl = HTTP_LOGIN;
                break;
            case 3:
                cmdUrl = HTTP_VISITOR_LOGIN;
                break;
            case 1:
                cmdUrl = HTTP_REGISTER;
                break;
            case 4:
                cmdUrl = HTTP_SOCIAL_LOGIN;
                break;
            case 5:
                cmdUrl = HTTP_CHANG_PASSWORD;
                break;
            case 6:
                cmdUrl = HTTP_LOGIN_OUT;
                break;
            case 7:
                cmdUrl = HTTP_BINDING;
                break;
            case 8:
                cmdUrl = HTTP_SEND_EMAIL;
                break;
            case 9:
                cmdUrl = HTTP_RESET_PASSWORD;
                break;
            case 10:
                cmdUrl = HTTP_TOKEN_REFRESH;
                break;
            case 11:
                cmdUrl = HTTP_USER_ROLE;
                break;
            case 17:
                cmdUrl = HTTP_INSTALL_LOG;
                break;
            case 16:
                cmdUrl = HTTP_UP_USER_INFO;
                break;
            case 100:
                cmdUrl = HTTP_CREATE_ORDER;
                break;
            case 101:
                cmdUrl = HTTP_VERIFY_ORDER;
                break;
            case 103:
                cmdUrl = HTTP_PRE_VERIFY;
                break;
            case 102:
                cmdUrl = HTTP_VERIFY_BAZAAR;
                break;
            case 108:
                cmdUrl = HTTP_PAYMENT_LOG;
                break;
            default:
                break;
        }
        sb.append(cmdUrl);
        return sb.toString();
    }
}

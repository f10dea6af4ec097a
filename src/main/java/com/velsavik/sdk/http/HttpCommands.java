package com.velsavik.sdk.http;

/**
 * Command codes that HttpUrlGoRouter maps to a host and path; number 12 is unused.
 */
public class HttpCommands {

    // API
    public static final int HTTP_INIT = 0; // 初始化
    public static final int HTTP_REGISTER = 1; // 注册
    public static final int HTTP_LOGIN = 2; // 登录
    public static final int HTTP_VISITOR_LOGIN = 3; // 游客登录
    public static final int HTTP_SOCIAL_LOGIN = 4; // 社交登录
    public static final int HTTP_CHANG_PASSWORD = 5; // 修改密码
    public static final int HTTP_LOGIN_OUT = 6; // 退出登录
    public static final int HTTP_BINDING = 7; // 绑定
    public static final int HTTP_SEND_EMAIL = 8; // 发送邮件
    public static final int HTTP_RESET_PASSWORD = 9; // 重置密码 (邮件)
    public static final int HTTP_TOKEN_REFRESH = 10; // 刷新 token
    public static final int HTTP_USER_ROLE = 11; // 上传角色信息
    public static final int HTTP_FIREBASE_TOKEN = 13; // 上传 Firebase token
    /**
     * Code 14 goes to the sdk host while 13 goes to the api host.
     */
    public static final int HTTP_FIREBASE_TOKEN_NEW = 14; // 上传 Firebase token
    public static final int HTTP_ADJUST_NEW = 15; // 上传adjust
    public static final int HTTP_INSTALL_LOG = 17; // 上传安装过程的log日志

    // Game
    public static final int HTTP_ANNOUNCEMENT = 300; // Announcement
    /**
     * HttpUrlGoRouter has no case for 200 and 17, so they resolve to the user host with no path.
     */
    public static final int HTTP_TRACK_EVENT = 200; // track event
    public static final int HTTP_UP_USER_INFO = 16; // 上传userInfo
    public static final int HTTP_OPEN_MESSAGES = 400; // Messages

    // Pay
    public static final int HTTP_CREATE_ORDER = 100; // 获取订单号
    public static final int HTTP_VERIFY_ORDER = 101; // 验证订单
    public static final int HTTP_VERIFY_BAZAAR = 102; // 验证 Bazaar 订单
    public static final int HTTP_PRE_VERIFY = 103; //预验证订单
    public static final int HTTP_RED_DOT = 107; //Red Dot
    public static final int HTTP_PAYMENT_LOG = 108; //Payment Log


}

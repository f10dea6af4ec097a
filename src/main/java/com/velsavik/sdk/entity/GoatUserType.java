/*
 * Fixed type strings for social login and account binding; each binding value equals the matching
 * login value, such as "facebook".
 */
package com.velsavik.sdk.entity;

public class GoatUserType {

    public static final String TYPE_LOGIN_ACCOUNT = "common";
    public static final String TYPE_LOGIN_FACEBOOK = "facebook";
    public static final String TYPE_LOGIN_GOOGLE = "google";

    /**
     * Email binding uses the same "common" value as plain account login.
     */
    public static final String TYPE_BINGING_EMAIL = "common";
    public static final String TYPE_BINGING_FACEBOOK = "facebook";
    public static final String TYPE_BINGING_GOOGLE = "google";
}

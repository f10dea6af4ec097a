package com.velsavik.sdk.entity;

import org.json.JSONObject;

/**
 * The signed-in account as the server reported it.
 */
public class GoatUserEntity {
    private String nick;
    private String username;
    private String userId;
    private String email;
    private String avatar;
    /**
     * create, reset, email and avatar have no getters; toString is the only place they show.
     */
    private boolean create;
    private boolean reset;
    private boolean bound;
    /**
     * Session token. toString leaves it out, so its output can go to the log without it.
     */
    private String token;
    private String userType;
    private int aliasId;
    private JSONObject data;
    /**
     * timestamp and sign are set after create() and stay null until then; toString then prints
     * "null".
     */
    private String timestamp;
    private String sign;

    /**
     * Built only through create(). data, timestamp and sign are set afterwards.
     */
    private GoatUserEntity() {
    }

    /**
     * @param create   the account was newly created for this device
     * @param bound    the account is bound to an email or social account
     * @param userType the login type, e.g. "common"
     */
    public static GoatUserEntity create(String nick, String username, String userId, String email, String avatar,
                                        boolean create, boolean reset, boolean bound, String token,
                                        String userType, int aliasId) {
        GoatUserEntity entity = new GoatUserEntity();
        entity.nick = nick;
        entity.username = username;
        entity.userId = userId;
        entity.email = email;
        entity.avatar = avatar;
        entity.create = create;
        entity.reset = reset;
        entity.bound = bound;
        entity.token = token;
        entity.userType = userType;
        entity.aliasId = aliasId;
        return entity;
    }

    /** the whole server reply the entity was made from */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getNick() {
        return nick;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserType() {
        return userType;
    }

    public int getAliasId() {
        return aliasId;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * The fields for the log; the token and the raw reply are left out.
     */
    @Override
    public String toString() {
        return "GoatUserEntity{nick='" + nick + "', username='" + username + "', userId='" + userId
                + "', email='" + email + "', avatar='" + avatar + "', create=" + create + ", reset=" + reset
                + ", bound=" + bound + ", userType='" + userType + "', aliasId=" + aliasId
                + ", timestamp='" + timestamp + "', sign='" + sign + "'}";
    }
}

package com.velsavik.sdk.entity;

import android.os.Bundle;

/**
 * A tracking event from the game: its name, the channels it goes to ("GOAT", "ADJUST",
 * "FIREBASE", "FACEBOOK" or "ALL") and optional role details. Each role detail that is set also
 * goes into the event's Bundle, which is sent as the event parameters.
 */
public class GoatTrackingEventEntity {
    private String eventName;
    /**
     * Set as varargs, e.g. setEventChannel("ADJUST", "FIREBASE"). It stays null until set.
     */
    private String[] eventChannel;
    private String roleID;
    private String roleName;
    private int roleLevel;
    private int serverID;
    private String serverName;
    /**
     * Filled by the setters. getBundle returns this same Bundle, so anything put into it goes out
     * with the event.
     */
    private final Bundle bundle = new Bundle();

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String[] getEventChannel() {
        return eventChannel;
    }

    public void setEventChannel(String... eventChannel) {
        this.eventChannel = eventChannel;
    }

    /**
     * The parameters set so far, e.g. role_id, role_name, role_level, server_id, server_name,
     * money_num, role_create_time and vip.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
        // A null id still puts the key, with a null value.
        bundle.putString("role_id", roleID);
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        bundle.putString("role_name", roleName);
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
        // Int values are stored as longs, so readers need getLong; getInt on these keys gives its
        // default.
        bundle.putLong("role_level", roleLevel);
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
        bundle.putLong("server_id", serverID);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
        bundle.putString("server_name", serverName);
    }

    public void setMoneyNum(int moneyNum) {
        // Kept only in the Bundle: there is no field or getter for it.
        bundle.putLong("money_num", moneyNum);
    }

    public void setRoleCreateTime(int roleCreateTime) {
        bundle.putLong("role_create_time", roleCreateTime);
    }

    public void setVip(String vip) {
        bundle.putString("vip", vip);
    }
}

/*
 * Mutable holder for one purchase request, filled in by the game and read by the payment helpers;
 * it checks no values itself.
 */
package com.velsavik.sdk.entity;

/**
 * One purchase as the game asks for it: the store product, its price and the role that buys.
 */
public class GoatPayEntity {
    /**
     * The store product id; BazaarPayHelper fails the purchase when it is null or empty, and it
     * checks this only after the server order succeeds.
     */
    private String skuId;
    private String skuDesc;
    /**
     * BazaarPayHelper passes it to revenue tracking and turns it into a string for the
     * open-revenue event, so 0.99 becomes "0.99".
     */
    private double amount;
    /**
     * Sent with the amount to revenue tracking.
     */
    private String currency;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String cpOrderId;
    private String ext;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public void setSkuDesc(String skuDesc) {
        this.skuDesc = skuDesc;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}

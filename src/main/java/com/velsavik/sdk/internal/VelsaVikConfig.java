/*
 * Supplies game settings read lazily from string resources through ResUtils. It also holds the
 * fixed user agent and the default service and recharge URLs that GoatDataHelper falls back on.
 * Most resource-backed getters cache the first non-empty value, and the single instance is built
 * with double-checked locking.
 */
package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.velsavik.sdk.utils.ResUtils;

public class VelsaVikConfig {
    /**
     * Must be volatile so that double-checked locking never hands another thread a partly
     * constructed object.
     */
    private volatile static VelsaVikConfig instance;
    public final static String UA = "GOAT_SDK/1.0.10";
    public final static String defaultServiceUrl = "https://api.game-sdk.example/web/cs";
    public final static String defaultRechargeUrl = "https://api.game-sdk.example/api/v1/wpay/index";

    private String gameId;
    private String gameKey;
    private String platform;
    private String payChannel;
    private boolean haveSetDebug = false;
    private boolean isDebug = false;

    private boolean isDomainGo = false;

    public static VelsaVikConfig getInstance() {
        if (instance == null) {
            synchronized (VelsaVikConfig.class) {
                if (instance == null) {
                    instance = new VelsaVikConfig();
                }
            }
        }
        return instance;
    }

    public String getGameId() {
        if (TextUtils.isEmpty(gameId)) {
            gameId = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_game_id");
        }
        return gameId;
    }

    /**
     * The debug or release key is picked on the first non-empty load and then cached, so calling
     * setDebug afterwards does not switch keys.
     */
    public String getGameKey() {
        if (TextUtils.isEmpty(gameKey)) {
            if (isDebug()) {
                gameKey = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_key_debug");
            }else {
                gameKey = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_key");
            }
        }
        return gameKey;
    }

    public String getPlatform() {
        if (TextUtils.isEmpty(platform)) {
            platform = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_platform");
        }
        return platform;
    }

    public String getPayChannel() {
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_pay_channel");
        }
        return payChannel;
    }

    public String getGoatFireBaseToken() {
        return ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_fire_token");
    }

    /**
     * Until setDebug is called, the resource is parsed again on each call. parseBoolean is true
     * only for "true" in any case, so a missing value means false.
     */
    public boolean isDebug() {
        if (!haveSetDebug) {
            //不是主动设置
            isDebug = Boolean.parseBoolean(ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_debug"));
        }
        return isDebug;
    }

    /**
     * Re-read from resources on every call; the field only mirrors the last result.
     */
    public boolean isDomainGo() {
        isDomainGo = Boolean.parseBoolean(ResUtils.getStringValue(GoatInternal.instance().getContext(), "goat_games_domain_go"));
        return isDomainGo;
    }

    /**
     * Overrides the resource value for the rest of the process, since haveSetDebug is never
     * cleared.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug =isDebug;
        this.haveSetDebug = true;
    }
}

/*
 * Keeps the signed-in user's session data, server-supplied URLs, role details and device
 * identifiers, each under its own SharedPrefs key, and serves them through the shared instance().
 * Most values also sit in a field. A getter loads from prefs only while that field is empty (zero
 * for the alias id). A saver sets the field first, then writes, and repeats with a plain write
 * when writeForResult returns false. saveInitConfig and saveUserInfo unpack server JSON into these
 * savers, and saveUserInfo also starts the Adjust-ID and Firebase-ID uploads for a user id. Prefs
 * access goes through GoatInternal.instance().getContext(), so that context must be set before
 * these methods run.
 */
package com.velsavik.sdk.internal;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.bolts.Task;
import com.velsavik.sdk.database.bean.AccountHistory;
import com.velsavik.sdk.database.dao.AccountHistoryDAO;
import com.velsavik.sdk.efun.EfunUid;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.google.FirebaseTokenUpload;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.SHA1;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class GoatDataHelper {

    public GoatDataHelper() {
    }

    /**
     * Holder is loaded on the first call, and JVM class initialization guarantees its instance is
     * created once, even when several threads call this at the same time.
     */
    public static GoatDataHelper instance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final GoatDataHelper instance = new GoatDataHelper();
    }

    /**
     * Prepended to the raw server token before saveUserInfo stores it, so a raw token "abc" is
     * kept in prefs and returned by getToken as "gt abc".
     */
    private final String tokenPrefix = "gt ";
    private String loginType;
    /**
     * An empty cached value counts as not loaded, so if the stored value is also empty, prefs are
     * read again on every call.
     */
    public String getLoginType() {
        if (TextUtils.isEmpty(loginType)) {
            loginType = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_login_type", "");
        }
        return loginType;
    }
    /**
     * The field is set before the write so getters see the new value at once; if writeForResult
     * returns false, a plain write to the same key is tried.
     */
    public void saveLoginType(String loginType) {
        this.loginType = loginType;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_login_type", loginType)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_login_type", loginType);
        }
    }

    /**
     * Not cached in memory; each call reads prefs and gives "" when the key was never written.
     */
    public String getLocalLoginType() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_local_login_type", "");
    }
    public void saveLocalLoginType(String localLoginType) {
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_local_login_type", localLoginType)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_local_login_type", localLoginType);
        }
    }


    private String userId;

    public String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            userId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_id", "");
        }
        return userId;
    }

    /**
     * Nulling the field is needed as well, otherwise getUserId would keep returning the cached id
     * after the key is removed.
     */
    public void removeUserId() {
        userId = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_user_id");
    }

    public void saveUserId(String userID) {
        this.userId = userID;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_id", userID)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_id", userID);
        }
    }

    private String userName;

    public void saveUserName(String userName) {
        this.userName = userName;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_name", userName)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_name", userName);
        }
    }

    public String getUserName() {
        if (TextUtils.isEmpty(userName)) {
            userName = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_name", "");
        }
        return userName;
    }

    private String password;
    public void savePassword(String password) {
        this.password = password;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_password", password)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_password", password);
        }
    }

    public String getPassword() {
        if (TextUtils.isEmpty(password)) {
            password = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_password", "");
        }
        return password;
    }


    private String fbOpenId;
    public void saveFbOpenId(String openId) {
        fbOpenId = openId;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_fb_open_id", openId)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_fb_open_id", openId);
        }
    }

    public String getFbOpenId() {
        if (TextUtils.isEmpty(fbOpenId)) {
            fbOpenId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_fb_open_id", "");
        }
        return fbOpenId;
    }

    private String gpOpenId;
    public void saveGpOpenId(String openId) {
        gpOpenId = openId;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_gp_open_id", openId)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_gp_open_id", openId);
        }
    }

    public String getGpOpenId() {
        if (TextUtils.isEmpty(gpOpenId)) {
            gpOpenId = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_gp_open_id", "");
        }
        return gpOpenId;
    }

    private int aliasId;
    /**
     * The fallback write uses writeInt because the value is an int rather than a string.
     */
    public void saveAliasId(int aliasId) {
        this.aliasId = aliasId;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_alias_id", aliasId)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeInt("goat_alias_id", aliasId);
        }
    }

    /**
     * Zero means unset here, so a stored alias id of 0 sends every call back to prefs.
     */
    public int getAliasId() {
        if (aliasId == 0) {
            aliasId = SharedPrefs.with(GoatInternal.instance().getContext()).readInt("goat_alias_id", 0);
        }
        return aliasId;
    }

    private String serviceUrl;
    /**
     * Falls back to VelsaVikConfig.defaultServiceUrl when no non-empty value is stored. If cs_url
     * was missing, saveInitConfig stores "", so the next read again yields the default.
     */
    public String getServiceUrl() {
        if (TextUtils.isEmpty(serviceUrl)) {
            String url = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_custom_service_url");
            if (!TextUtils.isEmpty(url)) {
                serviceUrl = url;
            } else {
                serviceUrl = VelsaVikConfig.defaultServiceUrl;
            }
        }
        return serviceUrl;
    }
    private void saveServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_custom_service_url", serviceUrl)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_custom_service_url", serviceUrl);
        }
    }

    private String payUrl;
    /**
     * Same rule as getServiceUrl, with gt_url from saveInitConfig as the stored value and
     * VelsaVikConfig.defaultRechargeUrl as the fallback.
     */
    public String getRechargeUrl() {
        if (TextUtils.isEmpty(payUrl)) {
            String url = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_recharge_url");
            if (!TextUtils.isEmpty(url)) {
                payUrl = url;
            } else {
                payUrl = VelsaVikConfig.defaultRechargeUrl;
            }
        }
        return payUrl;
    }
    private void saveRechargeUrl(String payUrl) {
        this.payUrl = payUrl;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_recharge_url", payUrl)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_recharge_url", payUrl);
        }
    }

    private String xkUrl;
    /**
     * Unlike the service and recharge URLs there is no built-in default here; the value comes only
     * from xk_url in saveInitConfig.
     */
    public String getXkUrl() {
        if (TextUtils.isEmpty(xkUrl)) {
            xkUrl = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_xk_url");
        }
        return xkUrl;
    }
    private void saveXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_xk_url", xkUrl)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_xk_url", xkUrl);
        }
    }

    private String gamesUrl;
    public String getGameUrl() {
        if (TextUtils.isEmpty(gamesUrl)) {
            gamesUrl = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_games_url");
        }
        return gamesUrl;
    }
    private void saveGameUrl(String gameUrl) {
        this.gamesUrl = gameUrl;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_games_url", gameUrl)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_games_url", gameUrl);
        }
    }

    /**
     * Each missing key is saved as an empty string, which overwrites any earlier stored value
     * rather than keeping it. A null object leaves everything as it was.
     */
    public void saveInitConfig(JSONObject data) {
        if (data != null) {
            String csUrl = data.optString("cs_url", "");
            String gtUrl = data.optString("gt_url", "");
            String xkUrl = data.optString("xk_url", "");
            String gameUrl = data.optString("game_url", "");
            String paymentSwitch = data.optString("upload_payment_log", "");
            saveServiceUrl(csUrl);
            saveRechargeUrl(gtUrl);
            saveXkUrl(xkUrl);
            saveGameUrl(gameUrl);
            savePaymentLogSwitch(paymentSwitch);
        }
    }

    //付款日志上传开关
    private String mPaymentLogSwitch;
    /**
     * Kept only in memory and never written to prefs, so the switch reads as off until
     * saveInitConfig has run in the current process.
     */
    private void savePaymentLogSwitch(String paymentSwitch) {
        this.mPaymentLogSwitch = paymentSwitch;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; "1", "yes", "" or null all
     * give false.
     */
    public boolean getPaymentLogSwitch() {
        boolean enabled = false;
        try {
            enabled = Boolean.valueOf(mPaymentLogSwitch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Blank accounts are skipped. When an account is given, pwd must be non-null because getBytes
     * is called on it. The bytes pass through SHA1.base64encode before the insert.
     */
    public void saveHistory(String account, String pwd) {
        if (!TextUtils.isEmpty(account)) {
            AccountHistory accountHistory = new AccountHistory();
            accountHistory.setAccount(account);
            accountHistory.setPwd(SHA1.base64encode(pwd.getBytes()));
            AccountHistoryDAO.getInstance().insert(accountHistory);
        }
    }

    /**
     * Returns null for a null object or a missing userId. Token and user type are saved even
     * without a userId, while the id, the alias and both uploads need one. The entity keeps the
     * raw token, but prefs get the prefixed form.
     */
    public GoatUserEntity saveUserInfo(JSONObject data) {
        if (data != null) {
            String nick = data.optString("nick", "");
            String username = data.optString("username", "");
            String userId = data.optString("userId", "");
            String email = data.optString("email", "");
            String avatar = data.optString("avatar", "");
            boolean create = data.optBoolean("create", false); //是否为设备新创建的帐号
            boolean reset = data.optBoolean("reset", false);
            boolean bind = data.optBoolean("bound", false);
            String rawToken = data.optString("token", "");
            String loginType = data.optString("userType", "");
            int aliasId = data.optInt("aliasId", 0);
            String timestamp = data.optString("timestamp", "");
            String sign = data.optString("sign", "");
            GoatUserEntity userEntity = null;
            //存token和loginType
            if (!TextUtils.isEmpty(loginType)) {
                saveUserType(loginType);
            }
            if (!TextUtils.isEmpty(rawToken)) {
                saveToken(tokenPrefix + rawToken);
            }
            if (!TextUtils.isEmpty(userId)) {
                userEntity = GoatUserEntity.create(nick, username, userId, email, avatar, create, reset, bind, rawToken, loginType,aliasId);
                userEntity.setData(data);
                userEntity.setTimestamp(timestamp);
                userEntity.setSign(sign);

                saveUserId(userId);
                saveAliasId(aliasId);
                UploadAdjustIdTask.uploadAdjustId(userId);

                FirebaseTokenUpload.uploadInstanceId(userId);
            }
            return userEntity;
        }
        return null;
    }
    /**
     * Uses goat_user_login_type, a different key from saveLoginType, so getLoginType never sees a
     * value saved here.
     */
    public void saveUserType(String loginType) {
        this.userType = loginType;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_login_type", loginType)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_login_type", loginType);
        }
    }
    private String userType;
    public String getUserType() {
        if (TextUtils.isEmpty(userType)) {
            userType = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_login_type");
        }
        return userType;
    }
    private String token;
    public void saveToken(String token) {
        this.token = token;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_user_token", token)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_user_token", token);
        }
    }
    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_user_token");
        }
        return token;
    }
    /**
     * Clears both the field and prefs; nulling only the field would let getToken reload the old
     * token.
     */
    public void removeToken() {
        token = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_user_token");
    }

    /**
     * Starts as "", and removeFbTokenWithUserNew sets it to null; the getter treats both as not
     * loaded and reads prefs.
     */
    private String userWithTokenNew = "";
    public void saveFbTokenWithUserNew(String token) {
        userWithTokenNew = token;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_firebase_instance_id_user_new", token)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_firebase_instance_id_user_new", token);
        }
    }

    public String getFbTokenWithUserNew() {
        if (TextUtils.isEmpty(userWithTokenNew)) {
            userWithTokenNew = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_firebase_instance_id_user_new");
        }
        return userWithTokenNew;
    }

    public void removeFbTokenWithUserNew() {
        userWithTokenNew = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_firebase_instance_id_user_new");
    }

    /**
     * Same caching and removal rules as userWithTokenNew, under its own key.
     */
    private String userWithToken = "";
    public void saveFbTokenWithUser(String token) {
        userWithToken = token;
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeForResult("goat_firebase_instance_id_user_id", token)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_firebase_instance_id_user_id", token);
        }
    }

    public String getFbTokenWithUser() {
        if (TextUtils.isEmpty(userWithToken)) {
            userWithToken = SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_firebase_instance_id_user_id");
        }
        return userWithToken;
    }

    public void removeFbTokenWithUser() {
        userWithToken = null;
        SharedPrefs.with(GoatInternal.instance().getContext()).remove("goat_firebase_instance_id_user_id");
    }

    /**
     * The entity must be non-null. Level and server id go through + "", so they are never empty
     * and always written, e.g. level 0 is stored as "0". Empty or null ids and names are skipped,
     * which keeps the value stored earlier.
     */
    public void saveRoleInfo(GoatTrackingEventEntity eventEntity) {
        saveRoleId(eventEntity.getRoleID());
        saveRoleName(eventEntity.getRoleName());
        saveRoleLevel(eventEntity.getRoleLevel() + "");
        saveServerId(eventEntity.getServerID() + "");
        saveServerName(eventEntity.getServerName());
    }

    /**
     * Same storage rules as the entity overload, taking the values directly.
     */
    public void saveRoleInfo(String roleId,String roleName,int roleLevel,int serverId,String serverName) {
        saveRoleId(roleId);
        saveRoleName(roleName);
        saveRoleLevel(roleLevel + "");
        saveServerId(serverId + "");
        saveServerName(serverName);
    }

    public void saveRoleId(String roleId) {
        if (!TextUtils.isEmpty(roleId)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_id", roleId);
        }
    }
    /**
     * Role and server values are not cached in fields; each getter reads prefs and returns "" when
     * nothing was written.
     */
    public String getRoleId() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_id", "");
    }
    public void saveRoleName(String roleName) {
        if (!TextUtils.isEmpty(roleName)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_name", roleName);
        }
    }
    public String getRoleName() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_name", "");
    }
    public void saveRoleLevel(String roleLevel) {
        if (!TextUtils.isEmpty(roleLevel)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_role_level", roleLevel);
        }
    }
    public String getRoleLevel() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_role_level", "");
    }
    public void saveServerId(String serverId) {
        if (!TextUtils.isEmpty(serverId)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_server_id", serverId);
        }
    }
    public String getServerId() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_server_id", "");
    }
    public void saveServerName(String serverName) {
        if (!TextUtils.isEmpty(serverName)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).write("goat_server_name", serverName);
        }
    }
    public String getServerName() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).read("goat_server_name", "");
    }

    private String adjustId;
    /**
     * Only a non-empty id from Adjust.getAdid is cached. While Adjust has none, this returns ""
     * and asks again on the next call.
     */
    public String getAdjustID() {
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = Adjust.getAdid();
        }
        if (TextUtils.isEmpty(adjustId)) {
            adjustId = "";
        }
        return adjustId;
    }
    /**
     * One-way flag: once saveUpAdjustID has run, nothing here resets it to false. isUpAdjustIDnew
     * works the same way with its own key.
     */
    public boolean isUpAdjustID() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_adjust_id", false);
    }
    public void saveUpAdjustID() {
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_adjust_id", true)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_adjust_id", true);
        }
    }

    public boolean isUpAdjustIDnew() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_adjust_id_new", false);
    }
    public void saveUpAdjustIDnew() {
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_adjust_id_new", true)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_adjust_id_new", true);
        }
    }


    /**
     * Same one-way flag pattern as the Adjust flags, stored under goat_install_log.
     */
    public void saveInstallLogTag() {
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_install_log", true)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_install_log", true);
        }
    }
    public boolean isInstallLog() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_install_log", false);
    }

     private String uuid;
    /**
     * For the game id checked here, a non-empty EfunUid value replaces the cached uuid on every
     * call. For any other game id, or when that value is empty, the first DeviceUuidHelper value
     * is cached and reused.
     */
    public String getUUID() {
        if ("10002".equals(VelsaVikConfig.getInstance().getGameId())) {
            String efunUUID = EfunUid.getEfunUUid(GoatInternal.instance().getContext());
            LogUtils.i("efunUUID: " + efunUUID);
            if (!TextUtils.isEmpty(efunUUID)) {
                uuid = efunUUID;
            }
        }
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceUuidHelper.getInstance().getUuid().toString();
            LogUtils.i("goatUUID: " + uuid);
        }
        return uuid;
    }


    private String advertisingId;
    /**
     * Never blocks. While nothing is cached it returns "" and starts a background lookup, because
     * AdvertisingIdClient must not be called on the main thread. Each such call starts another
     * lookup, and once one stores a non-empty id, later calls return it. Errors stay in the
     * unobserved Task, so the value just remains empty.
     */
    public String getAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            Task.callInBackground(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(GoatInternal.instance().getContext());
                    if (idInfo != null && !TextUtils.isEmpty(idInfo.getId())) {
                        setAdvertisingId(idInfo.getId());
                    }
                    return null;
                }
            });
            return "";
        }
        return advertisingId;
    }

    /**
     * Called from the lookup task above; if the value is empty or null, the next getAdvertisingId
     * call starts another lookup.
     */
    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Persistent flag that setFirstPay only ever turns on.
     */
    public boolean hasFirstPay() {
        return SharedPrefs.with(GoatInternal.instance().getContext()).readBoolean("goat_first_pay", false);
    }
    public void setFirstPay() {
        if (!SharedPrefs.with(GoatInternal.instance().getContext()).writeBooleanForResult("goat_first_pay", true)) {
            SharedPrefs.with(GoatInternal.instance().getContext()).writeBoolean("goat_first_pay", true);
        }
    }
}

/*
 * Keeps the game's listener for each SDK feature and fans results out to it; the HTTP callbacks
 * call the dispatch methods. Each feature has its own CopyOnWriteArraySet and lock object. An add
 * call clears the set and stores the new listener, so each set holds at most one listener and a
 * later add replaces the earlier one. Dispatch methods iterate without locking, which the
 * copy-on-write set permits. Many dispatch paths also toast a message after the listeners have
 * run.
 */
package com.velsavik.sdk.internal;

import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/**
 * SDK内部回调管理类
 */
public class CallbackManager {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static CallbackManager instance;
    /**
     * Each lock guards only the clear-then-add pair in its add method, so two concurrent adds for
     * the same feature cannot leave both listeners in the set.
     */
    private Object registerLock = new Object();
    /**
     * Copy-on-write: every add copies the backing array, which stays cheap with at most one
     * element, and each dispatch loop iterates the contents as they were when it began.
     */
    private CopyOnWriteArraySet<GoatRegisterCallback> registerCallbacks = new CopyOnWriteArraySet<>();

    private Object loginLock = new Object();
    private CopyOnWriteArraySet<GoatLoginCallback> loginCallbacks = new CopyOnWriteArraySet<>();

    private Object bindLock = new Object();
    private CopyOnWriteArraySet<GoatBindCallback> bindCallbacks = new CopyOnWriteArraySet<>();

    private Object payLock = new Object();
    private CopyOnWriteArraySet<GoatPayCallback> payCallbacks = new CopyOnWriteArraySet<>();

    private Object shareLock = new Object();
    private CopyOnWriteArraySet<GoatShareCallback> shareCallbacks = new CopyOnWriteArraySet<>();

    private Object resetPasswordLock = new Object();
    private CopyOnWriteArraySet<GoatResetPasswordCallback> resetPasswordCallbacks = new CopyOnWriteArraySet<>();

    private Object sendEmailLock = new Object();
    private CopyOnWriteArraySet<GoatSendEmailCallback> sendEmailCallbacks = new CopyOnWriteArraySet<>();

    private Object inviteLock = new Object();
    private CopyOnWriteArraySet<GoatInviteCallback> inviteCallbacks = new CopyOnWriteArraySet<>();

    private Object announceLock = new Object();
    private CopyOnWriteArraySet<GoatAnnounceCallback> announceCallbacks = new CopyOnWriteArraySet<>();

    private Object permissionLock = new Object();
    private CopyOnWriteArraySet<GoatPermissionCallback> permissionCallbacks = new CopyOnWriteArraySet<>();

    /**
     * Lazily creates the single instance. The unsynchronized first check skips the lock once the
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from building two.
     */
    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing first means passing null unregisters the current listener and adds nothing. Like
     * most add methods here it is package-private; addBindCallback is the only public one.
     */
    void addRegisterCallback(GoatRegisterCallback callback) {
        synchronized (registerLock) {
            registerCallbacks.clear();
            if (callback != null && !registerCallbacks.contains(callback)) {
                registerCallbacks.add(callback);
            }
        }
    }

    /**
     * With no listener registered the loop does nothing and success stays silent.
     */
    public void dispatchRegister(GoatUserEntity userEntity) {
        for (GoatRegisterCallback registerCallback : registerCallbacks) {
            registerCallback.onSuccess(userEntity);
        }
    }

    /**
     * The toast shows errorMsg even when no listener is registered; network failures reach here
     * from RegisterCallback with errorCode -1.
     */
    public void dispatchRegisterError(int errorCode, String errorMsg) {
        for (GoatRegisterCallback registerCallback : registerCallbacks) {
            registerCallback.onFailure(errorCode, errorMsg);
        }

        //弹出失败提示
        ToastUtils.toast(errorMsg);
    }

    void addLoginCallback(GoatLoginCallback callback) {
        synchronized (loginLock) {
            loginCallbacks.clear();
            if (callback != null && !loginCallbacks.contains(callback)) {
                loginCallbacks.add(callback);
            }
        }
    }

    public void dispatchLogin(GoatUserEntity userEntity) {
        for (GoatLoginCallback loginCallback : loginCallbacks) {
            loginCallback.onSuccess(userEntity);
        }
    }

    /**
     * Used by both login callbacks and by a failed token refresh; listeners get the code first,
     * then errorMsg is toasted.
     */
    public void dispatchLoginError(int errorCode, String errorMsg) {
        for (GoatLoginCallback loginCallback : loginCallbacks) {
            loginCallback.onFailure(errorCode, errorMsg);
        }

        //弹出失败提示
        ToastUtils.toast(errorMsg);
    }

    public void addBindCallback(GoatBindCallback callback) {
        synchronized (bindLock) {
            bindCallbacks.clear();
            if (callback != null && !bindCallbacks.contains(callback)) {
                bindCallbacks.add(callback);
            }
        }
    }

    /**
     * The toast text is fixed and shown after the listeners run, even if none is registered; both
     * bind callbacks land here.
     */
    public void dispatchBind(GoatUserEntity userEntity) {
        for (GoatBindCallback bindCallback : bindCallbacks) {
            bindCallback.onSuccess(userEntity);
        }

        //弹出绑定成功提示
        ToastUtils.toast("Binding Successful");
    }

    public void dispatchBindError(int errorCode, String errorMsg) {
        for (GoatBindCallback bindCallback : bindCallbacks) {
            bindCallback.onFailure(errorCode, errorMsg);
        }

        //弹出失败提示
        ToastUtils.toast(errorMsg);
    }

    void addPayCallback(GoatPayCallback callback) {
        synchronized (payLock) {
            payCallbacks.clear();
            if (callback != null && !payCallbacks.contains(callback)) {
                payCallbacks.add(callback);
            }
        }
    }

    /**
     * orderId is passed through unchanged, and success shows no toast.
     */
    public void dispatchPay(String orderId) {
        for (GoatPayCallback payCallback : payCallbacks) {
            payCallback.onSuccess(orderId);
        }
    }

    /**
     * Pay failure with a single code: listeners get errorCode, then errorMsg is toasted.
     */
    public void dispatchPayError(int errorCode, String errorMsg) {
        for (GoatPayCallback payCallback : payCallbacks) {
            payCallback.onFailure(errorCode, errorMsg);
        }

        //弹出错误提示
        ToastUtils.toast(errorMsg);
    }

    /**
     * Overload with a finer code: listeners get subCode, errorCode is not passed on, and no toast
     * is shown. Example: dispatchPayError(1, 7, msg) calls onFailure(7, msg).
     */
    public void dispatchPayError(int errorCode, int subCode, String errorMsg) {
        for (GoatPayCallback payCallback : payCallbacks) {
            payCallback.onFailure(subCode, errorMsg);
        }
    }

    void addResetPasswordCallback(GoatResetPasswordCallback callback) {
        synchronized (resetPasswordLock) {
            resetPasswordCallbacks.clear();
            if (callback != null && !resetPasswordCallbacks.contains(callback)) {
                resetPasswordCallbacks.add(callback);
            }
        }
    }

    /**
     * Success and failure both toast their message, so the server's text is shown either way;
     * BaseCallback routes HTTP_CHANG_PASSWORD and HTTP_RESET_PASSWORD here.
     */
    public void dispatchResetPassword(String msg) {
        for (GoatResetPasswordCallback resetPasswordCallback : resetPasswordCallbacks) {
            resetPasswordCallback.onSuccess(msg);
        }

        //弹出重置密码成功提示
        ToastUtils.toast(msg);
    }

    /**
     * Reached with -1 from BaseCallback.onError when a password request fails on the network.
     */
    public void dispatchResetPasswordError(int errorCode, String errorMsg) {
        for (GoatResetPasswordCallback resetPasswordCallback : resetPasswordCallbacks) {
            resetPasswordCallback.onFailure(errorCode, errorMsg);
        }

        //弹出错误提示
        ToastUtils.toast(errorMsg);
    }

    void addSendEmailCallback(GoatSendEmailCallback callback) {
        synchronized (sendEmailLock) {
            sendEmailCallbacks.clear();
            if (callback != null && !sendEmailCallbacks.contains(callback)) {
                sendEmailCallbacks.add(callback);
            }
        }
    }

    /**
     * The server's message serves as both the success text for listeners and the toast.
     */
    public void dispatchSendEmail(String msg) {
        for (GoatSendEmailCallback sendEmailCallback : sendEmailCallbacks) {
            sendEmailCallback.onSuccess(msg);
        }

        //弹出发送邮件成功提示
        ToastUtils.toast(msg);
    }

    public void dispatchSendEmailError(int errorCode, String errorMsg) {
        for (GoatSendEmailCallback sendEmailCallback : sendEmailCallbacks) {
            sendEmailCallback.onFailure(errorCode, errorMsg);
        }

        //弹出失败提示
        ToastUtils.toast(errorMsg);
    }

    void addShareCallback(GoatShareCallback callback) {
        synchronized (shareLock) {
            shareCallbacks.clear();
            if (callback != null && !shareCallbacks.contains(callback)) {
                shareCallbacks.add(callback);
            }
        }
    }

    public void dispatchShare(String result) {
        for (GoatShareCallback shareCallback : shareCallbacks) {
            shareCallback.onSuccess(result);
        }
    }

    /**
     * Only the error path toasts; dispatchShare is silent.
     */
    public void dispatchShareError(int errorCode, String errorMsg) {
        for (GoatShareCallback shareCallback : shareCallbacks) {
            shareCallback.onFailure(errorCode, errorMsg);
        }

        //弹出错误提示
        ToastUtils.toast(errorMsg);
    }

    void addInviteCallback(GoatInviteCallback callback) {
        synchronized (inviteLock) {
            inviteCallbacks.clear();
            if (callback != null && !inviteCallbacks.contains(callback)) {
                inviteCallbacks.add(callback);
            }
        }
    }

    /**
     * Invite and announce results, on both success and error, go to listeners only, with no toast.
     */
    public void dispatchInvite(List<String> result) {
        for (GoatInviteCallback inviteCallback : inviteCallbacks) {
            inviteCallback.onSuccess(result);
        }
    }

    public void dispatchInviteError(int errorCode, String errorMsg) {
        for (GoatInviteCallback inviteCallback : inviteCallbacks) {
            inviteCallback.onFailure(errorCode, errorMsg);
        }
    }

    void addAnnounceCallback(GoatAnnounceCallback callback) {
        synchronized (announceLock) {
            announceCallbacks.clear();
            if (callback != null && !announceCallbacks.contains(callback)) {
                announceCallbacks.add(callback);
            }
        }
    }

    public void dispatchAnnounce(JSONArray result) {
        for (GoatAnnounceCallback announceCallback : announceCallbacks) {
            announceCallback.onSuccess(result);
        }
    }

    public void dispatchAnnounceError(int errorCode, String errorMsg) {
        for (GoatAnnounceCallback announceCallback : announceCallbacks) {
            announceCallback.onFailure(errorCode, errorMsg);
        }
    }

    void addPermissionCallback(GoatPermissionCallback callback) {
        synchronized (permissionLock) {
            permissionCallbacks.clear();
            if (callback != null && !permissionCallbacks.contains(callback)) {
                permissionCallbacks.add(callback);
            }
        }
    }

    /**
     * Permission results carry no data: each listener gets onGranted or onDenied, and no toast is
     * shown.
     */
    public void dispatchPermission() {
        for (GoatPermissionCallback permissionCallback : permissionCallbacks) {
            permissionCallback.onGranted();
        }
    }

    public void dispatchPermissionFailure() {
        for (GoatPermissionCallback permissionCallback : permissionCallbacks) {
            permissionCallback.onDenied();
        }
    }

}

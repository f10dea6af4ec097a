/*
 * A process-wide facade that the game calls for login, registration, account binding, passwords,
 * payment, sharing, event tracking, customer service, announcements and permissions. Most entry
 * points do three things. They register the caller's callback with CallbackManager, post the work
 * to the main thread through mainHandler, and start a request through HttpManager or a Google,
 * Facebook, Bazaar or payment helper, with ViewManager showing a loading view around it. init must
 * run first: init(Activity) stores the context and Application, sets up dynamic links and remote
 * config, and then delegates to init(Context), which does the one-time helper setup and sets
 * isInit. Many methods return silently while isInit is false. The host must forward
 * onActivityResult and onDestroy so that pay and login results reach the helpers.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velsavik.sdk.cafebazaar.BazaarPayHelper;
import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatInviteCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatPermissionCallback;
import com.velsavik.sdk.callback.GoatRedDotCallback;
import com.velsavik.sdk.callback.GoatRegisterCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.callback.GoatShareCallback;
import com.velsavik.sdk.efun.EfunDataUtils;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.velsavik.sdk.facebook.FacebookHelper;
import com.velsavik.sdk.google.DynamicLinksHelper;
import com.velsavik.sdk.google.GoogleLoginHelper;
import com.velsavik.sdk.google.RemoteConfigHelper;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.AccountBindCallback;
import com.velsavik.sdk.http.callback.AccountLoginCallback;
import com.velsavik.sdk.http.callback.BaseCallback;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.http.callback.RegisterCallback;
import com.velsavik.sdk.http.callback.SendEmailCallback;
import com.velsavik.sdk.http.callback.SocialBindCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.pay.GooglePayHelper;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ButtonUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogToFileUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.NetWorkUtils;
import com.velsavik.sdk.utils.ToastUtils;
import com.velsavik.sdk.view.MVMainActivity;
import com.velsavik.sdk.view.RechargeView;
import com.velsavik.sdk.view.ViewManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GOAT sdk's internal instance class, handle all entry agreement
 */
public class GoatInternal {

    public static Boolean isSetting = false;

    /**
     * Application context. It is set by init, or filled lazily in getContext from the current
     * activity when init has not stored one.
     */
    private Context context;

    /**
     * The Application that owns the activities. It is set by init(Activity), or filled lazily in
     * getApplication.
     */
    private Application app;
    
    /**
     * Becomes true only on the first init(Context) call with a non-null context. Guarded methods
     * return without calling their callback while it is false, so callers get no error signal.
     */
    private boolean isInit = false;

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread, where ViewManager
     * shows and dismisses its views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the stored context. When none is stored yet, it falls back to the application
     * context of ActivityManager's current activity and caches it for later calls.
     */
    public Context getContext() {
        if (context == null) {
            context = ActivityManager.getInstance().getCurrentActivity().getApplicationContext();
        }

        return context;
    }

    /**
     * Not cached: each call asks ActivityManager again, so the result follows whichever activity
     * is current at that moment.
     */
    public Activity getActivity() {
        return ActivityManager.getInstance().getCurrentActivity();
    }

    /**
     * Caches the Application of the current activity on first use. It returns null when nothing
     * was cached and no activity is current.
     */
    public Application getApplication() {
        if (app == null && getActivity() != null){
            app = getActivity().getApplication();
        }
        return app;
    }

    /**
     * Holder idiom: INSTANCE is created when SingleTonHolder is first initialised, and the JVM's
     * class-initialisation rules make that creation happen once, even with concurrent callers.
     */
    public static GoatInternal instance() {
        return SingleTonHolder.INSTANCE;
    }

    /**
     * sdk init
     * @param context
     */
    public void init(Context context) {
        // The field is overwritten before the isInit check, so a repeated call still replaces the
        // stored context even though the setup below is skipped.
        this.context = context;
        if(isInit) {
            LogUtils.i("GOAT SDK has been initialized1");
            return;
        }
        // A null context leaves isInit false, so every guarded method stays a no-op until a later
        // call passes a real context.
        if (context != null) {
            LogUtils.i("GOAT SDK has been initialized2");
            // The flag is set before the helpers start. If one of them throws, the flag stays true
            // and later init calls will not retry the setup.
            isInit = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(LifecycleCallback.INIT);
            DeviceUuidHelper.getInstance().init(context);
            LogToFileUtils.init(context);
            // HttpManager.init runs before the requests this method sends itself (initGame and the
            // install-log upload).
            HttpManager.init();
            // Bazaar billing is set up only when the configured platform equals "bazaar", ignoring
            // case. Google billing and Facebook are set up on every platform.
            if("bazaar".equalsIgnoreCase(VelsaVikConfig.getInstance().getPlatform())){
                BazaarPayHelper.getInstance().initBazaarPay(context);
            }
            GooglePayHelper.getInstance().initGooglePay(context);
            FacebookHelper.instance().init(context);
            TrackEventManager.getInstance().init(context);
            HttpManager.initGame();
            UploadInstallLogTask.uploadInstallLog();
            // Logs the debug flag and game id after setup. The flag was set by init(Activity,
            // boolean) before delegating here.
            LogUtils.i("debug: " + VelsaVikConfig.getInstance().isDebug() + " //gameId: " + VelsaVikConfig.getInstance().getGameId());
        } else {
            isInit = false;
        }
    }

    /**
     * sdk init
     * @param activity
     */
    public void init(Activity activity) {
        // Dynamic links and remote config are initialised on every call, outside the isInit guard.
        // init(context) is then given the application context stored here, not the activity.
        this.context = activity.getApplicationContext();
        app = activity.getApplication();
        DynamicLinksHelper.init(activity);
        RemoteConfigHelper.init(activity);
        init(context);
    }

    /**
     * sdk init
     * @param activity
     * @param isDebug
     */
    public void init(Activity activity, boolean isDebug) {
        // The debug flag is stored before init runs, so setup and the init log already see the new
        // value.
        VelsaVikConfig.getInstance().setDebug(isDebug);
        init(activity);
    }

    /**
     * visitor login callback interface
     * @param callback
     */
    public void visitorLogin(final GoatLoginCallback callback) {

        // Before init the call does nothing, and the callback is never registered or invoked.
        if (!isInit) {
            return;
        }
        // The callback is not handed to the request; it is only added to CallbackManager. The
        // AccountLoginCallback subclass below only adds dismissal of the loading view after its
        // base handling.
        CallbackManager.getInstance().addLoginCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading();
                HttpManager.visitorLogin(new AccountLoginCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        // super runs first so the base login handling completes before the loading
                        // view closes. The same order is used in the other anonymous callbacks
                        // here.
                        super.onResponse(code, response);
                        ViewManager.dismissLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);

                        ViewManager.dismissLoading();
                    }
                });
            }
        });

    }

    /**
     * email login callback interface
     * @param userName
     * @param password
     * @param callback
     */
    public void userLogin(final String userName, final String password, final GoatLoginCallback callback) {

        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addLoginCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ViewManager.showLoading();
                HttpManager.login(userName, password, new AccountLoginCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        super.onResponse(code, response);
                        ViewManager.dismissLoading();
                        // A missing errCode defaults to -1 and counts as failure. Only errCode 0
                        // stores "email" as the local login type, together with the user name and
                        // password as entered.
                        int errCode = response.optInt("errCode", -1);
                        if (errCode == 0){
                            GoatDataHelper.instance().saveLocalLoginType("email");
                            GoatDataHelper.instance().saveUserName(userName);
                            GoatDataHelper.instance().savePassword(password);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);

                        ViewManager.dismissLoading();
                    }
                });
            }
        });
    }
    
    /**
     * fast login callback interface
     * @param callback
     */
    public void login(final GoatLoginCallback callback) {
        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addLoginCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stored token selects a refresh of the existing session. An empty token selects
                // a new login.
                String token = GoatDataHelper.instance().getToken();

                if (TextUtils.isEmpty(token)) {
                    // Game id "10002" goes to the EfunDataUtils login flow with the current
                    // activity, without the loading view. Any other game id falls back to visitor
                    // login.
                    if ("10002".equals(VelsaVikConfig.getInstance().getGameId())) {
                        LogUtils.i("Efun LoginType: " + EfunDataUtils.getLoginType(getActivity()));
                        EfunDataUtils.wamLogin(getActivity());
                    } else {
                        ViewManager.showLoading();
                        HttpManager.visitorLogin(new AccountLoginCallback() {
                            @Override
                            public void onResponse(int code, JSONObject response) {
                                super.onResponse(code, response);
                                ViewManager.dismissLoading();
                            }

                            @Override
                            public void onError(int code, String message) {
                                super.onError(code, message);

                                ViewManager.dismissLoading();
                            }
                        });
                    }
                }else {
                    // With a token present, the session is refreshed instead of logging in again.
                    ViewManager.showLoading();
                    HttpManager.tokenRefresh(new AccountLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);
                            ViewManager.dismissLoading();
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);

                            ViewManager.dismissLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * login ui callback interface
     * @param callback
     */
    public void loginUI(final GoatLoginCallback callback) {

        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addLoginCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String token = GoatDataHelper.instance().getToken();

                // Without a token, the entry view opens at page 0. switchAccount opens page 1.
                if (TextUtils.isEmpty(token)) {
                    ViewManager.showEntry(0);
                } else {
                    ViewManager.showLoading();
                    HttpManager.tokenRefresh(new AccountLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            // super.onResponse is not called here. The response is handled inline:
                            // saveUserInfo runs before the result is checked, whatever the
                            // errCode.
                            ViewManager.dismissLoading();
                            int errCode = response.optInt("errCode", -1);
                            JSONObject data = response.optJSONObject("data");
                            GoatUserEntity userEntity = GoatDataHelper.instance().saveUserInfo(data);

                            // Login is dispatched to the registered callbacks only when errCode is
                            // 0 and saveUserInfo returned a user. Otherwise the token is dropped
                            // and the entry view is shown, so the user logs in by hand.
                            if (errCode == 0 && userEntity != null) {
                                CallbackManager.getInstance().dispatchLogin(userEntity);
                            }else {
                                GoatDataHelper.instance().removeToken();
                                ViewManager.showEntry(0);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            // A transport error shows the entry view but keeps the stored token,
                            // unlike the failed-response branch above.
                            ViewManager.dismissLoading();
                            ViewManager.showEntry(0);
                        }
                    });
                }
            }
        });

    }

    /**
     * social login callback interface
     * @param type
     * @param callback
     */
    public void socialLogin(final Activity activity, final String type, final GoatLoginCallback callback) {
        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addLoginCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The type is compared ignoring case. Only "google" and "facebook" start a flow;
                // any other type does nothing, and the registered callback is never called.
                if ("google".equalsIgnoreCase(type)) {
                    ViewManager.showLoading();
                    GoogleLoginHelper.instance().googleLogin(activity, GoogleLoginHelper.Type.LOGIN, new SocialLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);
                            ViewManager.dismissLoading();
                            int errCode = response.optInt("errCode", -1);
                            if (errCode == 0){
                                // On success the login type is stored, so later flows know which
                                // provider signed the user in.
                                GoatDataHelper.instance().saveLocalLoginType("google");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);

                            ViewManager.dismissLoading();
                        }
                    });


                } else if ("facebook".equalsIgnoreCase(type)) {
                    ViewManager.showLoading();
                    FacebookHelper.instance().facebookLogin(activity, FacebookHelper.Type.LOGIN, new SocialLoginCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);
                            ViewManager.dismissLoading();
                            int errCode = response.optInt("errCode", -1);
                            if (errCode == 0){
                                GoatDataHelper.instance().saveLocalLoginType("facebook");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);

                            ViewManager.dismissLoading();
                        }
                    });
                }
            }
        });

    }

    /**
     * register callback interface
     * @param userName
     * @param password
     * @param code
     * @param registerCallback
     */
    public void register(final String userName, final String password, final String code, final GoatRegisterCallback registerCallback) {
        
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // registerCallback is only added to CallbackManager. A plain RegisterCallback is
                // what HttpManager receives.
                CallbackManager.getInstance().addRegisterCallback(registerCallback);
                HttpManager.register(userName, password, code, new RegisterCallback());
            }
        });
    }

    /**
     * modify password callback interface
     * @param oldPassword
     * @param newPassword
     * @param callback
     */
    public void changePassword(String oldPassword, String newPassword, GoatResetPasswordCallback callback) {
        // Unlike most methods, this runs on the caller's thread with no main-thread post. The
        // callback is registered as a reset-password callback.
        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addResetPasswordCallback(callback);
        HttpManager.changePassword(oldPassword, newPassword, new BaseCallback());
    }


    /**
     * log out
     */
    public void logOut(){
        if (!isInit) {
            return;
        }
        // The server logout is only started. The local token and user id are cleared right away,
        // without waiting for it, and then the Facebook and Google sessions are signed out.
        HttpManager.loginOut();
        GoatDataHelper.instance().removeToken();
        GoatDataHelper.instance().removeUserId();
        FacebookHelper.instance().facebookLogOut();
        GoogleLoginHelper.instance().googleSignOut();
    }

    /**
     * binding callback interface
     * @param userName
     * @param password
     * @param code
     * @param type
     * @param callback
     */
    public void binding(final String userName, final String password, final String code,
                        final String type, final GoatBindCallback callback) {
        
        if (!isInit) {
            return;
        }
        CallbackManager.getInstance().addBindCallback(callback);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Types are matched case-sensitively here, unlike socialLogin. "common" binds an
                // email account and shows no loading view.
                if ("common".equals(type)) {
                    HttpManager.bindingEmail(userName, password, code, new AccountBindCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);

                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);
                        }
                    });

                } else if ("google".equals(type)) {
                    ViewManager.showLoading();
                    GoogleLoginHelper.instance().googleBinding(getActivity(), new SocialBindCallback() {

                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);
                            ViewManager.dismissLoading();
                            int errCode = response.optInt("errCode", -1);
                            // Only errCode 0 records the new login type and sends the
                            // "sdk_bind_google" Adjust event, using the context returned by
                            // getContext.
                            if (errCode == 0){
                                GoatDataHelper.instance().saveLocalLoginType("google");
                                GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_google");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);

                            ViewManager.dismissLoading();
                        }
                    });

                } else if ("facebook".equals(type)) {
                    ViewManager.showLoading();
                    FacebookHelper.instance().facebookBinding(getActivity(), new SocialBindCallback() {
                        @Override
                        public void onResponse(int code, JSONObject response) {
                            super.onResponse(code, response);

                            ViewManager.dismissLoading();
                            int errCode = response.optInt("errCode", -1);
                            if (errCode == 0){
                                // Same as the Google branch, but it stores "facebook" and sends
                                // "sdk_bind_facebook".
                                GoatDataHelper.instance().saveLocalLoginType("facebook");
                                GoatAdjustHelper.instance().adjustEventTracking(GoatInternal.instance().getContext(), "sdk_bind_facebook");
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            super.onError(code, message);

                            ViewManager.dismissLoading();
                        }
                    });

                } else {
                    // Any other type fails at once through CallbackManager with code -1, so the
                    // registered bind callbacks still receive a result.
                    CallbackManager.getInstance().dispatchBindError(-1, "unknown bindingSocial type.");
                }

            }
        });
    }

    /**
     * binding ui callback interface
     * @param callback
     */
    public void bindingUI(GoatBindCallback callback) {
        
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is registered on the main thread just before the binding view
                // opens. The view's result then reaches it through CallbackManager.
                CallbackManager.getInstance().addBindCallback(callback);
                ViewManager.showBinding();
            }
        });

    }

    /**
     * switch account callback interface
     * @param callback
     */
    public void switchAccount(GoatLoginCallback callback) {
        
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addLoginCallback(callback);
                // Opens the entry view at page 1, where loginUI uses page 0. The new login result
                // goes to the callback registered just above.
                ViewManager.showEntry(1);
            }
        });

    }

    /**
     * send email callback interface
     * @param userName
     * @param sendEmailCallback
     */
    public void sendEmail(final String userName, GoatSendEmailCallback sendEmailCallback) {

        // No isInit guard: this path works before init, as long as HttpManager can send.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A rapid repeat call is rejected with a toast before the callback is registered,
                // so the rejected call's callback is never called.
                if (ButtonUtils.isFastDoubleClick()) {
                    ToastUtils.toast("Too frequent operation");
                    return;
                }
                CallbackManager.getInstance().addSendEmailCallback(sendEmailCallback);
                ViewManager.showLoading();
                HttpManager.sendEmail(userName, new SendEmailCallback() {
                    @Override
                    public void onResponse(int code, JSONObject response) {
                        super.onResponse(code, response);

                        ViewManager.dismissLoading();
                    }

                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);

                        ViewManager.dismissLoading();
                    }
                });
            }
        });
    }

    /**
     * reset password callback interface
     * @param userName
     * @param password
     * @param code
     * @param resetPasswordCallback
     */
    public void resetPassword(String userName, String password, String code, GoatResetPasswordCallback resetPasswordCallback) {
        // No isInit guard. The callback is registered on the main thread, and a plain BaseCallback
        // is given to the request.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addResetPasswordCallback(resetPasswordCallback);
                HttpManager.resetPassword(userName, password, code, new BaseCallback());
            }
        });
    }

    /**
     * pay callback interface
     * @param activity
     * @param entity
     * @param callback
     */
    public void pay(final Activity activity, final GoatPayEntity entity, final GoatPayCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addPayCallback(callback);
                // Pay channel "VelsaVik" (ignoring case) opens the in-app RechargeView for a
                // result with request code 1044. Any other channel uses Bazaar billing when the
                // platform is "bazaar", and Google billing otherwise.
                if ("VelsaVik".equalsIgnoreCase(VelsaVikConfig.getInstance().getPayChannel())) {
                    Intent intent = RechargeView.makeIntent(activity, entity);
                    if(intent != null){
                        // The revenue-open event is tracked only once an intent exists. The amount
                        // is turned into a string by concatenation.
                        TrackEventManager.getInstance().trackOpenRevenueEvent(activity, entity.getAmount() + "", entity.getCurrency());
                        activity.startActivityForResult(intent, 1044);
                    } else {
                        // The failure goes straight to this callback, even though it was also
                        // registered with CallbackManager above.
                        callback.onFailure(-1, "RechargeView makeIntent failure");
                    }
                }else{
                    if("bazaar".equalsIgnoreCase(VelsaVikConfig.getInstance().getPlatform())){
                        BazaarPayHelper.getInstance().bazaarPay(activity, entity);
                    }else {
                        GooglePayHelper.getInstance().googlePay(activity, entity);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread with no isInit check. It always verifies the pre-registration
     * purchase through Google billing, whatever the platform setting.
     */
    public void gtPreRegReward(Activity activity, GoatPayEntity entity, GoatPayCallback callback){
        CallbackManager.getInstance().addPayCallback(callback);
        GooglePayHelper.getInstance().preRegVerifyPurchase(activity, entity);
    }

    /**
     * track event callback interface
     * @param activity
     * @param trackingEventEntity
     */
    public void trackEvent(final Activity activity, final GoatTrackingEventEntity trackingEventEntity){
        // Posted so that tracking runs on the main thread, with no isInit check.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackEventManager.getInstance().trackEvent(activity, trackingEventEntity);
            }
        });

    }

    /**
     * user role callback interface
     * @param serverId
     * @param serverName
     * @param roleId
     * @param roleName
     */
    public void userRole(int serverId, String serverName, String roleId, String roleName){
        // Sent from the caller's thread with a plain BaseCallback, so the caller gets no result.
        HttpManager.userRole(serverId, serverName, roleId, roleName, new BaseCallback());
    }

    /**
     * share url to facebook callback interface
     * @param activity
     * @param url
     * @param callback
     */
    public void shareUrlToFb(final Activity activity, final String url, final GoatShareCallback callback){
        // Posted to the main thread. shareImageToFb below runs on the caller's thread instead.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CallbackManager.getInstance().addShareCallback(callback);
                FacebookHelper.instance().shareURL(activity, url);
            }
        });

    }

    /**
     * share image to facebook callback interface
     * @param activity
     * @param bitmap
     * @param callback
     */
    public void shareImageToFb(Activity activity, Bitmap bitmap, final GoatShareCallback callback){

        // The callback is registered before the share starts, so the Facebook result can find it.
        CallbackManager.getInstance().addShareCallback(callback);
        FacebookHelper.instance().shareImages(activity, bitmap);
    }
    
    /**
     * invite friends to play by facebook callback interface
     * @param activity
     * @param message
     * @param callback
     */
    public void inviteToFb(Activity activity, String message, final GoatInviteCallback callback) {
        // As with sharing, the invite result reaches the caller only through the registered
        // callback.
        CallbackManager.getInstance().addInviteCallback(callback);
        FacebookHelper.instance().inviteFriends(activity, message);
    }

    /**
     * get unique device id
     */
    public String getDeviceId(){
        // Reads the stored device UUID from GoatDataHelper. Nothing is computed here.
        return GoatDataHelper.instance().getUUID();
    }

    /**
     * get advertising id
     */
    public String getAdId(){
        return GoatDataHelper.instance().getAdvertisingId();
    }

    /**
     * get current platform
     */
    public String getPlatform(){
        return VelsaVikConfig.getInstance().getPlatform();
    }

    public String getDeviceModel() {
        return DeviceUtils.getSystemModel();
    }

    public String getNetWorkType() {
        // Uses getContext, so it also works before init while an activity is current.
        return NetWorkUtils.getNetworkTypeName(getContext());
    }

    /**
     * open customer service
     * @param activity
     */
    public void openCustomService(final Activity activity){
        // Before init, customer service does not open and nothing tells the caller.
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebViewDialogManager.instance().showCustomerService(activity);
            }
        });

    }

    /**
     * open xk customer service
     * @param activity
     */
    public void openXkService(final Activity activity){
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same pattern as openCustomService, but it opens the other service page of
                // WebViewDialogManager.
                WebViewDialogManager.instance().showXkService(activity);
            }
        });

    }

    /**
     * save game character data, then open customer service
     * @param activity
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param serverName
     */
    public void openCustomService(Activity activity, String roleId, String roleName, int roleLevel, int serverId, String serverName){
        // Role info is saved first, so it is stored even when the overload below returns early
        // because init has not run.
        GoatDataHelper.instance().saveRoleInfo(roleId, roleName, roleLevel, serverId, serverName);
        openCustomService(activity);
    }

    /**
     * open url
     * @param url
     */
    public void openUrl(String url) {
        // Uses the activity that is current at call time as the launching activity.
        openUrl(getActivity(), url);
    }

    /**
     * open url
     * @param activity
     * @param url
     */
    public void openUrl(final Activity activity, final String url){
        if (!isInit) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // MVMainActivity receives "Web" as winType and the address as the "URL" extra. The
                // activity that owns the page is chosen by these extras.
                Intent intent = new Intent(activity, MVMainActivity.class);
                intent.putExtra("winType","Web");
                intent.putExtra("URL",url);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * load announcement
     * @param activity
     * @param announceCallback
     */
    public static void loadAnnouncement(Activity activity, final GoatAnnounceCallback announceCallback) {

        // Static, with no isInit check. The callback is registered and is also called directly by
        // the handler below.
        CallbackManager.getInstance().addAnnounceCallback(announceCallback);
        HttpManager.loadAnnouncement(new InnerCallback() {
            @Override
            public void onResponse(int code, JSONObject data) {
                // Success requires errCode 0 and a JSON array under "data". Otherwise onFailure
                // gets the errCode (-1 when missing) and the message ("" when missing).
                int errCode = data.optInt("errCode", -1);
                String message = data.optString("message", "");

                JSONArray result = data.optJSONArray("data");
                if (errCode == 0 && result != null) {
                    announceCallback.onSuccess(result);
                } else {
                    announceCallback.onFailure(errCode, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Transport errors always report -1, whatever the code, with the transport
                // message.
                announceCallback.onFailure(-1, message);
            }
        });

    }

    /**
     * get red dot
     * @param redDotCallback
     */
    public static void getRedDot(final GoatRedDotCallback redDotCallback) {

        // Static and unregistered: only the anonymous handler calls redDotCallback.
        HttpManager.getRedDot(new InnerCallback() {
            @Override
            public void onResponse(int code, JSONObject data) {
                int errCode = data.optInt("errCode", -1);
                String message = data.optString("message", "");
                // Unlike announcements, "data" must be a JSON object. Success needs errCode 0 and
                // a non-null object.
                JSONObject result = data.optJSONObject("data");

                if (errCode == 0 && result != null) {
                    redDotCallback.onSuccess(result);
                } else {
                    redDotCallback.onFailure(errCode, message);
                }
            }

            @Override
            public void onError(int code, String message) {
                redDotCallback.onFailure(-1, message);
            }
        });

    }

    /**
     * set user data
     * @param data
     */
    public static void gtSetUserInfo(String data){
        // Static call from the caller's thread with a plain BaseCallback, so no result is
        // reported.
        HttpManager.upUserInfo(data, new BaseCallback());
    }



    /**
     * go to app market
     * @param activity
     */
    public void gotoMarket(Activity activity){
        // Delegates to AppUtils with the given activity, with no isInit check.
        AppUtils.gotoMarket(activity);
    }

    /**
     * get storage permissions callback interface
     * @param activity
     * @param callback
     */
    public void storagePermissions(Activity activity,GoatPermissionCallback callback){
        // The callback is registered and is also called directly below, whichever path decides the
        // outcome.
        CallbackManager.getInstance().addPermissionCallback(callback);
        // A null activity falls back to the current activity. The Adjust start event is sent
        // before any check.
        final Activity act = (activity == null) ? getActivity() : activity;
        GoatAdjustHelper.instance().adjustEventTracking(act, "start_permisson_gt");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // When storage access is already granted, onGranted fires at once and no request
                // is made.
                if(GTPermissions.isHasPermission(act, Permission.Group.STORAGE)){
                    callback.onGranted();
                }else {
                    try {
                        GTPermissions.with(act).constantRequest().permission(Permission.Group.STORAGE).request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    callback.onGranted();
                                }
                                @Override
                                public void noPermission(List<String> denied, boolean quick) {
                                    callback.onDenied();
                                    // After onDenied, `quick` being true sends the user to the
                                    // permission settings view.
                                    if(quick){
                                        ViewManager.showSettingPermission(act);
                                    }
                                }}
                        );
                    }catch (Exception e){
                        callback.onDenied();
                        ViewManager.showSettingPermission(act);
                    }
                }
            }
        });
    }

    /**
     * onDestroy
     */
    public void onDestroy(){
        // Only Google billing is released. The other helpers get no destroy signal from here.
        GooglePayHelper.getInstance().onDestroy();
    }

    /**
     * onResume
     */
    public void onResume(){

    }


    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all five handlers in this order, whatever its requestCode,
        // including 1044 from pay.
        FacebookHelper.instance().onActivityResult(requestCode,resultCode,data);
        GoogleLoginHelper.instance().onActivityResult(requestCode, resultCode, data);
        GooglePayHelper.getInstance().handlerResult(requestCode, resultCode, data);
        BazaarPayHelper.getInstance().handlerResult(requestCode, resultCode, data);
        WebViewDialogManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the single GoatInternal, so instance() creates it on first use.
     */
    private static class SingleTonHolder {

        private static GoatInternal INSTANCE = new GoatInternal();

    }
}

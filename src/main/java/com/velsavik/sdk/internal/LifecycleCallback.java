/*
 * Tracks which Activity is in front and ties app lifecycle events to the SDK's Adjust session
 * reporting. It is held as a singleton in INIT. Each create, start and resume replaces the weak
 * reference that getCurrentActivity reads. When the launcher activity is created, a push-message
 * id and date found in its intent are reported to the server, and the intent's data URI is passed
 * to Adjust as a deep link. On resume it also finishes a pending storage-permission check flagged
 * by GoatInternal.isSetting.
 */
package com.velsavik.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.view.ViewManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 功能：Activity生命周期监视器
 */
public class LifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * 单例
     */
    public static final LifecycleCallback INIT = new LifecycleCallback();
    /**
     * 当前Activity
     */
    private WeakReference<Activity> currentActivity;

    /**
     * 得到当前执行的Activity
     */
    public Activity getCurrentActivity() {
        // Returns null before any activity has been seen and also after the last one seen has been
        // garbage collected, because only a weak reference is held.
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Private so that INIT is the only instance.
     */
    private LifecycleCallback() {

    }

    private void checkSdkCallMethod(Activity activity) {
        try {
            // getLaunchIntentForPackage can return null when the package has no launcher entry;
            // the NullPointerException that follows falls to the catch below and is only logged.
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            ComponentName launchComponent = launchIntent.getComponent();

            // Only the launcher activity is checked, compared by its full component name string,
            // so other activities never report messages or deep links.
            if (activity.getComponentName().toString().equals(launchComponent.toString())) {
                Intent intentMain = activity.getIntent();
                if (intentMain != null) {
                    if (intentMain.hasExtra("goat_message_id")) {
                        Bundle bundle = intentMain.getExtras();
                        String goatMessageId = bundle.getString("goat_message_id");
                        String goatDate = bundle.getString("goat_date");

                        // Both extras must be non-empty; the server call's response and error are
                        // both ignored.
                        if (!TextUtils.isEmpty(goatMessageId) && !TextUtils.isEmpty(goatDate) ){
                            HttpManager.openMessages(goatMessageId, goatDate, new InnerCallback() {
                                @Override
                                public void onResponse(int function, JSONObject msg) {

                                }

                                @Override
                                public void onError(int function, String error) {

                                }
                            });
                        }
                    }
                }
                if (activity!=null&&activity.getIntent() != null) {
                    //启动时deeplink唤醒 adjust打点
                    Adjust.appWillOpenUrl(activity.getIntent().getData(), activity.getApplicationContext());
                }
            }

        } catch (Exception exception) {
            // Any failure is logged and swallowed so that activity creation carries on.
            LogUtils.e("upload goat fire token failure:" + exception.getMessage(), exception);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        this.currentActivity = new WeakReference<>(activity);

        checkSdkCallMethod(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = new WeakReference<>(activity);

        LogUtils.i("LifecycleCallback onActivityResumed");

        // The flag is cleared before the check, so the permission follow-up runs once each time
        // the flag is raised, on the next resume of any activity.
        if (GoatInternal.isSetting) {
            GoatInternal.isSetting = false;
            if (!GTPermissions.isHasPermission(activity, Permission.Group.STORAGE)) {
                ViewManager.showSettingPermission(activity);
            } else {
                CallbackManager.getInstance().dispatchPermission();
            }
        }

        // Reported for every resumed activity, while the pause below is reported only for the
        // SDK's main activity class.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!mainActivity(activity)) return;

        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.i("LifecycleCallback onActivityDestroyed");
    }

    private boolean mainActivity(Activity activity) {
        Activity mainActivity = GoatInternal.instance().getActivity();
        if (mainActivity != null) {
            // Compares classes, not instances, so a new instance of the same activity class still
            // matches; returns false while GoatInternal holds no activity, which suppresses
            // Adjust.onPause.
            return activity.getClass().equals(mainActivity.getClass());
        }
        return false;
    }


}

/*
 * Keeps a static stack of page dialogs shared by every caller. Each show call wraps a new view
 * handler in a MainDialog, hides the current top, pushes the new dialog and shows it, so only the
 * top is visible. goBack pops and dismisses the top and shows the one beneath, and close empties
 * the stack. It also holds one reusable loading dialog. It creates toast and web view dialogs only
 * when ActivityManager reports a current activity.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.app.Dialog;

import com.velsavik.sdk.internal.ActivityManager;
import com.velsavik.sdk.internal.GoatInternal;

import java.util.Stack;

/**
 * The manager to keep
 * all Dialog showed in the page(like Login, Register dialog)
 * .
 */
public class ViewManager {

    /**
     * The top element is the visible page; a dialog hidden through a handler's own dismiss stays
     * here until goBack or close pops it.
     */
    private static Stack<Dialog> dialogs = new Stack<>();
    /**
     * Reused only while it is showing; otherwise the next show call replaces it with a new dialog.
     */
    public static LoadingDialog loading;

    /**
     * Show entry dialog
     */
    public static void showEntry(int version) {
        showDialog(new EntryViewHandler(version));
    }


    /**
     * Show login dialog
     */
    public static void showLogin(int type) {
        showDialog(new LoginViewHandler(type));
    }


    /**
     * Show register dialog
     */
    public static void showRegister() {
        showDialog(new RegisterViewHandler());
    }

    /**
     * Show binding dialog
     */
    public static void showBindEmailStepOne() {
        showDialog(new BindEmailStepOneViewHandler());
    }

    /**
     * Show binding dialog
     */
    public static void showBindStepTwo(String email) {
        showDialog(new BindEmailStepTwoViewHandler(email));
    }

    /**
     * Show reset dialog
     */
    public static void showResetStepOne(String mail) {
        showDialog(new ResetPassword1ViewHandler(mail));
    }

    /**
     * Show reset dialog
     */
    public static void showResetStepTwo(String email) {
        showDialog(new ResetPassword2ViewHandler(email));
    }

    /**
     * Show binding dialog
     */
    public static void showBinding() {
        showDialog(new BindingViewHandler());
    }

    public static void showStoragePermission(Activity context) {
        showDialog(context,new StorageViewHandler(context));
    }
    public static void showSettingPermission(Activity context) {
        showDialog(context,new SettingViewHandler(context));
    }


    private static void showDialog(ViewHandlerAdapter handler) {
        // Built on the SDK's stored context, unlike the overload below, which uses the activity
        // passed in.
        MainDialog dialog = new MainDialog(GoatInternal.instance().getContext());
        dialog.jumpTo(handler);
        if (!dialogs.isEmpty()) {
            // Dialogs beneath the top were hidden when the top was pushed over them, so hiding the
            // top leaves none visible.
            dialogs.peek().dismiss();
        }
        // The handler gets its dialog before show, so its dismiss already works once attach runs
        // on the shown view.
        handler.setDialog(dialog);
        dialogs.add(dialog);
        dialog.show();
    }

    private static void showDialog(Activity activity,ViewHandlerAdapter handler) {
        MainDialog dialog = new MainDialog(activity);
        dialog.jumpTo(handler);
        if (!dialogs.isEmpty()) {
            dialogs.peek().dismiss();
        }
        handler.setDialog(dialog);
        dialogs.add(dialog);
        dialog.show();
    }

    static boolean canGoBack() {
        // Needs one dialog to pop and one to show again. Example: login pushed over entry gives
        // size 2, and goBack dismisses login and reshows entry. With one or none, goBack does
        // nothing.
        return dialogs.size() > 1;
    }

    public static void goBack() {
        if (canGoBack()) {
            dialogs.pop().dismiss();
            dialogs.peek().show();
        }
    }

    /**
     * Each dialog is dismissed as it is popped, so the stack ends empty even if some were already
     * hidden.
     */
    public static void close() {
        while (!dialogs.isEmpty()) {
            dialogs.pop().dismiss();
        }
    }


    public static void showLoading(String tips) {
        // While the loading dialog is showing, a second call updates its tips; once dismissed, a
        // new one is built.
        if (loading == null || !loading.isShowing()) {
            loading = new LoadingDialog(GoatInternal.instance().getContext());
        }
        loading.showTips(tips);
    }


    public static void showLoading() {
        if (loading == null || !loading.isShowing()) {
            loading = new LoadingDialog(GoatInternal.instance().getContext());
        }
        loading.show();
    }

    public static void dismissLoading() {
        if (loading != null) {
            // The field stays set after dismiss, and the next show call sees it isn't showing and
            // replaces it.
            loading.dismiss();
        }
    }

    public static void showToastDialog(String msg) {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            // Each call makes a new ToastDialog, which dismisses itself after its show time (1000
            // ms by default).
            new ToastDialog(activity).showMsg(msg);
        }
    }

    public static void openUrl(String url) {
        // The current activity is only checked for presence, and the dialog itself is built on
        // GoatInternal's stored activity.
        if (ActivityManager.getInstance().getCurrentActivity() != null) {
            new WebViewDialog(GoatInternal.instance().getActivity()).openUrl(url);
        }
    }

    public static void openPriacyPolicy() {
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            new WebViewDialog(activity).openUrl("file:///android_asset/goat_privacy_policy_en.html");
        }
    }

}

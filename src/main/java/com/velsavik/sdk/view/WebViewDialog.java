/*
 * Shows a full-screen dialog that hosts a web view with a thin progress bar on top; openUrl
 * records the URL, loads it and shows the dialog. The chrome client moves the progress bar and
 * sends the page's file-picker requests to the host activity, which must forward onActivityResult
 * here so the pending callback is answered and cleared. When a title arrives for a page on the
 * same scheme and host as the opened URL, it injects JavaScript globals that carry the user's
 * token and device data. Page hooks close the dialog, step back in history, or ask for a JSON info
 * payload that is both returned and pushed to the page.
 */
package com.velsavik.sdk.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.internal.VelsaVikConfig;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.internal.WebViewDialogManager;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.DeviceUtils;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.MD5Crypt;
import com.velsavik.sdk.utils.NetWorkUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewDialog extends DefaultDialog {

    /**
     * Request codes that tell onActivityResult which pending callback to answer: 5174 for the
     * multi-file Lollipop callback, 5173 for the single-Uri callback. They must differ from any
     * other request code the host activity handles.
     */
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 5174;
    private static final int FILE_CHOOSER_RESULT_CODE = 5173;
    /**
     * Each pending callback is held from the moment the chooser opens until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallback5;
    private WebView webview;
    private Activity activity;
    /**
     * Bound to the main looper, so bridge callbacks can touch the WebView from whatever thread
     * they run on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar mProgressBar;
    /**
     * The URL last passed to openUrl, and the reference for samePage in onReceivedTitle; it stays
     * null until openUrl is called.
     */
    private String url;
    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A request that is still open is answered with null before it is replaced, so the
            // earlier page request is not left waiting.
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
                mFilePathCallback5 = null;
            }
            mFilePathCallback5 = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            intent.setType("image/*");
            try {
                activity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                mFilePathCallback5 = null;
                return false;
            } catch (Exception e) {
                mFilePathCallback5 = null;
                return false;
            }

            return true;
        }

        //5.0以下
        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // The older single-Uri path accepts any type through a chooser titled "File Browser".
            // Its result comes back under FILE_CHOOSER_RESULT_CODE.
            mFilePathCallback = valueCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            } catch (Exception e) {
                LogUtils.e("openFileChooser: " + e.getMessage(), e);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 100 the bar is hidden, and any lower value shows it
            // again, so a later navigation brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);//加载完成
            } else {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (samePage(view.getUrl(), url)) {
                view.loadUrl(makeJs());
            }
        }
    };

    /**
     * The progress bar is added as a child of the WebView, so it sits over the page's top edge at
     * a height of 5 px. The bar's drawable is looked up by resource name through ResUtils.
     */
    public WebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.activity = activity;
        webview = createWebView(activity, activity.getWindow().getDecorView());
        mProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        Drawable drawable = activity.getResources().getDrawable(ResUtils.getDrawable(activity, "goat_custom_web_progress"));
        mProgressBar.setProgressDrawable(drawable);
        webview.addView(mProgressBar);
        setContentView(webview);
        AndroidBug5497Workaround.assistWebView(webview);
        setCancelable(true);
        webview.setWebChromeClient(webChromeClient);

    }

    @Override
    public void dismiss() {
        // Every close path ends here: the page close hook, goBackOrDismiss and the user's cancel.
        // Each one reaches WebViewDialogManager's destroy after the window is gone.
        super.dismiss();
        LogUtils.e("WebViewDialog dismiss");
        WebViewDialogManager.instance().destroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on every focus change, so the bars hidden in onCreate are hidden again
        // after they have been revealed. From KitKat, IMMERSIVE_STICKY lets a swipe show the bars
        // only for a moment; older versions fall back to LOW_PROFILE.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        Window w = getWindow();
        View decorView = w.getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        // Sets the window to full screen at creation; onWindowFocusChanged later applies its own
        // flag set.
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        View decorView = w.getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
    }

    public void openUrl(String url) {
        // The URL must be stored before loading starts, so that the first title of this page
        // already matches in samePage. Calling openUrl again replaces it.
        this.url = url;
        webview.loadUrl(url);
        show();
    }

    /** Whether the page shown has the scheme and host of the page opened, so it may have the user's token. */
    static boolean samePage(String pageUrl, String openedUrl) {
        if (pageUrl == null || openedUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri opened = Uri.parse(openedUrl);
        return TextUtils.equals(page.getScheme(), opened.getScheme()) && TextUtils.equals(page.getHost(), opened.getHost());
    }

    /**
     * Builds a javascript: URL that sets the globals authorization, userId, deviceType, deviceId,
     * language, gameId, appId and advertisingId. Every value is read again on each call, so a
     * token that has changed is picked up at the next title. A null value is joined as the text
     * null.
     */
    static String makeJs() {
        String userId = GoatDataHelper.instance().getUserId();
        String uuid = GoatDataHelper.instance().getUUID();
        String gameId = VelsaVikConfig.getInstance().getGameId();
        String appId = AppUtils.getPackageName(GoatInternal.instance().getContext());
        return "javascript:var authorization=('"+ GoatDataHelper.instance().getToken() +"');" +
                "var userId =('" +userId+ "');" +
                "var deviceType =('android');" +
                "var deviceId =('" + uuid + "');" +
                "var language =('"+ DeviceUtils.getSystemLanguage() +"');" +
                "var gameId=('"+ gameId +"');" +
                "var appId=('" + appId + "');" +
                "var advertisingId='"+ GoatDataHelper.instance().getAdvertisingId() +"'";
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context, View parentView) {
        // The page bridge is wired through three DefaultWebView hooks: close dismisses the dialog,
        // back calls goBackOrDismiss, and an info request calls sendJSInfo, whose string is
        // returned to the caller.
        WebView webView = new DefaultWebView(context) {
            @Override
            protected void doClose() {
                dismiss();
            }

            @Override
            void doJsAskBack(String msg) {
                LogUtils.e("WebViewDialog doJsAskBack msg: " + msg);
                goBackOrDismiss();
            }

            @Override
            String doJsAskInfo(String action) {
                LogUtils.e("WebViewDialog doJsAskInfo action: " + action);
                return sendJSInfo(action);
            }
        };
        return webView;
    }

    private void goBackOrDismiss() {
        // Posted to the main handler because the WebView must be used on its own thread. If the
        // page can step back, this goes back one history entry; otherwise the dialog is dismissed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                } else {
                    dismiss();
                }
            }
        });
    }


    private String sendJSInfo(String action) {
        String os = "android";
        String deviceId = GoatDataHelper.instance().getUUID();
        String language = DeviceUtils.getSystemLanguage();
        String gameId = VelsaVikConfig.getInstance().getGameId();
        String appId = AppUtils.getPackageName(GoatInternal.instance().getContext());
        String androidId = DeviceUtils.getAndroidId(GoatInternal.instance().getContext());
        String advertisingId = GoatDataHelper.instance().getAdvertisingId();
        String appVersion = AppUtils.getVersionName(GoatInternal.instance().getContext());
        String deviceName = DeviceUtils.getSystemModel();
        String deviceOsVersion = DeviceUtils.getSystemVersion();
        String userId = GoatDataHelper.instance().getUserId();
        String roleId= GoatDataHelper.instance().getRoleId();
        String roleName = GoatDataHelper.instance().getRoleName();
        String roleLevel = GoatDataHelper.instance().getRoleLevel();
        String serverId = GoatDataHelper.instance().getServerId();
        String serverName = GoatDataHelper.instance().getServerName();
        String platform = VelsaVikConfig.getInstance().getPlatform();
        String ip = NetWorkUtils.getIpAddress();
        // Seconds since the epoch, not milliseconds.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("deviceType", os);
        jsonMap.put("deviceId", deviceId);
        jsonMap.put("androidId", androidId);
        jsonMap.put("advertisingId",advertisingId);
        jsonMap.put("language", language);
        jsonMap.put("platform", platform);
        jsonMap.put("gameId", gameId);
        jsonMap.put("appId", appId);
        jsonMap.put("appVersion", appVersion);
        jsonMap.put("deviceName",deviceName);
        jsonMap.put("deviceOsVersion",deviceOsVersion);
        jsonMap.put("userId",userId);
        jsonMap.put("roleId",roleId);
        jsonMap.put("roleName",roleName);
        jsonMap.put("roleLevel",roleLevel);
        jsonMap.put("serverId",serverId);
        jsonMap.put("serverName",serverName);
        jsonMap.put("ip",ip);
        jsonMap.put("timestamp", timestamp);
        LogUtils.i("no sign: " + gameId + platform + ip + timestamp);
        jsonMap.put("sign", MD5Crypt.crypt(gameId + platform + ip + timestamp));
        jsonMap.put("authorization",GoatDataHelper.instance().getToken());
        JSONObject jsonObject = new JSONObject(jsonMap);
        // The string is taken before authorization is removed, so the returned and pushed payload
        // carries the token while the logged object does not. Swapping these two steps would drop
        // the token from the page's payload.
        final String userInfo = jsonObject.toString();
        // the token is kept out of the log
        jsonObject.remove("authorization");
        LogUtils.e("sendJSInfo: " + jsonObject);
        // Besides the return value, the JSON is passed as an object literal to the page-global
        // sendJSInfo function on the main thread.
        if (webview != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:sendJSInfo(" + userInfo + ")");
                }
            });
        }
        return userInfo;
    }

    /**
     * The host activity must call this from its own onActivityResult. A cancel or an empty result
     * gives the single-Uri callback null, and other request codes are ignored. Each callback is
     * cleared after it is answered, so a stray later result does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.e("WebViewDialog onActivityResult requestCode: " + requestCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mFilePathCallback == null) return;
            Uri uri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uri = intent.getData();
            }
            mFilePathCallback.onReceiveValue(uri);
            mFilePathCallback = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (mFilePathCallback5 == null) return;
            // parseResult exists only from Lollipop on. It turns a cancel into null and an OK
            // result into the selected Uris.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFilePathCallback5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }
            mFilePathCallback5 = null;
        }

    }

    private boolean checkPermission(Activity activity) {
        // This returns true only when WRITE_EXTERNAL_STORAGE is granted, and false for a null
        // activity.
        if (activity == null) return false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission(Activity activity) {
        // The answer arrives in the activity's onRequestPermissionsResult under request code
        // 10032.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                10032);
    }



}

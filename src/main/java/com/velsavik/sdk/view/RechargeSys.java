/*
 * Platform fragment that shows a recharge page in a WebView and reports back to the hosting
 * activity. The URL comes from the arguments under "RechargeView.puf" and is read in onCreate.
 * onAttach keeps the activity, and also keeps it as an IRechargeAction callback when it implements
 * that interface. onViewCreated configures the WebView, shows the loading view, hands the callback
 * to RechargeView.PaymentConst.handleJsSys and then loads the URL. The chrome client dismisses the
 * loading view and injects the payment script once the loaded page matches that URL.
 */
package com.velsavik.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

public class RechargeSys extends Fragment {

    protected Activity mActivity;

    private String url;
    private IRechargeAction callback;

    private WebView webView;

    /**
     * The arguments must carry the URL under "RechargeView.puf"; they are read later, in onCreate.
     */
    static Fragment newInstance(Bundle param) {
        RechargeSys sys = new RechargeSys();
        sys.setArguments(param);
        return sys;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveData(getArguments());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // An activity that does not implement IRechargeAction leaves callback null, so page close
        // events are ignored.
        if (activity instanceof IRechargeAction) {
            this.callback = (IRechargeAction) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that no call reaches an activity the fragment has left.
        this.callback = null;
    }

    private boolean resolveData(Bundle data) {
        // A null bundle leaves url null.
        if (null == data) return false;
        this.url = data.getString("RechargeView.puf");
        LogUtils.i(RechargeSys.class.getSimpleName(), "RechargeSys url: " + url);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and ids are resolved through the context held by GoatInternal instead of the
        // fragment's own.
        return inflater.inflate(
                ResUtils.getLayout(GoatInternal.instance().getContext(),
                        "goat_recharge_view_sys"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView = view.findViewById(
                ResUtils.getId(GoatInternal.instance().getContext(),
                        "goat_recharge_webView"));

        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String userAgent = webView.getSettings().getUserAgentString();
        // The ";GOAT_SDK" suffix is appended to the WebView's default user agent, so every request
        // from this view carries it.
        webView.getSettings().setUserAgentString(userAgent + ";GOAT_SDK");
        webView.getSettings().setSavePassword(false);
        //最终给webView加上这个WebChromeClient.
        webView.setWebChromeClient(new DefaultWebChromeClient() {

            @Override
            public void onCloseWindow(WebView view) {
                //Web页面关闭通知 这里默认关闭Activity
                super.onCloseWindow(view);
                if (null != callback) {
                    callback.finish(true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the loading view is dismissed. If the current page is the recharge URL,
                // as judged by WebViewDialog.samePage, the payment script is loaded.
                // onReceivedTitle makes the same check, so the script can run more than once per
                // page.
                if (newProgress == 100) {
                    ViewManager.dismissLoading();
                    if (WebViewDialog.samePage(view.getUrl(), url)) {
                        webView.loadUrl(RechargeView.PaymentConst.makeJs());
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (WebViewDialog.samePage(view.getUrl(), url)) {
                    webView.loadUrl(RechargeView.PaymentConst.makeJs());
                }
            }

        });

        webView.setWebViewClient(new DefaultWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.i("Recharge url:" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url, RechargeView.PaymentConst.referers());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        if (null != mActivity && intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // The loading view is shown before the page loads. callback is null here if the activity
        // does not implement IRechargeAction. A failure is printed and the page still loads.
        try {
            webView.getSettings().setDomStorageEnabled(true);
            ViewManager.showLoading();
            RechargeView.PaymentConst.handleJsSys(webView, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (null != webView) {
            RechargeView.PaymentConst.loadWithSys(webView, url);
        }
    }
}

/*
 * Shows one web page in a WebView with a title bar, a progress bar, and back and close buttons.
 * The address comes from the hosting activity's "URL" intent extra. Links with an http prefix stay
 * in the WebView, and other schemes go to the system through ACTION_VIEW. A file input on the page
 * opens a system chooser; its result returns through onActivityResult and is handed to the WebView
 * callback kept in mFilePathCallback5. The listeners and the JS object are field initializers, so
 * they exist before onCreateView wires them up.
 */
package com.velsavik.sdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

@SuppressLint("SetJavaScriptEnabled")
public class MVWebFragment extends MVBaseFragment {
    private WebView webView;
    private String mUrl;
    private View btnBack;
    private View btnClose;
    private ProgressBar progressBar;
    private TextView txtTitle;

    /**
     * Request code that ties the chooser result in onActivityResult back to onShowFileChooser.
     */
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID = 5174;
    /**
     * WebView callback for the file input that is waiting now; null when no chooser is open.
     */
    private ValueCallback<Uri[]> mFilePathCallback5;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getLayout(getContext(), "goat_sdk_fragment_web"), container, false);

        webView = view.findViewById(ResUtils.getId(getContext(), "webView"));
        // JavaScript and the "android" bridge object are switched on only from API 17 up; below
        // that, pages run without scripts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(defaultJsObject, "android");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        if (getActivity() != null) {
            mUrl = getActivity().getIntent().getStringExtra("URL");
        }

        btnBack = view.findViewById(ResUtils.getId(getContext(), "btnBack"));
        btnClose = view.findViewById(ResUtils.getId(getContext(), "btnClose"));
        txtTitle = view.findViewById(ResUtils.getId(getContext(), "txtTitle"));
        btnBack.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        progressBar = view.findViewById(ResUtils.getId(getContext(), "progress_web_loading"));
        // Loading starts only after the clients and views are wired, so progress and title
        // callbacks find progressBar and txtTitle set.
        webView.loadUrl(mUrl);
        return view;
    }

    /**
     * Each override only calls through to DefaultJsObject, so the page gets the base behaviour for
     * all four bridge methods.
     */
    private DefaultJsObject defaultJsObject = new DefaultJsObject() {
        @Override
        public void close() {
            super.close();
        }

        @Override
        public void jsAskBack(String param) {
            super.jsAskBack(param);
        }

        @Override
        public String jsAskInfo(String action) {
            return super.jsAskInfo(action);
        }

        @Override
        public void rechargeResult(String result) {
            super.rechargeResult(result);
        }
    };

    private boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.startsWith("http") || url.startsWith("https");
    }

    private DefaultWebChromeClient webChromeClient = new DefaultWebChromeClient() {

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // WebView expects each file callback to be answered once. A callback still pending
            // from an earlier chooser is therefore answered with null, as a cancel, before the new
            // one is kept.
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
                mFilePathCallback5 = null;
            }
            mFilePathCallback5 = filePathCallback;
            Intent contentSelectionIntent = fileChooserParams.createIntent();
            try {
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult.
                startActivityForResult(contentSelectionIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID);
            } catch (ActivityNotFoundException e) {
                // Any failure to start the chooser drops the stored callback and returns false,
                // telling WebView that no chooser was shown.
                mFilePathCallback5 = null;
                return false;
            } catch (Exception e) {
                mFilePathCallback5 = null;
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if hidden and sets it, so a
            // new load after a finished one brings the bar back: 100 hides it, then 30 shows it at
            // 30.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            txtTitle.setText(title);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links with an http prefix load in this WebView. Others go to the system as
            // ACTION_VIEW in a new task and are only logged when no app handles them. Returning
            // true means WebView never loads the link by itself.
            if (isHttpUrl(url)) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("no app for " + url);
                }
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 21, WebView calls this overload; it reduces the request to its URL string
            // and reuses the rule above.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back walks the WebView history first and finishes the activity only when there is
            // nothing to go back to; close always finishes it.
            if (v.equals(btnBack)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (v.equals(btnClose)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.e("WebViewDialog onActivityResult requestCode: " + requestCode);
        // Only the chooser request code is handled. parseResult turns the result code and intent
        // into URIs, giving null when the user cancelled. The callback is then cleared so the next
        // chooser starts fresh.
        if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID) {
            if (null == mFilePathCallback5) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                mFilePathCallback5.onReceiveValue(results);
            }
            mFilePathCallback5 = null;
        }
    }
}

package com.velsavik.sdk.view;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Base chrome client of the SDK's web views.
 */
public class DefaultWebChromeClient extends WebChromeClient {

    /**
     * File chooser of WebViews before Android 5.0; by default no file is chosen.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // The callback must always get an answer, null included; otherwise the page's file input
        // stays blocked.
        uploadFile.onReceiveValue(null);
    }
}

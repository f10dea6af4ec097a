package com.velsavik.sdk.view;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

/**
 * In a full-screen window the soft keyboard does not resize the content (Android issue 5497), so
 * the web view's inputs end up under the keyboard. This shrinks the web view to the visible part
 * of the window while the keyboard is up.
 */
class AndroidBug5497Workaround {

    static void assistWebView(final WebView webView) {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at 0, so the first layout always sets the height.
                    private int previousVisible;

                    @Override
                    public void onGlobalLayout() {
                        Rect frame = new Rect();
                        webView.getWindowVisibleDisplayFrame(frame);
                        int visible = frame.bottom;
                        ViewGroup.LayoutParams params = webView.getLayoutParams();
                        // requestLayout below starts another layout pass. Returning while the
                        // visible bottom is unchanged stops that from looping.
                        if (visible == previousVisible || params == null) {
                            return;
                        }
                        previousVisible = visible;
                        // With a 1920-pixel window and a visible bottom of 1000, the drop is 920 >
                        // 480, so the height becomes 1000. A bottom of 1800 restores MATCH_PARENT.
                        int full = webView.getRootView().getHeight();
                        // A drop of more than a quarter of the window is taken as the keyboard.
                        params.height = full - visible > full / 4
                                ? visible : ViewGroup.LayoutParams.MATCH_PARENT;
                        webView.requestLayout();
                    }
                });
    }
}

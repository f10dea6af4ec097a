/*
 * Dialog that shows one view handler at a time. jumpTo inflates the handler's layout, registers
 * the handler for attach and detach events and as the view's tag, then replaces the dialog
 * content, so the previous handler's view is detached. Back key presses are swallowed.
 */
package com.velsavik.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

class MainDialog extends DefaultDialog {

    public ViewHandlerAdapter mHandler;

    public MainDialog(Context context) {
        super(context, ResUtils.getStyle(context, "GoatMainDialog"));
    }

    public void jumpTo(ViewHandlerAdapter handler) {
        this.mHandler = handler;
        // The decor view is passed only so that layout params get built; attachToRoot is false,
        // and setContentView adds the view.
        View layout = LayoutInflater.from(getContext()).inflate(handler.layoutId(),
                (ViewGroup) getWindow().getDecorView(), false);
        layout.addOnAttachStateChangeListener(handler);
        layout.setTag(handler);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("MainDialog onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("MainDialog onStop");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i("MainDialog onDetach");
    }

    /**
     * super is not called, so the back key never dismisses the dialog; the press is only logged.
     */
    @Override
    public void onBackPressed() {
        LogUtils.i("MainDialog onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

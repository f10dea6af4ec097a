package com.velsavik.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velsavik.sdk.internal.GoatInternal;

public class ToastUtils {

    /**
     * Shows a short toast with the SDK's context; from another thread it is posted to the main
     * thread.
     */
    public static void toast(final String msg) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GoatInternal.instance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast needs a Looper thread. From any other thread, it appears once the main thread
        // runs the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}

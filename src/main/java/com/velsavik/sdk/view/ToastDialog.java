package com.velsavik.sdk.view;

import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.velsavik.sdk.utils.ResUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timed, toast-like dialog that dismisses itself after showTime milliseconds.
 */
public class ToastDialog extends DefaultDialog {
    public static final int DIALOG_SHOW_TIME_SHORT = 1000;
    public static final int DIALOG_SHOW_TIME_LONG = 3000;
    private TextView tips;
    private int showTime = DIALOG_SHOW_TIME_SHORT;
    private Timer timer;


    public ToastDialog(Context context) {
        super(context, ResUtils.getStyle(context, "GoatToastDialog"));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tips = new TextView(context);
        tips.setBackgroundResource(ResUtils.getDrawable(context, "goat_text_toast_bg"));
        tips.setPadding(20, 20, 20, 20);
        setContentView(tips);
        setCancelable(true);
    }


    public void showMsg(String msg) {
        tips.setText(msg);
        show();
    }

    @Override
    public void show() {
        // The timer is started before the dialog is shown; each show starts a new Timer in place
        // of the last one, and its dismiss runs on the Timer thread, not the UI thread.
        scheduleDismiss();
        super.show();
    }

    private void scheduleDismiss() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
            }
        }, getShowTime());
    }

    @Override
    public void dismiss() {
        // Ends the timer's thread once the toast is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }

    /**
     * Empty body so Back never closes the toast early; only the timer dismisses it.
     */
    @Override
    public void onBackPressed() {

    }

    private int getShowTime() {
        return showTime;
    }

    /**
     * Takes effect on the next show, because the delay is read when the timer is scheduled.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}

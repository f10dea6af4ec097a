package com.velsavik.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.utils.ResUtils;

/**
 * Spinner shown while a server call runs; the user cannot cancel it.
 */
public class LoadingDialog extends DefaultDialog {

    private TextView tips;

    public LoadingDialog(Context context) {
        // A missing style name gives 0, and so the default dialog theme.
        super(context, ResUtils.getStyle(context, "GoatLoadingDialog"));
        View view = LayoutInflater.from(getContext())
                .inflate(ResUtils.getLayout(context, "goat_layouts_loading"), null);
        tips = view.findViewById(ResUtils.getId(context, "goat_loading_tips"));
        setContentView(view);
        // Back cannot close it, so every caller must dismiss it, on success and on error alike.
        setCancelable(false);
    }

    /**
     * Sets the message under the spinner (hidden when empty) and shows the dialog.
     */
    public void showTips(String msg) {
        tips.setText(msg);
        tips.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        show();
    }
}

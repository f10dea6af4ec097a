package com.velsavik.sdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the SDK's dialogs: a plain Dialog built with the given theme.
 */
public class DefaultDialog extends Dialog {

    /**
     * A themeResId of 0, which ResUtils.getStyle gives for a missing name, falls back to the
     * default dialog theme.
     */
    public DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}

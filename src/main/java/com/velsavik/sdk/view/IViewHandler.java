package com.velsavik.sdk.view;

import android.app.Dialog;
import android.view.View;

/**
 * One screen shown in a {@link MainDialog}. The handler listens for its layout being attached to
 * the dialog window, and binds the views each time it is.
 */
interface IViewHandler extends View.OnAttachStateChangeListener {

    /**
     * Binds the toolbar and the screen's own views.
     */
    void attach(View view);

    void detach();

    void setDialog(Dialog dialog);

    /**
     * Screens shown first return false, since there is nothing behind them to go back to.
     */
    boolean showBack();

    boolean showClose();

    /**
     * @return the layout resource of the screen
     */
    int layoutId();

    /**
     * @return the string resource of the toolbar title, or 0 to leave it untouched
     */
    int titleId();
}

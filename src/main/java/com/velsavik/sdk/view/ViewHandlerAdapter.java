/*
 * Supplies the shared behaviour of dialog pages. When a page's view is attached to the window, it
 * finds the toolbar back, close and title views by resource name. It shows or hides the buttons by
 * showBack and showClose, and sets the title when titleId is positive. Back and close go to
 * ViewManager, which keeps the stack of open dialogs, while dismiss only hides the one dialog
 * handed in through setDialog. It also checks typed e-mail addresses and reports problems with a
 * toast.
 */
package com.velsavik.sdk.view;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.utils.ResUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter that implements {@link IViewHandler}
 */
abstract class ViewHandlerAdapter implements IViewHandler {

    private View close;
    private Dialog dialog;
    private View back;

    /**
     * Package-visible tag that goBack resets to 0 before leaving the page.
     */
    int intTag = 0;

    @Override
    public void attach(View view) {
        // Views are looked up by resource name at runtime, so a layout without these ids yields
        // null, and the null checks below skip that button. The title is only touched when
        // titleId() is positive, so a page with a positive title id needs that view in its layout.
        close = view.findViewById(ResUtils
                .getId(GoatInternal.instance().getContext(), "goat_toolbar_close"));
        back = view.findViewById(ResUtils
                .getId(GoatInternal.instance().getContext(), "goat_toolbar_back"));
        TextView title = view.findViewById(ResUtils
                .getId(GoatInternal.instance().getContext(), "goat_toolbar_title"));
        if (back != null) {
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            back.setVisibility(showBack() ? View.VISIBLE : View.INVISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
        if (close != null) {
            close.setVisibility(showClose() ? View.VISIBLE : View.INVISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClose();
                }
            });
        }
        if (titleId() > 0) {
            title.setText(titleId());
        }
    }

    protected void doClose() {
        // Pops and dismisses every stacked dialog, not just this page's.
        ViewManager.close();

    }

    protected void goBack() {
        // ViewManager.goBack acts only when two or more dialogs are stacked; otherwise nothing
        // changes but the reset tag.
        intTag = 0;
        ViewManager.goBack();
    }

    /** An e-mail typed in: refused with a message when empty or not an e-mail address. */
    protected boolean emailValid(String account) {
        // Null and "" both count as empty, so the format check below never sees a null from here.
        if (TextUtils.isEmpty(account)) {
            ViewManager.showToastDialog("Please enter your e-mail.");
            return false;
        }
        if (!checkEmail(account)) {
            ViewManager.showToastDialog("Please enter a valid e-mail.");
            return false;
        }
        return true;
    }

    protected boolean checkEmail(String email) {
        boolean flag = false;
        try {
            // Anything may precede "@", even nothing. Then come one or more domain labels of
            // letters and digits, each with at most one hyphen and each ending in a dot, then two
            // or more letters. Example: "a@x-y.com" and "@ab.cd" match, "a@host" fails for lack of
            // a dot.
            String check = ".*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e) {
        }
        // Any exception from compiling or matching, such as a null email, leaves flag false.
        return flag;
    }

    @Override
    public void detach() {

    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // attach runs again on every attach to the window, so text and listeners are set anew each
        // time.
        attach(v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
    }

    protected <T extends View> T findViewById(View rootView, String viewName) {
        final int id =
                ResUtils.getId(GoatInternal.instance().getContext(), viewName);
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller.
        return (T) rootView.findViewById(id);
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean showBack() {
        return true;
    }

    @Override
    public boolean showClose() {
        return true;
    }

    protected void dismiss() {
        // Hides only this page's dialog; it stays on ViewManager's stack until goBack or close
        // pops it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}

/*
 * Shows a dialog page that explains the storage request and, on its single button, asks for the
 * storage permission group. Results go out through CallbackManager. A grant dispatches a
 * permission event and a refusal dispatches a failure. A refusal flagged as never also opens the
 * settings page of SettingViewHandler through ViewManager. The toolbar back and close buttons are
 * hidden, so the button is the only way on.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.permissions.OnPermission;
import com.velsavik.sdk.permissions.Permission;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.List;

/*
  Storage View
 */
class StorageViewHandler extends ViewHandlerAdapter {

    private Activity activity;

    private TextView content;
    private View ok;

    StorageViewHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_storage");
    }

    @Override
    public void attach(View view) {
        super.attach(view);
        ok = findViewById(view, "permission_ok");

        String name = AppUtils.getAppName(activity);

        content = findViewById(view, "permission_hint_text");

        // As on the settings page, the app name fills the string's format argument, and an empty
        // or null name becomes "Game".
        content.setText(activity.getResources().
                                getString(ResUtils.getStringId(
                                        GoatInternal.instance().getContext(), "goat_storage_text"),
                                        TextUtils.isEmpty(name) ? "Game" : name));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is dismissed before the request starts, and the result arrives later
                // through the OnPermission callbacks.
                dismiss();
                GTPermissions.with(activity)
                             .constantRequest()
                             .permission(Permission.Group.STORAGE)
                             .request(new OnPermission() {
                                 @Override
                                 public void hasPermission(List<String> granted, boolean isAll) {
                                     // Any grant calls dispatchPermission whatever isAll says, so
                                     // a partial grant of the group is reported the same way as a
                                     // full one.
                                     CallbackManager.getInstance().dispatchPermission();
                                 }

                                 @Override
                                 public void noPermission(List<String> denied, boolean never) {
                                     // The failure is dispatched on every refusal, and the
                                     // settings page follows only when never is true. Showing it
                                     // goes through ViewManager.showDialog, which dismisses the
                                     // top stacked dialog and pushes the new one.
                                     CallbackManager.getInstance().dispatchPermissionFailure();
                                     if (never) {
                                         // permission permanently denied, offer the settings page
                                         ViewManager.showSettingPermission(activity);
                                     }
                                 }
                             });
            }
        });
    }

    @Override
    protected void doClose() {
        // Defers to the adapter, which closes every stacked dialog; with showClose false the
        // toolbar close button is hidden.
        super.doClose();
    }

    @Override
    public boolean showBack() {
        return false;
    }

    @Override
    public boolean showClose() {
        return false;
    }

    @Override
    public int titleId() {
        return 0;
    }

}

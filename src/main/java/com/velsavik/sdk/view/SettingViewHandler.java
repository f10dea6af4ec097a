/*
 * Shows a dialog page with two choices: open the system permission settings, or quit the process.
 * ViewManager.showSettingPermission builds it on the given activity. attach fills the text with
 * the app name and wires both buttons. The overrides hide the toolbar back and close buttons and
 * leave the title alone, so the page is left only through one of its two buttons.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velsavik.sdk.internal.GoatInternal;
import com.velsavik.sdk.permissions.GTPermissions;
import com.velsavik.sdk.utils.AppUtils;
import com.velsavik.sdk.utils.ResUtils;

/*
  settings View
 */
class SettingViewHandler extends ViewHandlerAdapter {

    private Activity activity;

    private TextView content;
    private View setting;
    private View exit;

    SettingViewHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int layoutId() {
        return ResUtils.getLayout(GoatInternal.instance().getContext(), "goat_layouts_android_setting");
    }

    @Override
    public void attach(View view) {
        super.attach(view);

        String name = AppUtils.getAppName(activity);
        content = findViewById(view, "goat_setting_text");
        // The string resource takes the app name as a format argument; an empty or null name falls
        // back to "Game".
        content.setText(activity.getResources().
                                getString(ResUtils.getStringId(
                                        GoatInternal.instance().getContext(), "goat_setting_text"),
                                        TextUtils.isEmpty(name) ? "Game" : name));
        setting = findViewById(view, "goat_permission_setting");
        exit = findViewById(view, "goat_permission_exit");

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed and the shared GoatInternal.isSetting flag is raised
                // before the settings page opens.
                dismiss();
                GoatInternal.isSetting = true;
                GTPermissions.gotoPermissionSettings(activity);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process at once with status 0, and no callback is dispatched
                // first.
                System.exit(0);
            }
        });
    }

    @Override
    protected void doClose() {
        super.doClose();
    }

    @Override
    public boolean showBack() {
        // With showBack and showClose false, ViewHandlerAdapter.attach makes both toolbar buttons
        // invisible.
        return false;
    }

    @Override
    public boolean showClose() {
        return false;
    }

    @Override
    public int titleId() {
        // A title id of 0 fails the adapter's titleId() > 0 check, so the layout's title text is
        // left as it is.
        return 0;
    }

}

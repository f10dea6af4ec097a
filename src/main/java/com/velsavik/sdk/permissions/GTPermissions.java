package com.velsavik.sdk.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests:
 * GTPermissions.with(activity).constantRequest().permission(Permission.Group.STORAGE).request(callback).
 * The request goes through a headless fragment (tag "GTPermissions") added to the activity, which
 * receives the system's answer.
 */
public class GTPermissions {
    private static final String FRAGMENT_TAG = "GTPermissions";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private GTPermissions(Activity activity) {
        this.activity = activity;
    }

    public static GTPermissions with(Activity activity) {
        return new GTPermissions(activity);
    }

    /**
     * Asks again each time the user denies, until every permission is granted or one is denied
     * with "never ask again".
     */
    public GTPermissions constantRequest() {
        constant = true;
        return this;
    }

    public GTPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * When everything is already granted the callback hears so at once; otherwise the system
     * dialog is shown and the answer reported when it comes.
     */
    public void request(OnPermission callback) {
        // A copy taken now, so permissions added after this call do not change this request.
        String[] requested = permissions.toArray(new String[0]);
        // With no permissions added the check passes and the callback hears success at once.
        if (isHasPermission(activity, requested)) {
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = requested;
        fragment.constant = constant;
        fragment.callback = callback;
        // commitAllowingStateLoss lets a request be made after the activity has saved its state
        // without throwing.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * True when every permission is granted; always true before Android 6, where permissions are
     * granted at install.
     */
    public static boolean isHasPermission(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void gotoPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Headless fragment that asks for the permissions and removes itself once it has reported.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * Each fragment makes a single request, so one fixed code is enough.
         */
        private static final int REQUEST_CODE = 1;

        String[] permissions;
        boolean constant;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // recreated by the system without its request: nothing to report to
                finish();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // Results for another request code, or for a fragment recreated without its callback,
            // are ignored.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            if (grantResults.length == 0) {
                // the request was interrupted
                finish();
                callback.noPermission(new ArrayList<>(Arrays.asList(permissions)), false);
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // names and grantResults are parallel arrays from the system, matched by index.
            for (int i = 0; i < names.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            if (denied.isEmpty()) {
                finish();
                callback.hasPermission(granted, true);
                return;
            }
            // After a denial, no rationale means the user chose "never ask again".
            boolean never = false;
            // One permission denied for good is enough to stop asking again.
            for (String permission : denied) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    never = true;
                }
            }
            // Asks for the whole original list again, not only the denied ones, and loops until
            // all are granted or one is denied for good.
            if (constant && !never) {
                requestPermissions(permissions, REQUEST_CODE);
                return;
            }
            finish();
            // never becomes the callback's quick flag.
            callback.noPermission(denied, never);
        }

        private void finish() {
            // A fragment that is no longer attached has no manager, and there is nothing to
            // remove.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

/* Stand-in for Play services' GoogleSignIn: reads the sign-in screen's answer, which the host hands back as the result Intent. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    static volatile GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Kept in memory only; Play services keep it across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * The answer carries "id" (required), "id_token", "email", "display_name", "photo_url"; with no
     * Intent or no id the task fails with ApiException SIGN_IN_CANCELLED.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null)
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        String photoUrl = data.getStringExtra("photo_url");
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("id_token"), data.getStringExtra("email"),
                data.getStringExtra("display_name"), photoUrl == null ? null : Uri.parse(photoUrl));
        lastAccount = account;
        return Task.forResult(account);
    }
}

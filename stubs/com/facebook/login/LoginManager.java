/* Stand-in for the Facebook SDK's LoginManager: starts the login screen for result; the host hands back the user's answer. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return instance;
    }

    /** RESULT_OK answers carry "user_id" and "access_token" (required) and "name", "email", "picture_url". */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String userId = data == null ? null : data.getStringExtra("user_id");
                String token = data == null ? null : data.getStringExtra("access_token");
                if (userId == null || token == null)
                    throw new FacebookException("Login result has no access token");
                AccessToken accessToken = new AccessToken(token, userId, data.getStringExtra("name"),
                        data.getStringExtra("email"), data.getStringExtra("picture_url"));
                AccessToken.setCurrentAccessToken(accessToken);
                return new LoginResult(accessToken);
            }
        });
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts whichever activity handles this action, with the permissions and behavior as
        // extras, unlike the SDK, which opens its own login screen or the Facebook app.
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        intent.putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the token, unlike the SDK's logOut, which also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

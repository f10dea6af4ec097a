/*
 * Wraps the Facebook SDK for login, account binding, sharing and game invites. All dialogs
 * register on one Facebook CallbackManager, so the host activity must pass its results to
 * onActivityResult. Login and binding follow the same path. facebookLogin stores the listener and
 * the mode, then starts the read-permission login. On success, a Graph "me" request fetches the
 * profile. The token and profile go to HttpManager.socialLogin or bindingSocial, depending on the
 * stored mode. Share and invite results go to the shared CallbackManager dispatchers, not to a
 * per-call listener.
 */
package com.velsavik.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.http.HttpManager;
import com.velsavik.sdk.http.callback.InnerCallback;
import com.velsavik.sdk.http.callback.SocialLoginCallback;
import com.velsavik.sdk.internal.CallbackManager;
import com.velsavik.sdk.internal.GoatDataHelper;
import com.velsavik.sdk.utils.LogUtils;
import com.velsavik.sdk.utils.ResUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Social type string sent to the server with each login or binding request.
     */
    private static final String type = "facebook";
    /**
     * Created in init and shared by the login, share and invite dialogs; it stays null until init
     * runs.
     */
    private com.facebook.CallbackManager mCallbackManager;
    /**
     * Holds the listener from the latest facebookLogin call, which replaces any earlier one; the
     * login callback and onActivityResult report to it.
     */
    private InnerCallback innerCallback;
    private ShareDialog shareDialog;
    /**
     * Chooses login or binding when the Graph response arrives.
     */
    private Type from;
    /**
     * Set by init; until then facebookLogin returns without reporting anything.
     */
    private boolean isInit;


    private static class Holder {
        private static final FacebookHelper instance = new FacebookHelper();
    }

    public static FacebookHelper instance() {
        return Holder.instance;
    }


    public enum Type {
        LOGIN,
        BINDING
    }

    /**
     * init sets isInit and creates the callback manager even when initFacebook bails out for a
     * missing app id.
     */
    public void init(Context applicationContext) {
        if (!FacebookSdk.isInitialized()) {
            initFacebook(applicationContext);
        } else {
            LogUtils.e("FacebookHelper init onInitialized: " + FacebookSdk.isInitialized());
        }

        mCallbackManager = com.facebook.CallbackManager.Factory.create();
        isInit = true;
    }

    /**
     * Reads the app id from the "goat_facebook_app_id" string resource; if it is empty, the SDK is
     * left uninitialized and only an error is logged.
     */
    private void initFacebook(Context applicationContext) {
        String applicationId = ResUtils.getStringValue(applicationContext, "goat_facebook_app_id");

        if (TextUtils.isEmpty(applicationId)) {
            LogUtils.e("Facebook init is failure because applicationId is null");
            return;
        }
        FacebookSdk.setApplicationId(applicationId);
        FacebookSdk.sdkInitialize(applicationContext);
    }

    /**
     * 授权回调
     */
    private FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {

        // Success does not reach the listener directly; it goes through the asynchronous profile
        // request first.
        @Override
        public void onSuccess(LoginResult loginResult) {
            parseLoginResult(loginResult);
        }

        @Override
        public void onCancel() {
            LogUtils.i("facebook gtLogin onCancel");
            // Cancel and error both report code -1; only the message tells them apart.
            innerCallback.onError(-1, "facebook login cancel");
        }

        @Override
        public void onError(FacebookException e) {
            LogUtils.e("facebook gtLogin onError: " + e.getMessage(), e);
            // A blank exception message is replaced so the listener always gets some text.
            if (TextUtils.isEmpty(e.getMessage())) {
                innerCallback.onError(-1, "facebook login onError");
            } else {
                innerCallback.onError(-1, e.getMessage());
            }
        }
    };

    /**
     * Each call re-registers the shared login callback, so only the latest listener and mode are
     * active.
     */
    public void facebookLogin(Activity context, Type from, InnerCallback gtListener) {
        if (!isInit)
            return;
        this.innerCallback = gtListener;
        this.from = from;
        // Logging out first clears the current Facebook session, so each login or binding asks the
        // user again and yields a fresh token.
        facebookLogOut();
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookLoginCallback);
        LoginManager.getInstance()
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(context, Arrays.asList("public_profile", "email"));
    }

    public void facebookBinding(Activity context, InnerCallback gtListener) {
        // Binding is the login flow with mode BINDING; the server call is chosen later in
        // getUserInfo.
        facebookLogin(context, Type.BINDING, gtListener);
    }

    private void parseLoginResult(LoginResult result) {
        AccessToken accessToken = result.getAccessToken();

        getUserInfo(accessToken);
    }

    /**
     * The "fields" parameter restricts the Graph me request to id, name, email, gender and
     * picture. Profile fields that are missing become empty strings rather than failing.
     */
    private void getUserInfo(final AccessToken accessToken) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                if (object != null) {
                    try {
                        String nick = object.optString("name", "");
                        String email = object.optString("email", "");
                        String avatar = "";
                        JSONObject pictureObj = object.optJSONObject("picture");
                        // The avatar comes from picture.data.url; if either level is missing, it
                        // stays "".
                        if (pictureObj != null) {
                            JSONObject dataObj = pictureObj.optJSONObject("data");
                            if (dataObj != null)
                                avatar = dataObj.optString("url");
                        }

                        // The Facebook user id from the token is the account id sent to the server
                        // and stored as the saved open id.
                        String uuid = accessToken.getUserId();
                        JSONObject accountInfoJson = new JSONObject();
                        accountInfoJson.put("token", accessToken.getToken());
                        accountInfoJson.put("nick", nick);
                        accountInfoJson.put("avatar", avatar);
                        accountInfoJson.put("email", email);


                        if (innerCallback instanceof SocialLoginCallback) {
                            LogUtils.d("innerCallback instanceof SocialLoginCallback is true");
                        }
                        // Both branches save the open id. socialLogin takes the uuid first and the
                        // JSON second, and bindingSocial takes them the other way round.
                        if (from == Type.LOGIN) {
                            HttpManager.socialLogin(uuid, accountInfoJson.toString(), type, innerCallback);
                            GoatDataHelper.instance().saveFbOpenId(uuid);
                        } else {
                            HttpManager.bindingSocial(accountInfoJson.toString(), uuid, type, innerCallback);
                            GoatDataHelper.instance().saveFbOpenId(uuid);
                        }


                    } catch (JSONException e) {
                        LogUtils.e("facebook login  parse: " + e.getMessage(), e);
                        innerCallback.onError(-1, "facebook parse failure");
                    }
                } else {
                    // A null Graph object, for example after a failed request, is reported as a
                    // user-info failure.
                    innerCallback.onError(-1, "facebook get user info failure");
                }
            }
        });

        request.setParameters(parameters);
        // Runs off the calling thread; the result arrives in onCompleted.
        request.executeAsync();

    }

    /**
     * 分享结果
     */
    private FacebookCallback<Sharer.Result> facebookShareCallback = new FacebookCallback<Sharer.Result>() {
        // Share results go to the global CallbackManager share dispatchers; a missing post id is
        // replaced with a fixed success message.
        @Override
        public void onSuccess(Sharer.Result result) {
            CallbackManager.getInstance().dispatchShare(result.getPostId() == null ? "facebook share onSuccess" : result.getPostId());
        }

        @Override
        public void onCancel() {
            LogUtils.e("facebook share onCancel");
            CallbackManager.getInstance().dispatchShareError(-1, "share cancel");
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.e("facebook share onError: " + error.getMessage(), error);
            CallbackManager.getInstance().dispatchShareError(-1, error.getMessage());
        }
    };

    /**
     * Each share creates a new dialog registered on the shared callback manager. When
     * ShareDialog.canShow is false, a share error is sent at once.
     */
    public void shareURL(Activity activity, String url) {
        //分享LinkContent
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, facebookShareCallback);
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url))
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class))
            shareDialog.show(content);
        else {
            CallbackManager.getInstance().dispatchShareError(-1, "can not share");
        }
    }

    /**
     * The bitmap is wrapped as a single-photo content; the same canShow check and error path as
     * link sharing apply.
     */
    public void shareImages(Activity activity, Bitmap shareImage) {
        //分享图片
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, facebookShareCallback);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(shareImage)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        if (ShareDialog.canShow(SharePhotoContent.class))
            shareDialog.show(content);
        else {
            CallbackManager.getInstance().dispatchShareError(-1, "can not share");
        }
    }

    // invite
    private FacebookCallback<GameRequestDialog.Result> requestCallback = new FacebookCallback<GameRequestDialog.Result>() {
        // The list of recipients on success goes to the invite dispatcher; cancel and error go to
        // the invite error dispatcher with code -1.
        @Override
        public void onSuccess(GameRequestDialog.Result result) {
            LogUtils.i("GameRequestDialog.Result RequestId: " + result.getRequestId());
            LogUtils.i("GameRequestDialog.Result RequestRecipients: " + result.getRequestRecipients());
            CallbackManager.getInstance().dispatchInvite(result.getRequestRecipients());
        }

        @Override
        public void onCancel() {
            CallbackManager.getInstance().dispatchInviteError(-1, "invite cancel");
        }

        @Override
        public void onError(FacebookException error) {
            CallbackManager.getInstance().dispatchInviteError(-1, error.getMessage());
        }
    };

    /**
     * Shows the game request dialog at once with the given message.
     */
    public void inviteFriends(Activity activity, String message) {
        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(mCallbackManager, requestCallback);

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        requestDialog.show(content);
    }


    public void facebookLogOut() {
        LoginManager.getInstance().logOut();
    }


    /**
     * Must be called from the host activity's onActivityResult, or no login, share or invite
     * callback ever fires.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mCallbackManager != null) {
            LogUtils.d("facebook mCallbackManager onActivityResult requestCode: " + requestCode + " //resultCode" + resultCode);
            if (!mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
                LogUtils.e("facebook mCallbackManager onActivityResult failure");
                // When the Facebook manager does not handle the result, only request code 64206
                // with a listener present is reported as a login error.
                if (64206 == requestCode && innerCallback != null)
                    innerCallback.onError(-1, "Activity.RESULT_OK not ok");
            }
        }
    }


}

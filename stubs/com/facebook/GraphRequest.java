/* Stand-in for the Facebook SDK's GraphRequest: a "me" request answered from the profile kept with the access token. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper with the requested fields ("fields" parameter; id and name when absent) that the profile has. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Answers from the fields kept on the token without any network call, unlike the
                // SDK, which asks the Graph API server and can fail with a server error.
                JSONObject object = accessToken == null ? null : me();
                callback.onCompleted(object, new GraphResponse(object, object == null ? "no access token" : null));
            }
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields", "id,name");
        List<String> wanted = Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject object = new JSONObject();
        try {
            if (wanted.contains("id"))
                object.put("id", accessToken.getUserId());
            if (wanted.contains("name") && accessToken.name != null)
                object.put("name", accessToken.name);
            if (wanted.contains("email") && accessToken.email != null)
                object.put("email", accessToken.email);
            if (wanted.contains("picture") && accessToken.pictureUrl != null)
                object.put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.pictureUrl)));
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}

// Stands in for the Facebook SDK's GraphRequest: /me answers id, name and token_for_business from the token's user id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    /**
     * Parameters and method are ignored.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /**
     * Builds the reply locally instead of calling the Graph API: only the path me, with slashes
     * dropped, is known, and a null or expired token gives an error response.
     */
    private GraphResponse execute() {
        if (!graphPath.replace("/", "").equals("me")) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
        }
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        try {
            String id = accessToken.getUserId();
            return new GraphResponse(new JSONObject().put("id", id).put("name", "FB User " + id)
                    .put("token_for_business", "tfb_" + id), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}

// Stand-in for the Facebook SDK's GraphRequest. The Graph server is not rebuilt: the "me" request
// answers with the access token's user id as "id", any other path with "data.url", the address
// of that path with the request's parameters. Answers arrive on the main thread.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String VERSION = "v5.0";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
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

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Unlike the real SDK, no network call is made: the answer is built at once on the calling
     * thread, and only its delivery is posted to the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        try {
            if ("me".equals(graphPath)) {
                // Only the id is returned, whatever fields the real Graph API would give.
                return new GraphResponse(new JSONObject().put("id", accessToken.userId), null);
            }
            Uri.Builder url = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                    .appendEncodedPath(VERSION).appendEncodedPath(graphPath.replaceFirst("^/", ""));
            for (String key : parameters.keySet()) {
                if (!"redirect".equals(key)) {
                    url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
                }
            }
            return new GraphResponse(new JSONObject().put("data", new JSONObject().put("url", url.build().toString())), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}

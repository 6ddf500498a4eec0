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

    public interface b {
        void a(i response);
    }

    public interface c {
        void a(JSONObject object, i response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final b callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, b callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public static GraphRequest a(AccessToken accessToken, final c callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new b() {
            @Override
            public void a(i response) {
                callback.a(response.b(), response);
            }
        });
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    public String d() {
        return VERSION;
    }

    public void j() {
        final i response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(response);
            }
        });
    }

    private i answer() {
        if (accessToken == null) {
            return new i(null, new FacebookRequestError("An active access token must be used"));
        }
        try {
            if ("me".equals(graphPath)) {
                return new i(new JSONObject().put("id", accessToken.userId), null);
            }
            Uri.Builder url = new Uri.Builder().scheme("https").authority("graph.facebook.com")
                    .appendEncodedPath(VERSION).appendEncodedPath(graphPath.replaceFirst("^/", ""));
            for (String key : parameters.keySet()) {
                if (!"redirect".equals(key)) {
                    url.appendQueryParameter(key, String.valueOf(parameters.get(key)));
                }
            }
            return new i(new JSONObject().put("data", new JSONObject().put("url", url.build().toString())), null);
        } catch (JSONException e) {
            return new i(null, new FacebookRequestError(e.getMessage()));
        }
    }
}

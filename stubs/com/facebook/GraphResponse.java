// Stand-in for the Facebook SDK's GraphResponse: the answer's JSON, or its error.
package com.facebook;

import org.json.JSONObject;

public class i {
    private final JSONObject json;
    private final FacebookRequestError error;

    i(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    public FacebookRequestError a() {
        return error;
    }

    public JSONObject b() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: json: " + json + ", error: " + (error == null ? null : error.e()) + "}";
    }
}

// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers an empty profile object at once
// (no Facebook service is reached).
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        // This calls back before executeAsync returns, whereas the Facebook SDK answers only after
        // the request completes.
        callback.onCompleted(new JSONObject(), new GraphResponse());
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}

// Stand-in for Google Play services' GoogleApiClient with its Builder, ConnectionCallbacks and
// OnConnectionFailedListener: connect() succeeds at once and calls onConnected (no Google service is reached).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private ConnectionCallbacks callbacks;
    private boolean connected;

    public void connect() {
        if (!connected) {
            connected = true;
            // onConnected runs inside connect() with a null hint, whereas Play services connects
            // asynchronously and calls back later.
            if (callbacks != null)
                callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // A second call replaces the first callbacks, whereas Play services keeps every
            // registered listener.
            client.callbacks = callbacks;
            return this;
        }

        // The stand-in never fails to connect.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

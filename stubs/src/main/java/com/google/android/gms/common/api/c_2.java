// Stand-in for Google Play services' GoogleApiClient (obfuscated name com.google.android.gms.common.api.c_2)
// with its Builder (a_2), ConnectionCallbacks (b_2) and OnConnectionFailedListener (c_3): connect() succeeds
// at once and calls onConnected (no Google service is reached).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class c_2 {
    private b_2 callbacks;
    private boolean connected;

    // connect()
    public void b() {
        if (!connected) {
            connected = true;
            if (callbacks != null)
                callbacks.a((Bundle) null);
        }
    }

    // disconnect()
    public void c() {
        connected = false;
    }

    // isConnected()
    public boolean d() {
        return connected;
    }

    // isConnecting()
    public boolean e() {
        return false;
    }

    public static class a_2 {
        private final c_2 client = new c_2();

        public a_2(Context context) {
        }

        // addConnectionCallbacks
        public a_2 a(b_2 callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        // addOnConnectionFailedListener (the stand-in never fails)
        public a_2 a(c_3 listener) {
            return this;
        }

        // addApi(api, options)
        public a_2 a(Object api, Object options) {
            return this;
        }

        // build()
        public c_2 b() {
            return client;
        }
    }

    public interface b_2 {
        // onConnected(Bundle)
        void a(Bundle connectionHint);

        // onConnectionSuspended(int)
        void a(int cause);
    }

    public interface c_3 {
        // onConnectionFailed(ConnectionResult)
        void a(ConnectionResult result);
    }
}

// Stand-in for the Aarki SDK's Aarki class: registerApp(...) reports its status to the listener at once (OK
// for a key, AppNotRegistered without one); it has no offers to show.
package com.aarki;

import android.app.Activity;

public class Aarki {
    public static void registerApp(Activity activity, String key, AarkiListener listener) {
        listener.onFinished(key == null || key.length() == 0 ? Status.AppNotRegistered : Status.OK);
    }

    public interface AarkiListener {
        void onFinished(Status status);
    }

    public enum Status {
        OK, AppNotRegistered
    }
}

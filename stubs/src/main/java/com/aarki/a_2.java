// Stand-in for the Aarki SDK's Aarki class (obfuscated name com.aarki.a_2): register(...) reports its status
// to the listener at once (OK for a key, AppNotRegistered without one); it has no offers to show.
package com.aarki;

import android.app.Activity;

public class a_2 {
    // register(activity, key, listener)
    public static void a(Activity activity, String key, a_3 listener) {
        listener.a(key == null || key.length() == 0 ? d.AppNotRegistered : d.OK);
    }

    // RegistrationListener
    public interface a_3 {
        void a(d status);
    }

    // Status
    public enum d {
        OK, AppNotRegistered
    }
}

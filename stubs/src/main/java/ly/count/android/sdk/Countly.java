// Stand-in for the Countly analytics SDK's Countly: never initialised (b() is false), records nothing.
package ly.count.android.sdk;

import android.app.Activity;

public class Countly {
    private static final Countly instance = new Countly();

    // sharedInstance()
    public static Countly a() {
        return instance;
    }

    // isInitialized()
    public boolean b() {
        return false;
    }

    public void recordEvent(String key, int count) {
    }

    public void onStart(Activity activity) {
    }

    // onStop()
    public void d() {
    }
}

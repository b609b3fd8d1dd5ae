// Stand-in for the Countly analytics SDK's Countly: never initialised (isInitialized() is false), records nothing.
package ly.count.android.sdk;

import android.app.Activity;

public class Countly {
    private static final Countly instance = new Countly();

    public static Countly sharedInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return false;
    }

    public void recordEvent(String key, int count) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }
}

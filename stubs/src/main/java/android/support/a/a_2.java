// Stand-in for the support library's MultiDex (obfuscated name android.support.a.a_2): hands on to the real
// android.support.multidex.MultiDex.
package android.support.a;

import android.content.Context;
import android.support.multidex.MultiDex;

public class a_2 {
    // install(Context)
    public static void a(Context context) {
        MultiDex.install(context);
    }
}

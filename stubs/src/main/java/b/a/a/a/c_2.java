// Stand-in for Fabric (obfuscated name b.a.a.a.c_2): with(Context, Kit...) starts nothing.
package b.a.a.a;

import android.content.Context;

public class c_2 {
    // Fabric.with(context, kits...)
    public static void a(Context context, Object... kits) {
    }
}

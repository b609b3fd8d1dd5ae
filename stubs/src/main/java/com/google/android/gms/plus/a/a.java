// Stand-in for Google+'s Person model (obfuscated name com.google.android.gms.plus.a.a.a_2): f() = display
// name, e() = circled-by count.
package com.google.android.gms.plus.a;

public class a {
    public interface a_2 {
        String f();

        int e();
    }
}

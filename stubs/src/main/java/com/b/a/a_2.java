// Stand-in for the Crashlytics kit (obfuscated name com.b.a.a_2): reports nothing.
package com.b.a;

public class a_2 {
}

// Stand-in for Twitter Kit's Tweet model (obfuscated name com.twitter.sdk.android.core.a.i): field z = user,
// whose fields are d = name, a = email, b = friends count, c = location (empty in the stand-in).
package com.twitter.sdk.android.core.a;

public class i {
    public final User z = new User();

    public static class User {
        public String d = "";
        public String a = "";
        public int b;
        public String c = "";
    }
}

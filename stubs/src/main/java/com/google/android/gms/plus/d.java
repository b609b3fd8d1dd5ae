// Stand-in for Google+'s Plus class (obfuscated name com.google.android.gms.plus.d): c = Plus.API,
// g = Plus.PeopleApi, a_2 = PlusOptions. The people API knows no current person and loads an empty list.
package com.google.android.gms.plus;

public class d {
    public static final Object c = new Object();
    public static final People g = new People();

    public static class a_2 {
        // PlusOptions.builder()
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            // build()
            public a_2 a() {
                return new a_2();
            }
        }
    }

    public static class People {
        // getCurrentPerson(client)
        public com.google.android.gms.plus.a.a.a_2 a(com.google.android.gms.common.api.c_2 client) {
            return null;
        }

        // loadVisible(client, pageToken)
        public PendingPeople a(com.google.android.gms.common.api.c_2 client, String pageToken) {
            return new PendingPeople();
        }
    }

    public static class PendingPeople {
        // setResultCallback(callback)
        public void a(com.google.android.gms.common.api.g<c_2.a_2> callback) {
            callback.a(new c_2.a_2());
        }
    }
}

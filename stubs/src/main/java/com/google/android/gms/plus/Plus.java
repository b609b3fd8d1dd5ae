// Stand-in for Google+'s Plus: API, PeopleApi and PlusOptions. The people API knows no current person and
// loads an empty list.
package com.google.android.gms.plus;

public class Plus {
    public static final Object API = new Object();
    public static final People PeopleApi = new People();

    public static class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}

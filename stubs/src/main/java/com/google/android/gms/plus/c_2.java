// Stand-in for Google+'s People (obfuscated name com.google.android.gms.plus.c_2) and its LoadPeopleResult
// (a_2): b() = status (f() = status code 0, success), c() = the person buffer (c() = release).
package com.google.android.gms.plus;

public class c_2 {
    public static class a_2 {
        public Status b() {
            return new Status();
        }

        public PersonBuffer c() {
            return new PersonBuffer();
        }
    }

    public static class Status {
        public int f() {
            return 0;
        }
    }

    public static class PersonBuffer {
        public void c() {
        }
    }
}

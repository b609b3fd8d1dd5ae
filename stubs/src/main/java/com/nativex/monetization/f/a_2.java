// Stand-in for NativeX's AdEvent enum (obfuscated name com.nativex.monetization.f.a_2).
package com.nativex.monetization.f;

public enum a_2 {
    FETCHED, NO_AD, ERROR
}

// Stand-in for NativeX's AdEvent enum.
package com.nativex.monetization.enums;

public enum AdEvent {
    FETCHED, NO_AD, ERROR
}

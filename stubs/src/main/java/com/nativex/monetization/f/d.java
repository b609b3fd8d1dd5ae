// Stand-in for NativeX's NativeXAdPlacement enum (obfuscated name com.nativex.monetization.f.d).
package com.nativex.monetization.f;

public enum d {
    Main_Menu_Screen
}

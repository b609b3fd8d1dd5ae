// Stand-in for NativeX's NativeXAdPlacement enum.
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen
}

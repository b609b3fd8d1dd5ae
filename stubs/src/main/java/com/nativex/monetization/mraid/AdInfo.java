// Stand-in for NativeX's AdInfo.
package com.nativex.monetization.mraid;

public class AdInfo {
}

// Stand-in for NativeX's AdInfo (obfuscated name com.nativex.monetization.i.a_2).
package com.nativex.monetization.i;

public class a_2 {
}

// Stand-in for NativeX's OnAdEventV2 listener (obfuscated name com.nativex.monetization.g.j).
package com.nativex.monetization.g;

import com.nativex.monetization.f.a_2;

public interface j {
    // onEvent(event, adInfo, message)
    void a(a_2 event, com.nativex.monetization.i.a_2 adInfo, String message);
}

// Stand-in for Universal-Image-Loader's FailReason (obfuscated name com.c.a.b.a.b_2): the real
// com.nostra13.universalimageloader FailReason.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {
    public b_2(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}

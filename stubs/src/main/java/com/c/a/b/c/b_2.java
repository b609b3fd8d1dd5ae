// Stand-in for Universal-Image-Loader's FadeInBitmapDisplayer (obfuscated name com.c.a.b.c.b_2): the real
// com.nostra13.universalimageloader displayer.
package com.c.a.b.c;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 extends FadeInBitmapDisplayer {
    public b_2(int durationMillis) {
        super(durationMillis);
    }
}

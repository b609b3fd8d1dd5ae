// Stand-in for Universal-Image-Loader's DisplayImageOptions and its Builder (obfuscated names
// com.c.a.b.c_2, c_2.a_2): builds the real com.nostra13.universalimageloader options.
package com.c.a.b;

import com.c.a.b.c.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // showImageOnLoading(int)
        public a_2 a(int drawableRes) {
            builder.showImageOnLoading(drawableRes);
            return this;
        }

        // showImageForEmptyUri(int) and showImageOnFail(int)
        public a_2 b(int drawableRes) {
            builder.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes);
            return this;
        }

        // cacheInMemory(boolean)
        public a_2 a(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        // cacheOnDisk(boolean)
        public a_2 b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        // considerExifParams(boolean)
        public a_2 c(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        // displayer(BitmapDisplayer)
        public a_2 a(b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        // build()
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}

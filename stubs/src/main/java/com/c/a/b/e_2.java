// Stand-in for Universal-Image-Loader's ImageLoaderConfiguration and its Builder (obfuscated names
// com.c.a.b.e_2, e_2.a_2): builds the real com.nostra13.universalimageloader configuration.
package com.c.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class e_2 {
    final ImageLoaderConfiguration config;

    e_2(ImageLoaderConfiguration config) {
        this.config = config;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        // threadPriority(int)
        public a_2 a(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        // denyCacheImageMultipleSizesInMemory()
        public a_2 a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        // diskCacheFileNameGenerator(Md5FileNameGenerator)
        public a_2 a(com.c.a.a.a.b.c_2 generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        // diskCacheSize(int)
        public a_2 b(int size) {
            builder.diskCacheSize(size);
            return this;
        }

        // tasksProcessingOrder(QueueProcessingType)
        public a_2 a(com.c.a.b.a.g order) {
            builder.tasksProcessingOrder(QueueProcessingType.valueOf(order.name()));
            return this;
        }

        // build()
        public e_2 b() {
            return new e_2(builder.build());
        }
    }
}

// Stand-in for Universal-Image-Loader's ImageLoader (obfuscated name com.c.a.b.d_2): hands every call on
// to the real com.nostra13.universalimageloader ImageLoader.
package com.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 instance = new d_2();

    // getInstance()
    public static d_2 a() {
        return instance;
    }

    // init(ImageLoaderConfiguration)
    public void a(e_2 config) {
        ImageLoader.getInstance().init(config.config);
    }

    // displayImage(uri, imageView, options)
    public void a(String uri, ImageView view, c_2 options) {
        ImageLoader.getInstance().displayImage(uri, view, options.options);
    }

    // displayImage(uri, imageView, options, listener)
    public void a(String uri, ImageView view, c_2 options, com.c.a.b.f.c_2 listener) {
        ImageLoader.getInstance().displayImage(uri, view, options.options, listener);
    }

    // stop()
    public void b() {
        ImageLoader.getInstance().stop();
    }
}

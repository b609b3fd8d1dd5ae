// Stand-in for Universal-Image-Loader's Md5FileNameGenerator (obfuscated name com.c.a.a.a.b.c_2): the real
// com.nostra13.universalimageloader generator.
package com.c.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}

// Stand-in for Universal-Image-Loader's QueueProcessingType (obfuscated name com.c.a.b.a.g); the
// configuration builder stand-in maps it to the real enum by name.
package com.c.a.b.a;

public enum g {
    LIFO
}

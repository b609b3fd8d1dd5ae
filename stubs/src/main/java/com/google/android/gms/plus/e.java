// Stand-in for Google+'s PlusShare.Builder (obfuscated name com.google.android.gms.plus.e.a_2): builds a
// plain ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class e {
    public static class a_2 {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public a_2(Activity activity) {
        }

        // setType(String)
        public a_2 a(String type) {
            intent.setType(type);
            return this;
        }

        // setText(CharSequence)
        public a_2 a(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        // addStream(Uri)
        public a_2 b(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        // setContentUrl(Uri)
        public a_2 c(Uri url) {
            intent.putExtra("com.google.android.apps.plus.CONTENT_URL", url);
            return this;
        }

        // getIntent()
        public Intent a() {
            return intent;
        }
    }
}

// Stand-in for Twitter Kit's TweetComposer.Builder (obfuscated name com.twitter.sdk.android.tweetcomposer.o.a_2):
// builds the web tweet intent (https://twitter.com/intent/tweet?text=...&url=...).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class o {
    public static class a_2 {
        private String text = "";
        private String url = "";

        public a_2(Context context) {
        }

        // text(String)
        public a_2 a(String text) {
            this.text = text;
            return this;
        }

        // url(URL)
        public a_2 a(URL url) {
            this.url = url.toString();
            return this;
        }

        // createIntent()
        public Intent a() {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                    + Uri.encode(text) + "&url=" + Uri.encode(url)));
        }
    }
}

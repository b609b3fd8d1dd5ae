// Stand-in for Twitter Kit's TweetComposer kit object (handed to Fabric, does nothing) and its Builder, which
// builds the web tweet intent (https://twitter.com/intent/tweet?text=...&url=...).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private String text = "";
        private String url = "";

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url.toString();
            return this;
        }

        public Intent createIntent() {
            // Always the web intent, whereas Twitter Kit first tries the installed Twitter app.
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                    + Uri.encode(text) + "&url=" + Uri.encode(url)));
        }
    }
}

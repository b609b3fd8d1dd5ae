// Stand-in for Google+'s PlusShare.Builder: builds a plain ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {
    public static class Builder {
        /**
         * No target package is set, so any ACTION_SEND app may answer, whereas the Google+ builder
         * aims at the Google+ app.
         */
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder addStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            intent.putExtra("com.google.android.apps.plus.CONTENT_URL", url);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}

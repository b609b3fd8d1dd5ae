// Stand-in for the Facebook SDK's ShareLinkContent and its Builder.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public static class Builder {
        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentUrl(Uri url) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        /**
         * The setters keep nothing, so the built content carries no title, link or description.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}

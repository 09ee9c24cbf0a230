// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model).
package com.facebook.share.model;

import android.net.Uri;

/**
 * A shared link with its picture, title and description.
 */
public final class ShareLinkContent extends ShareContent {

    /**
     * This stub gives these fields no getters, so nothing reads them back; the SDK's
     * ShareLinkContent has getters such as getContentUrl.
     */
    private final Uri imageUrl;
    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        imageUrl = builder.imageUrl;
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private Uri imageUrl;
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}

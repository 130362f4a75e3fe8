// Stands in for the Facebook SDK's SharePhotoContent: photos to share.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {
    public static final class Builder {
        /**
         * The photo is dropped, unlike the SDK's builder.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}

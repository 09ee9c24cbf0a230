// Stand-in for the Facebook SDK's ShareOpenGraphObject (com.facebook.share.model).
package com.facebook.share.model;

import android.os.Bundle;

/**
 * The object of an Open Graph story: its properties by name.
 */
public final class ShareOpenGraphObject {

    private final Bundle properties;

    private ShareOpenGraphObject(Bundle properties) {
        this.properties = properties;
    }

    public static final class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            properties.putInt(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new Bundle(properties));
        }
    }
}

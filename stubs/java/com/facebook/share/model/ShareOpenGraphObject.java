/* Stand-in for the Facebook SDK's Open Graph object: its properties. */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    private final Map<String, String> properties;

    private ShareOpenGraphObject(Builder builder) {
        properties = new HashMap<String, String>(builder.properties);
    }

    public String getString(String key) {
        return properties.get(key);
    }

    public static final class Builder {
        private final Map<String, String> properties = new HashMap<String, String>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}

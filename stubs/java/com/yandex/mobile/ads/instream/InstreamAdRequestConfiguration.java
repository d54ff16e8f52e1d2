// Stand-in for Yandex Mobile Ads (not served by the registry): an instream request for one page, with its parameters and category.
package com.yandex.mobile.ads.instream;

import java.util.Collections;
import java.util.Map;

public final class InstreamAdRequestConfiguration {
    private final String pageId;
    private final String categoryId;
    private final Map<String, String> parameters;

    private InstreamAdRequestConfiguration(Builder builder) {
        this.pageId = builder.pageId;
        this.categoryId = builder.categoryId;
        this.parameters = builder.parameters;
    }

    String getPageId() {
        return pageId;
    }

    public static final class Builder {
        private final String pageId;
        private String categoryId;
        private Map<String, String> parameters = Collections.emptyMap();

        public Builder(String pageId) {
            this.pageId = pageId;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public InstreamAdRequestConfiguration build() {
            return new InstreamAdRequestConfiguration(this);
        }
    }
}

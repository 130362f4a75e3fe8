// Stands in for Firebase App Indexing's Indexable: a named page URL.
package com.google.firebase.appindexing;

public interface Indexable {
    class Builder {
        /**
         * Name and URL are dropped, so build gives an empty Indexable.
         */
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(String url) {
            return this;
        }

        public Indexable build() {
            return new Indexable() {
            };
        }
    }
}

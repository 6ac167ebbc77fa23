// Stand-in for the analytics service's hit builders: an event hit is a map with the keys
// "category", "action" and "label", each present once set.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class EventBuilder {

        private final Map<String, String> mFields = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            mFields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("label", label);
            return this;
        }

        /**
         * A new map each call, so the builder can go on being changed.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(mFields);
        }
    }
}

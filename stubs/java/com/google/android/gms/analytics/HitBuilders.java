// Stand-in for Google Analytics' HitBuilders (the analytics service is not available here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        public EventBuilder() {
            // Keys have no "&" prefix here, unlike the library's "&t" and "&ec".
            mHit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("ec", category);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}

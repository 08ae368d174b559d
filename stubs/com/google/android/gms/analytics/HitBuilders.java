// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics), written from its
// callers: builders that return a map of the fields set, keyed by "&t" (hit type) and one key per field.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each builder here has only the setters shown, unlike the library, where ExceptionBuilder and
 * EventBuilder also inherit general setters such as setCustomDimension and setNonInteraction from
 * HitBuilders.HitBuilder.
 */
public class HitBuilders {
    public static class ExceptionBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public ExceptionBuilder() {
            fields.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            fields.put("&exd", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            fields.put("&exf", fatal ? "1" : "0");
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        public EventBuilder() {
            fields.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }
}

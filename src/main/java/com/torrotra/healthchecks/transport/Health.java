package com.torrotra.healthchecks.transport;

import com.torrotra.healthchecks.indicators.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The health report, consisting of an overall {@link Status} and other helpful details.
 *
 */
public class Health implements IHealth {

    private final Status status;

    private final Map<String, Object> details;

    /**
     * The builder's map is wrapped as a read-only view, not copied, so details added to the same
     * builder after build() also show up in this Health.
     */
    private Health(Builder builder) {
        this.status = builder.status;
        this.details = Collections.unmodifiableMap(builder.details);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Map<String, Object> getDetails() {
        return details;
    }


    /**
     * Builder who can add any details and then build the {@link Health}.
     * 
     */
    public static class Builder {

        /**
         * A builder that never sets a status builds DOWN.
         */
        private Status status = Status.DOWN;

        private Map<String, Object> details = new HashMap<>();

        /**
         * Build our status.
         * 
         * @param status The status.
         * @return This builder.
         */
        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        /**
         * Convenience method.
         * 
         * @return This builder.
         */
        public Builder up() {
            return status(Status.UP);
        }

        /**
         * Convenience method.
         * 
         * @return This builder.
         */
        public Builder down() {
            return status(Status.DOWN);
        }

        /**
         * Convenience method.
         * 
         * @return This builder.
         */
        public Builder unknown() {
            return status(Status.UNKNOWN);
        }

        /**
         * Build some details.
         * 
         * @param key Name of this detail.
         * @param data Any data.
         * @return This builder.
         */
        public Builder withDetail(String key, Object data) {
            // A null key or null data is dropped without error, so optional values can be passed
            // straight through.
            if (key != null && data != null) {
                this.details.put(key, data);
            }
            return this;
        }

        /**
         * Adds a details that is a list.
         * 
         * @param key Name of this detail.
         * @param data Any data.
         * @return This builder.
         */
        public Builder withMultiDetail(String key, Object data) {
            if (key != null && data != null) {
                List<Object> detailsList;
                // The cast assumes any existing value under this key was added by withMultiDetail.
                // A non-list value from withDetail under the same key fails with
                // ClassCastException.
                if (this.details.containsKey(key)) {
                    detailsList = (List<Object>) this.details.get(key);
                } else {
                    detailsList = new ArrayList<>();
                }
                detailsList.add(data);
                // Needed for a new list; re-putting an existing list changes nothing.
                this.details.put(key, detailsList);
            }
            return this;
        }

        /**
         * Build it, close it.
         * 
         * @return The {@link Health}.
         */
        public Health build() {
            return new Health(this);
        }
    }

}

package com.dorviza.webcenter.quality;

import java.io.Serializable;

/**
 * Result object for user review operations.
 * 
 * @param json JSON response containing the review data
 * @param deleted true for delete operations, false otherwise
 */
public record UserReviewsResult(String json, boolean deleted) implements Serializable {

    /**
     * Shorthand for a non-delete result: deleted is always false here.
     */
    public static UserReviewsResult of(String json) {
        return new UserReviewsResult(json, false);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields start as null and false, so build() with no setters called gives null json and
     * deleted false.
     */
    public static final class Builder {
        private String json;
        private boolean deleted;

        public Builder json(String json) {
            this.json = json;
            return this;
        }

        public Builder deleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public UserReviewsResult build() {
            return new UserReviewsResult(json, deleted);
        }
    }
}

package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSQualityUserReview;
import com.dorviza.webcenter.javascript.api.interfaces.JSUser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Wraps one user review JSON node. Status and comment are read once at construction; the user is
 * read only when first requested.
 */
public class WebCenterJSQualityUserReview implements JSQualityUserReview {

    private final JsonNode userReviewData;
    private final UserReviewStatus cachedreviewStatus;
    private final String cachedComment;
    private JSUser cachedUser;

    // Static enum for status
    public enum UserReviewStatus {
        PENDING("PENDING"),
        REVIEWED("REVIEWED"),
        REJECTED("REJECTED"),
        ACCEPTED("ACCEPTED"),
        UNKNOWN("Unknown");

        private final String value;

        UserReviewStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive. Null or unrecognised text, such as "pending", maps
         * to UNKNOWN.
         */
        public static UserReviewStatus fromString(String input) {
            if (input != null) {
                for (UserReviewStatus r : UserReviewStatus.values()) {
                    if (r.value.equals(input)) {
                        return r;
                    }
                }
            }
            return UNKNOWN;
        }

        /** True for the text of a known status; UNKNOWN is no status a review can be given. */
        public static boolean isValid(String input) {
            return fromString(input) != UNKNOWN;
        }
    }

    public WebCenterJSQualityUserReview(JsonNode userReviewData) {
        if (userReviewData == null || userReviewData.isMissingNode()) {
            throw new IllegalArgumentException("User review data must be specified");
        }
        this.userReviewData = userReviewData;

        // Cacheing frequently used values
        String statusStr = userReviewData.at("/reviewStatus").asText();
        // A missing reviewStatus reads as empty text, so the status becomes UNKNOWN.
        this.cachedreviewStatus = UserReviewStatus.fromString(statusStr);

        // A missing comment is cached as an empty string.
        this.cachedComment = userReviewData.at("/comment").asText();
    }

    @Override
    public String status() {
        return cachedreviewStatus.getValue();
    }

    @Override
    public boolean isRejected() {
        return cachedreviewStatus == UserReviewStatus.REJECTED;
    }

    @Override
    public boolean isAccepted() {
        return cachedreviewStatus == UserReviewStatus.ACCEPTED;
    }

    @Override
    public String comment() {
        return cachedComment;
    }

    @Override
    public JSUser user() {
        // Lazy initialization of user object
        if (cachedUser == null) {
            JsonNode userNode = userReviewData.at("/user");
            // Nothing is cached on failure, so this throws on every call while the user is absent.
            if (userNode.isMissingNode() || userNode.isNull()) {
                throw new IllegalStateException("User data is missing in the review");
            }
            this.cachedUser = new WebCenterJSUser(userNode);
        }
        return cachedUser;
    }

    @Override
    public String getAsText() {
        return userReviewData.toPrettyString();
    }

    @Override
    public JSONObject getAsJSON() {
        // Builds a new JSONObject from the serialized node on each call.
        return new JSONObject(userReviewData.toString());
    }

    /**
     * An empty array gives false. For example, ACCEPTED plus PENDING gives true, and ACCEPTED plus
     * REJECTED gives false.
     */
    public static boolean isReviewsUserAccepted(JSQualityUserReview[] userReviews) {
        // If any review was rejected the the final status should also be rejected, if no review was rejected but at least one review was accepted then the final status should be accepted
        // e.g. Admin accepted and a non admin rejected the document, the document should be rejected
        return Arrays.stream(userReviews).noneMatch(JSQualityUserReview::isRejected) && Arrays.stream(userReviews).anyMatch(JSQualityUserReview::isAccepted);
    }
}

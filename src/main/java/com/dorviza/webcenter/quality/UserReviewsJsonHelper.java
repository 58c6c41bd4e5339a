/*
 * Reads, navigates and edits a Gson JSON tree where per-user review entries live under
 * inspectionReport.inspectionResults[i].reviews.userReviews, or one level deeper under
 * checkDescription.inspectionObjects[j] when an object index is given. loadOrEmpty parses the
 * stored document, or yields an empty object. navigateUserReviews finds the userReviews array, or
 * builds it when create is set. The find, create, update and remove methods change that array in
 * place, matching entries by user.userId. toJson serializes the root. resolveCheckAndResultNames
 * reads display names from the same tree without changing it.
 */
package com.dorviza.webcenter.quality;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper routines for user reviews JSON manipulation.
 */
public final class UserReviewsJsonHelper {
    private static final Logger logger = Logger.getLogger(UserReviewsJsonHelper.class.getName());

    private static final String USER_ID = "userId";
    public static final String INSPECTION_REPORT = "inspectionReport";
    public static final String INSPECTION_RESULTS = "inspectionResults";
    public static final String INSPECTION_OBJECTS = "inspectionObjects";
    public static final String CHECK_DESCRIPTION = "checkDescription";
    public static final String REVIEWS = "reviews";
    public static final String USER_REVIEWS = "userReviews";
    public static final String REVIEW_STATUS = "reviewStatus";
    public static final String COMMENT = "comment"; // single (latest) comment

    private UserReviewsJsonHelper() {}

    /**
     * Walks from root to the userReviews array of one result, or of one inspection object in it
     * when objectIndex is non-null. With create false it returns null as soon as any container on
     * the path is absent or JSON null. With create true, missing containers are added empty.
     * Indexes are checked only after their array exists, so create never makes result or object
     * entries: a newly created inspectionResults array is empty, and any resultIndex then throws.
     * A wrong container type throws via ensureObject/ensureArray. A non-object element at an index
     * throws from getAsJsonObject.
     */
    public static JsonArray navigateUserReviews(JsonObject root, int resultIndex, Integer objectIndex, boolean create) {
        JsonObject inspectionReport = ensureObject(root, INSPECTION_REPORT, create);
        if (inspectionReport == null) return null;
        JsonArray inspectionResults = ensureArray(inspectionReport, INSPECTION_RESULTS, create);
        if (inspectionResults == null) return null;
        if (resultIndex < 0) throw new IllegalArgumentException("resultIndex negative");
        if (resultIndex >= inspectionResults.size()) throw new IllegalArgumentException("resultIndex out of range: " + resultIndex);
        JsonObject resultObj = inspectionResults.get(resultIndex).getAsJsonObject();
        JsonObject scope = resultObj;
        if (objectIndex != null) {
            if (objectIndex < 0) throw new IllegalArgumentException("objectIndex negative");
            JsonObject checkDescription = ensureObject(resultObj, CHECK_DESCRIPTION, create);
            if (checkDescription == null) return null;
            JsonArray objectsArr = ensureArray(checkDescription, INSPECTION_OBJECTS, create);
            if (objectsArr == null) return null;
            if (objectIndex >= objectsArr.size()) throw new IllegalArgumentException("objectIndex out of range: " + objectIndex);
            scope = objectsArr.get(objectIndex).getAsJsonObject();
        }
        JsonObject reviewsObj = ensureObject(scope, REVIEWS, create);
        if (reviewsObj == null) return null;
        return ensureArray(reviewsObj, USER_REVIEWS, create);
    }

    /**
     * Returns the first object entry whose user.userId string equals userId. Non-object entries
     * and entries with no user object or no userId are skipped. Returns null for a null array or
     * when nothing matches. userId must be non-null, since equals is called on it.
     */
    public static JsonObject findExistingReview(JsonArray userReviews, String userId) {
        if (userReviews == null) return null;
        for (int i = 0; i < userReviews.size(); i++) {
            JsonElement el = userReviews.get(i);
            if (!el.isJsonObject()) continue;
            JsonObject obj = el.getAsJsonObject();
            JsonObject user = asObj(obj.get("user"));
            if (user != null) {
                JsonElement idEl = user.get(USER_ID);
                if (idEl != null && userId.equals(idEl.getAsString())) return obj;
            }
        }
        return null;
    }

    public static JsonObject createReview(JsonArray userReviews, String userId, String firstName, String surName, String email, String userName, String comment, String status) {
        if (StringUtils.checkForValue(comment) && StringUtils.checkForValue(status)) {
            // ok, continue
        } else {
            throw new IllegalArgumentException("comment and status required on first creation");
        }
        JsonObject review = new JsonObject();
        // Instant.toString gives an ISO-8601 UTC timestamp.
        String nowIso = Instant.now().toString();
        review.addProperty("createdDate", nowIso);
        JsonObject user = new JsonObject();
        user.addProperty(USER_ID, userId);
        user.addProperty("firstName", firstName == null ? "" : firstName);
        user.addProperty("surName", surName == null ? "" : surName);
        user.addProperty("email", email == null ? userId + "@unknown" : email);
        user.addProperty("username", userName == null ? "" : userName);
        review.add("user", user);
        // The review is appended before updateReview sets status, comment and modifiedDate, so the
        // returned object is the very one held in the array.
        userReviews.add(review);
        updateReview(review, comment, status);
        return review;
    }

    /**
     * Each field is overwritten only when its value passes StringUtils.checkForValue; otherwise
     * the stored value stays. modifiedDate is stamped only if at least one field was written.
     */
    public static void updateReview(JsonObject review, String comment, String status) {
        boolean changed = false;
        if (StringUtils.checkForValue(status)) { review.addProperty(REVIEW_STATUS, status); changed = true; }
        if (StringUtils.checkForValue(comment)) { review.addProperty(COMMENT, comment); changed = true; }
        if (changed) review.addProperty("modifiedDate", Instant.now().toString());
    }

    /**
     * Matches the same way as findExistingReview and removes only the first match. Returning right
     * after the removal means the loop never runs on the shifted indexes.
     */
    public static boolean removeReview(JsonArray userReviews, String userId) {
        if (userReviews == null) return false;
        for (int i = 0; i < userReviews.size(); i++) {
            JsonElement el = userReviews.get(i);
            if (!el.isJsonObject()) continue;
            JsonObject user = asObj(el.getAsJsonObject().get("user"));
            if (user != null) {
                JsonElement idEl = user.get(USER_ID);
                if (idEl != null && userId.equals(idEl.getAsString())) {
                    userReviews.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    // Generic helpers
    public static JsonObject ensureObject(JsonObject parent, String name, boolean create) {
        JsonElement el = parent.get(name);
        if (el == null || el.isJsonNull()) {
            if (!create) return null;
            JsonObject obj = new JsonObject();
            parent.add(name, obj);
            return obj;
        }
        if (!el.isJsonObject()) throw new IllegalArgumentException(name + " not an object");
        return el.getAsJsonObject();
    }

    /**
     * Same rules as ensureObject, for arrays.
     */
    public static JsonArray ensureArray(JsonObject parent, String name, boolean create) {
        JsonElement el = parent.get(name);
        if (el == null || el.isJsonNull()) {
            if (!create) return null;
            JsonArray arr = new JsonArray();
            parent.add(name, arr);
            return arr;
        }
        if (!el.isJsonArray()) throw new IllegalArgumentException(name + " not an array");
        return el.getAsJsonArray();
    }

    /**
     * Pads with empty objects until targetIndex is valid: size 2 and targetIndex 4 appends three
     * objects, giving size 5. A negative or already valid index adds nothing.
     */
    public static void expandArrayWithObjects(JsonArray arr, int targetIndex) {
        while (arr.size() <= targetIndex) { arr.add(new JsonObject()); }
    }

    private static JsonObject asObj(JsonElement el) { return el != null && el.isJsonObject() ? el.getAsJsonObject() : null; }

    /** Load full review JSON if present else return new object. */
    public static JsonObject loadOrEmpty(Optional<?> maybeContentStream, Function<Object, InputStream> opener) {
        if (maybeContentStream.isPresent()) {
            try (InputStream in = opener.apply(maybeContentStream.get()); InputStreamReader r = new InputStreamReader(in)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to load existing user reviews JSON, starting with empty object", e);
            }
        }
        return new JsonObject();
    }

    /** Shared JSON serialization. */
    public static String toJson(JsonObject root) {
        return GSONProvider.gson.toJson(root);
    }

    // Simple immutable pair record
    public record CheckAndResultNames(String checkName, String resultName) {}

    /**
     * Best-effort resolution of checkName and resultName.
     */
    public static CheckAndResultNames resolveCheckAndResultNames(JsonObject root, int resultIdx, Integer objectIdx) {
        String checkName = null;
        String resultName = null;
        try {
            JsonObject inspectionReport = root.getAsJsonObject(INSPECTION_REPORT);
            if (inspectionReport != null) {
                JsonArray inspectionResults = inspectionReport.getAsJsonArray(INSPECTION_RESULTS);
                if (inspectionResults != null && resultIdx >= 0 && resultIdx < inspectionResults.size()) {
                    JsonObject checkNode = inspectionResults.get(resultIdx).getAsJsonObject();
                    if (checkNode.has(CHECK_DESCRIPTION) && checkNode.get(CHECK_DESCRIPTION).isJsonObject()) {
                        JsonObject cd = checkNode.getAsJsonObject(CHECK_DESCRIPTION);
                        if (cd.has("checkName")) {
                            checkName = normalizedOrEmpty(cd.get("checkName"));
                        }
                        if (objectIdx != null && cd.has(INSPECTION_OBJECTS) && cd.get(INSPECTION_OBJECTS).isJsonArray()) {
                            JsonArray objs = cd.getAsJsonArray(INSPECTION_OBJECTS);
                            if (objectIdx >= 0 && objectIdx < objs.size()) {
                                JsonObject obj = objs.get(objectIdx).getAsJsonObject();
                                if (obj.has("message") && obj.get("message").isJsonObject()) {
                                    JsonObject msg = obj.getAsJsonObject("message");
                                    if (msg.has("title")) resultName = normalizedOrEmpty(msg.get("title"));
                                }
                            }
                        }
                    }
                    if ((checkName == null || checkName.isEmpty()) && checkNode.has("message") && checkNode.get("message").isJsonObject()) {
                        JsonObject msg = checkNode.getAsJsonObject("message");
                        if (msg.has("title")) checkName = normalizedOrEmpty(msg.get("title"));
                    }
                }
            }
        } catch (Exception ignored) { }
        return new CheckAndResultNames(checkName == null ? "" : checkName, resultName == null ? "" : resultName);
    }

    /**
     * Strips surrounding whitespace. null, JSON null, whitespace-only strings and values whose
     * getAsString throws all give "".
     */
    private static String normalizedOrEmpty(JsonElement el) {
        try {
            if (el == null || el.isJsonNull()) return "";
            String s = el.getAsString();
            if (s == null) return "";
            s = s.strip();
            return s.isEmpty() ? "" : s;
        } catch (Exception e) { return ""; }
    }
}

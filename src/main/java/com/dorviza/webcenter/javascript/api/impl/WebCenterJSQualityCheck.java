package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSQualityCheck;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityResult;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityUserReview;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@inheritDoc}
 */
public class WebCenterJSQualityCheck implements JSQualityCheck {

  /**
   * Only these two fields hold source data; the scalar fields are read from the JSON once, and the
   * result and review arrays are built on first call and reused after that.
   */
  private final WebCenterJSQualityRun parentQualityRun;
  private final JsonNode qualityChecksData;

  private final String cachedCheckType;
  private final String cachedCheckID;
  private final String cachedCheckName;
  private final String cachedDisplayStatus;
  private final QCheckResultTypes cachedMessageType;
  private JSQualityResult[] cachedResults;
  private JSQualityUserReview[] cachedUserReviews;

  /**
   * Possible types of quality check results.
   */
  public enum QCheckResultTypes {
    /**
     * fromString matches exactly and is case-sensitive, so "error" maps to UNKNOWN. UNKNOWN's
     * value is "Unknown", and messageType() returns that for any unrecognized input.
     */
    INFO("INFO"),
    WARNING("WARNING"),
    ERROR("ERROR"),
    CRITICAL("CRITICAL"),
    FIX("FIX"),
    PASS("PASS"),
    FAIL("FAIL"),
    UNKNOWN("Unknown");

    private final String value;

    QCheckResultTypes(String value) {
      this.value = value;
    }

    /**
     * @return The string value representation of this enum constant.
     */
    public String getValue() {
      return value;
    }

    /**
     * Returns whether the quality check result indicates a negative review.
     * <p>Only {@link #PASS}, {@link #INFO}, and {@link #UNKNOWN}
     * result types are considered non-negative reviews.
     *
     * @return {@code true} if the status is negative; {@code false} otherwise.
     */
    public boolean isNegativeAIReview() {
      // WARNING, ERROR, CRITICAL, FIX and FAIL count as negative, so an unrecognized or missing
      // message type never fails anything on its own.
      return this != PASS && this != INFO && this != UNKNOWN;
    }

    /**
     * Converts a string to the corresponding result type.
     *
     * @param input The input string.
     * @return The corresponding result type, or {@link #UNKNOWN} if none found.
     */
    public static QCheckResultTypes fromString(String input) {
      if (input != null) {
        for (QCheckResultTypes r : QCheckResultTypes.values()) {
          if (r.value.equals(input)) {
            return r;
          }
        }
      }
      // Null, empty and unmatched input all end here.
      return QCheckResultTypes.UNKNOWN;
    }
  }


  /**
   * Creates a new instance of {@code WebCenterJSQualityCheck}.
   *
   * @param parentQualityRun The parent quality run. Must not be {@code null}.
   * @param qualityChecksData The JSON data representing the quality check.
   * @throws IllegalArgumentException if any of the parameters are {@code null} or missing.
   */
  public WebCenterJSQualityCheck(
      WebCenterJSQualityRun parentQualityRun,
      JsonNode qualityChecksData
  ) {
    if (parentQualityRun == null) {
      throw new IllegalArgumentException("Parent quality run cannot be null");
    }
    // Jackson returns a missing node rather than null for an absent path, so both cases are
    // rejected.
    if (qualityChecksData == null || qualityChecksData.isMissingNode()) {
      throw new IllegalArgumentException("Quality check data must be specified");
    }

    this.parentQualityRun = parentQualityRun;
    this.qualityChecksData = qualityChecksData;

    // Cache data on initialization.
    this.cachedCheckType = qualityChecksData.at("/checkDescription/checkType").asText();
    // An absent field reads as an empty string, not null, so these getters never return null.
    this.cachedCheckID = qualityChecksData.at("/checkDescription/id").asText();
    this.cachedCheckName = qualityChecksData.at("/checkDescription/checkName").asText();
    this.cachedDisplayStatus = qualityChecksData.at("/message/status").asText();
    String qMessageType = qualityChecksData.at("/message/messageType").asText();
    // A missing or unrecognized messageType becomes UNKNOWN and so is treated as non-negative.
    this.cachedMessageType = QCheckResultTypes.fromString(qMessageType);
  }

  @Override
  public String checkType() {
    return cachedCheckType;
  }

  @Override
  public String id() {
    return cachedCheckID;
  }

  @Override
  public String name() {
    return cachedCheckName;
  }

  @Override
  public String displayStatus() {
    return cachedDisplayStatus;
  }

  /**
   * {@inheritDoc}
   *
   * @deprecated Use {@link #displayStatus()} instead.
   */
  @Override
  @Deprecated
  public String result() {
    return cachedDisplayStatus;
  }

  @Override
  public String messageType() {
    return cachedMessageType.getValue();
  }

  @Override
  public boolean isFailed() {
    // The order of these steps matters: a user rejection beats a user acceptance, which beats the
    // AI message type. For example, an ERROR check with one accepted and no rejected reviews is
    // not failed, but a rejected review on any of its results makes it failed again. With the flag
    // off, user reviews are ignored.
    if (isIncludeUserReviews()) {
      // A rejected user review always overrides AI statuses (and any user-accepted reviews).
      if (Arrays.stream(userReviews()).anyMatch(JSQualityUserReview::isRejected) ||
          isAnyResultUserRejected()) {
        return true;
      }

      // Any positive (accepted) user review can now override any AI's negative status,
      // as it won't have an associated rejected review to override it.
      if (Arrays.stream(userReviews()).anyMatch(JSQualityUserReview::isAccepted)) {
        return false;
      }
    }

    // Fail on a negative AI review or on any failed result.
    return cachedMessageType.isNegativeAIReview() ||
        Arrays.stream(results()).anyMatch(JSQualityResult::isFailed);
  }

  /**
   * Unlike isFailed, this reads user reviews whether or not the query includes them.
   */
  @Override
  public boolean isUserAccepted() {
    // Accepted only if the check's own reviews are accepted
    // and no result has been rejected by a user.
    return WebCenterJSQualityUserReview.isReviewsUserAccepted(userReviews()) &&
        !isAnyResultUserRejected();
  }

  /**
   * Returns whether any results are reviewed as rejected by users.
   *
   * @return {@code true} if any results have been reviewed as rejected
   * by users; {@code false} otherwise.
   */
  private boolean isAnyResultUserRejected() {
    // The cast holds because results() only ever creates WebCenterJSQualityResult instances.
    return Arrays.stream(results()).anyMatch(r -> ((WebCenterJSQualityResult) r).isUserRejected());
  }

  @Override
  public String[] roles() {
    // A check has no roles of its own; it reports the ones parsed from the run's profile id.
    return parentQualityRun.roles();
  }

  @Override
  public JSQualityResult[] results() {
    // A missing inspectionObjects path iterates as empty and gives a zero-length array, not null.
    if (cachedResults == null) {
      var qResultsList = new ArrayList<JSQualityResult>();

      for (JsonNode qResultData : qualityChecksData.at("/checkDescription/inspectionObjects")) {
        JSQualityResult qResultObj = new WebCenterJSQualityResult(this, qResultData);
        qResultsList.add(qResultObj);
      }

      cachedResults = qResultsList.toArray(JSQualityResult[]::new);
    }

    return cachedResults;
  }

  @Override
  public JSQualityUserReview[] userReviews() {
    // Same as results(): a missing reviews path gives a zero-length array.
    if (cachedUserReviews == null) {
      List<JSQualityUserReview> userReviewList = new ArrayList<>();

      for (JsonNode userReviewData : qualityChecksData.at("/reviews/userReviews")) {
        JSQualityUserReview review = new WebCenterJSQualityUserReview(userReviewData);
        userReviewList.add(review);
      }

      cachedUserReviews = userReviewList.toArray(JSQualityUserReview[]::new);
    }

    return cachedUserReviews;
  }

  /**
   * Determines whether to include user reviews in status calculations.
   *
   * @return {@code true} if user-defined reviews are included; {@code false} otherwise.
   */
  protected boolean isIncludeUserReviews() {
    return parentQualityRun.isIncludeUserReviews();
  }
}

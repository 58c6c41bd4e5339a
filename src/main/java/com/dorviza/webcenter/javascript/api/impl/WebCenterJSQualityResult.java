package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSQualityResult;
import com.dorviza.webcenter.javascript.api.interfaces.JSQualityUserReview;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * {@inheritDoc}
 */
public class WebCenterJSQualityResult implements JSQualityResult {

  /**
   * Wraps one inspection object of a check. The scalar fields are read once, and user reviews are
   * built on first call.
   */
  private final WebCenterJSQualityCheck parentQualityCheck;
  private final JsonNode qResultData;

  private final String cachedTitle;
  private final String cachedDescription;
  private final WebCenterJSQualityCheck.QCheckResultTypes cachedMessageType;
  private final String cachedDisplayStatus;
  private JSQualityUserReview[] cachedUserReviews;

  /**
   * Constructs a new {@code WebCenterJSQualityResult} instance.
   *
   * @param parentQualityCheck The parent quality check. Must not be {@code null}.
   * @param qResultData The JSON data representing the quality result.
   * @throws IllegalArgumentException if any parameter is null or missing.
   */
  public WebCenterJSQualityResult(
      WebCenterJSQualityCheck parentQualityCheck,
      JsonNode qResultData) {
    if (parentQualityCheck == null) {
      throw new IllegalArgumentException("Parent quality check cannot be null");
    }
    if (qResultData == null || qResultData.isMissingNode()) {
      throw new IllegalArgumentException("Quality check result data must be specified");
    }

    this.parentQualityCheck = parentQualityCheck;
    this.qResultData = qResultData;

    // Cache data on initialization.
    this.cachedTitle = qResultData.at("/message/title").asText();
    // Absent message fields read as empty strings; an unrecognized messageType becomes UNKNOWN.
    this.cachedDescription = qResultData.at("/message/description").asText();
    this.cachedDisplayStatus = qResultData.at("/message/status").asText();
    String qMessageType = qResultData.at("/message/messageType").asText();
    this.cachedMessageType = WebCenterJSQualityCheck.QCheckResultTypes.fromString(qMessageType);
  }

  @Override
  public String title() {
    return cachedTitle;
  }

  @Override
  public String description() {
    return cachedDescription;
  }

  @Override
  public String displayStatus() {
    return cachedDisplayStatus;
  }

  @Override
  public String messageType() {
    return cachedMessageType.getValue();
  }

  @Override
  public boolean isFailed() {
    // Rejection is tested before acceptance, so a result with both is failed. With reviews off,
    // only the AI message type counts.
    if (isIncludeUserReviews()) {
      // A rejected user review always overrides the AI status.
      if (Arrays.stream(userReviews()).anyMatch(JSQualityUserReview::isRejected)) {
        return true;
      }

      // Any positive (accepted) user review can now override any AI's negative status,
      // as it won't have an associated rejected review to override it.
      if (Arrays.stream(userReviews()).anyMatch(JSQualityUserReview::isAccepted)) {
        return false;
      }
    }

    // Return true if this is a negative AI review, else false.
    return cachedMessageType.isNegativeAIReview();
  }

  @Override
  public boolean isUserAccepted() {
    return WebCenterJSQualityUserReview.isReviewsUserAccepted(userReviews());
  }

  /**
   * Checks whether any user reviews rejected this quality result.
   *
   * @return {@code true} if any user reviews rejected;
   *         {@code false} otherwise.
   */
  protected boolean isUserRejected() {
    // This ignores isIncludeUserReviews. The parent check relies on it only inside its
    // include-reviews branch of isFailed, but always in isUserAccepted.
    return Arrays.stream(userReviews()).anyMatch(JSQualityUserReview::isRejected);
  }

  @Override
  public JSQualityUserReview[] userReviews() {
    // A missing reviews path iterates as empty and gives a zero-length array.
    if (cachedUserReviews == null) {
      var userReviewsList = new ArrayList<JSQualityUserReview>();
      var userReviewsNode = qResultData.at("/reviews/userReviews");

      for (JsonNode userReviewData : userReviewsNode) {
        JSQualityUserReview userReviewObj = new WebCenterJSQualityUserReview(userReviewData);
        userReviewsList.add(userReviewObj);
      }

      cachedUserReviews = userReviewsList.toArray(JSQualityUserReview[]::new);
    }

    return cachedUserReviews;
  }

  @Override
  public String getAsText() {
    // Returns the full stored JSON of this result, reviews included.
    return qResultData.toPrettyString();
  }

  @Override
  public JSONObject getAsJSON() {
    // Round-trips through the JSON string, so each call returns a new object detached from
    // qResultData.
    return new JSONObject(qResultData.toString());
  }

  /**
   * Checks whether the quality result includes user reviews in its processing.
   * This method determines if user review data is taken into account
   * when evaluating the result.
   *
   * @return {@code true} if user reviews are included; {@code false} otherwise.
   */
  protected boolean isIncludeUserReviews() {
    return parentQualityCheck.isIncludeUserReviews();
  }
}

package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a result of a Quality run.
 */
@ExposeScripting
public interface JSQualityResult {

    /**
     * Retrieves the available user reviews for a single Quality Result.
     * @return An array of QualityUserReview
     */
    JSQualityUserReview[] userReviews();

    /**
     * Retrieves the title of the Quality Result.
     * @return The title.
     */
    String title ();

    /**
     * Retrieves the description of the Quality Result.
     * @return The description.
     */
    String description();

    /**
     * Returns the type of the Quality Result.
     * @return The type.
     */
    String messageType();

    /**
     * Indicates whether or not the Quality Result has failed.
     * @return Returns {@code true} when the Quality Result failed, otherwise returns {@code false}
     */
    boolean isFailed ();

    /**
     * Indicates whether or not the Quality Result was accepted by an end user.
     * @return Returns {@code true} when the Quality Result is userAccepted, otherwise returns {@code false}
     */
    boolean isUserAccepted ();

    /**
     * Returns the display status for the Quality Result ("FAILED", "ERROR", "REQUIRES_USER_INTERACTION", "APPROVED",
     * "WARNING", "PASSED", "UNKNOWN").
     * @return The display status value
     */
    String displayStatus ();

    /**
     * Returns the JSON representation of the Quality Result.
     * @return The JSON-model of the Quality result.
     */
    Object getAsJSON();

    /**
     * Returns the text representation of a single Quality result.
     * @return The Text representation.
     */
    String getAsText ();
}

package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a user review of Quality Check.
 */
@ExposeScripting
public interface JSQualityUserReview
{
    /**
     * Indicates whether or not the user review has been accepted.
     * @return return {@code true} when the userReview is accepted, otherwise returns {@code false}
     */
    boolean isAccepted();

    /**
     * Indicates whether or not the user review has been rejected.
     * @return returns {@code true} when the userReview is rejected, otherwise returns {@code false}
     */
    boolean isRejected();

    /**
     * Retrieves the user that reviewed the quality check.
     * @return The {@link JSUser} that reviewed.
     */
    JSUser user();

    /**
     * Retrieves status for the user review.
     * @return The status value
     */
    String status();

    /**
     * Retrieves the comment of the user review.
     * @return The comment
     */
    String comment();

    /**
     * Retrieves the user review model as a JSON object.
     * 
     * @return The JSON-representation of this QualityUserReview.
     */
    Object getAsJSON();

    /**
     * Returns the text-representation of a single user review.
     * 
     * @return The Text-representation.
     */
    String getAsText();
}

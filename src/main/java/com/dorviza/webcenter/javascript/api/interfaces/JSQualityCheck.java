package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a Quality check.
 */
@ExposeScripting
public interface JSQualityCheck {

    /**
     * Gets the ID of the Quality check.
     * @return The ID
     */
    String id ();

    /**
     * Gets the name of the Quality check.
     * @return The name
     */
    String name ();

    /**
     * Gets the type of the Quality check.
     * @return The type
     */
    String checkType ();

    /**
     * Gets the message type of the Quality check.
     * @return The message type
     */
    String messageType ();

    /**
     * Gets the result of the Quality check.
     * @return The result
     */
    String result ();

    /**
     * Indicates whether or not the Quality Check has failed.
     * @return Returns {@code true} when the Quality Check failed, otherwise returns {@code false}
     */
    boolean isFailed ();

    /**
     * Indicates whether or not the Quality check was accepted by an end user.
     * @return Returns {@code true} when the Quality check is userAccepted,
     * otherwise returns {@code false}
     */
    boolean isUserAccepted ();

    /**
     * Gets the display status of the Quality check.
     * @return One of ("FAILED", "ERROR", "REQUIRES_USER_INTERACTION", "APPROVED", "WARNING", "PASSED", "UNKNOWN")
     */
    String displayStatus();

    /**
     * Retrieves the available Results for the Quality Check.
     * @return An array of JSQualityResult objects
     */
    JSQualityResult[] results ();

    /**
     * Retrieves the user reviews for the Quality Check.
     * @return An array of JSQualityUserReview objects
     */
    JSQualityUserReview[] userReviews ();

    /**
     * Retrieves the roles for a single Quality Check.
     * @return An array of roles as a string.
     */
    String [] roles ();
}

package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a Quality run.
 * 
 * This model represents a quality-run object. This object provides methods to retrieve the checks .
 * If filtering was applied, the checks are already filtered for the specific role.
 */
@ExposeScripting
public interface JSQualityRun {

    /**
     * Retrieves the profile for a quality-run.
     * @return The name of the profile.
     */
    String profile();

    /**
     * Retrieves the module for a quality-run.
     * @return The name of the module
     */
    String module();

    /**
     * Indicates whether or not the quality-run has failed.
     * @return returns {@code true} when the run failed, otherwise returns {@code false}
     */
    boolean isFailed();

    /**
     * Indicates whether or not the quality-run was accepted by an end user.
     * @return returns {@code true} when the run is userAccepted, otherwise returns {@code false}
     */
    boolean isUserAccepted();

    /**
     * Retrieves the available role(s) for a single quality run.
     * @return An array of roles as a {@link String}
     */
    String[] roles();

    /**
     * Retrieves the user that created this quality-run.
     * @return The user that created the run.
     */
    String createdBy();

    /**
     * Retrieves the user that executed the quality-run.
     * @return The user that executed the run.
     */
    String executedBy();

    /**
     * Retrieves the overall result for the quality-run. This method will always show the latest result.
     * @return The overall result i.e.: failed, successful etc.
     */
    String overallResult();

    /**
     * Retrieves the available checks included in the quality-run.
     * @return An array of type {@link JSQualityCheck}
     */
    JSQualityCheck[] checks();
    
    /**
     * Returns the JSON representation of the quality-run.
     * @return The JSON-model of the quality-run.
     */
    Object getAsJSON();

    /**
     * Returns the text representation of a quality-run.
     * @return The Text-representation of the quality-run.
     */
    String getAsText();
}

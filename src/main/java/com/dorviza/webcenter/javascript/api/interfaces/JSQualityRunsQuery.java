package com.dorviza.webcenter.javascript.api.interfaces;

import com.dorviza.webcenter.javascript.ExposeScripting;

/**
 * Representation of a Quality run query.
 * 
 */
@ExposeScripting
public interface JSQualityRunsQuery
{
    /**
     * Include the runs of all modules in the query result.
     * 
     * @return This query.
     */
    JSQualityRunsQuery module(Object value);

    /**
     * Skip runs without roles, i.e. runs that were done with profiles that have no roles configured.
     * 
     * @return The {@link JSQualityRunsQuery} this method was called on.
     */
    JSQualityRunsQuery role(Object value);

    /**
     * Indicates whether or not there are runs that include any checks for the given role.
     * If no role was applied, this method will return false.
     * @param role Name of the role.
     * @return returns {@code true} when runs include checks for the given role, otherwise returns {@code false}
     */
    boolean hasChecksForRole(String role);

    /**
     * Indicates whether or not any runs failed.
     * @return returns {@code true} when the runs failed, otherwise returns {@code false}
     */
    boolean anyFailed();

    /**
     * Indicates whether or not any runs failed for the given role.
     * @param role Name of the role.
     * @return Returns {@code true} when any run failed for the given role, otherwise returns {@code false}
     */
    boolean anyFailedForRole(String role);

    /**
     * Indicates whether or not any runs failed for runs that includes userReviews.
     * @return returns true if and only if both the run is failed and the run includes userReviews.
     */
    boolean anyFailedUserReview();

    /**
     * Retrieve the runs of this query.
     * @return Array of type {@link JSQualityRun}
     */
    JSQualityRun[] get();

    /**
     * Retrieve the first run entry of this query.
     * @return Returns the first first QualityRunFromQuery of the list of runs of this query or undefined if there are no quality runs.
     */
    Object getFirst();

    /**
     * Include the results of all profiles in the query.
     * @return The {@link JSQualityRunsQuery} that has all of the profiles included in the query result.
     */
    JSQualityRunsQuery profile(Object value);

    /**
     * Modify the query to also include runs that were done with profiles that have no roles configured
     * (i.e. skipped runs and applied checks with "All Roles").
     * This method allows modifying the conservative default behaviour of the query methods 
     * (e.g. anyFailed), which is to skip such runs.
     * @return This query.
     */
    JSQualityRunsQuery includeRunsWithoutRoles();

    /**
     * Include the user reviews in the query result.
     * @return The {@link JSQualityRunsQuery} and includes the userReviews as well.
     */
    JSQualityRunsQuery includeUserReviews();
}

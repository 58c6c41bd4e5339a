/*
 * Declares quality-run queries for a document version, addressed either by ObjectID or by an id
 * string. It also declares a completion check by module and profile, and a lookup of a run result
 * by node name. Alongside these are calls to add or update, delete and fetch user reviews.
 */
package com.dorviza.webcenter.quality;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.comply.SingleReviewRequest;
import com.dorviza.webcenter.document.dto.ContentStreamDownloadConfiguration;

import java.util.List;
import java.util.Optional;

public interface S2QualityServiceTM {

    public final static String JNDI_NAME = "S2QualityServiceTM";

    List<QualityRun> getCompletedQualityRuns(ObjectID objectID);

    List<QualityRun> getCompletedQualityRuns(String documentVersionID);

    boolean isQualityRunCompleted(String docVersionID, String module, String profileName);

    Optional<ContentStreamDownloadConfiguration> getQualityRunResult(String docVersionID, String nodeName);

    /**
     * All three review calls return a UserReviewsResult holding JSON, and its deleted flag tells a
     * delete result apart from the others.
     */
    public UserReviewsResult addOrUpdateUserReview(ObjectID objectId, SingleReviewRequest review);

    public UserReviewsResult deleteUserReview(ObjectID objectId, SingleReviewRequest review);

    public UserReviewsResult getUserReviews(ObjectID objectId, SingleReviewRequest review);
}

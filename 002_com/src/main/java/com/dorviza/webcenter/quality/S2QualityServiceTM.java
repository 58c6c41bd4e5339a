package com.dorviza.webcenter.quality;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.webcenter.comply.SingleReviewRequest;

import java.util.List;

public interface S2QualityServiceTM {

    public final static String JNDI_NAME = "S2QualityServiceTM";

    List<QualityRun> getCompletedQualityRuns(ObjectID objectID);

    /**
     * All three review calls take the same SingleReviewRequest. Per UserReviewsResult, only a
     * delete should set deleted to true.
     */
    public UserReviewsResult addOrUpdateUserReview(ObjectID objectId, SingleReviewRequest review);

    public UserReviewsResult deleteUserReview(ObjectID objectId, SingleReviewRequest review);

    public UserReviewsResult getUserReviews(ObjectID objectId, SingleReviewRequest review);
}

/*
 * Quality-inspection review event for a changed review. The parent holds the review fields,
 * including status and comment, while this class keeps an updated status and comment beside them
 * so that a watcher can read both pairs. It uses a fixed event id and dispatches to
 * onQualityInspectionUserReviewChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class QualityInspectionUserReviewChangedEvent extends QualityInspectionUserReviewEvent {

    private static final long serialVersionUID = -2186148837778363697L;

    private final String updatedStatus;
    private final String updatedComment;

    public QualityInspectionUserReviewChangedEvent(AppContext context, Operator operator, String docVersionId,
                                                   List<String> projectIds, String documentName, String documentVersionNumber,
                                                   String profileName, Integer checkIndex, Integer resultIndex,
                                                   String checkName, String resultName, String status, String comment,
                                                   String updatedStatus, String updatedComment) {
        // The same non-null requirement on checkIndex applies here, because the value is unboxed
        // in the parent.
        super(context, operator, "00001_0000000253",
                docVersionId, projectIds, documentName, documentVersionNumber, profileName, checkIndex, resultIndex,
                checkName, resultName, status, comment);
        // Unlike the parent's id fields, neither updated value carries @Mandatory. Both are stored
        // exactly as passed, null included.
        this.updatedStatus = updatedStatus;
        this.updatedComment = updatedComment;
    }

    public String getUpdatedStatus() {
        return updatedStatus;
    }

    public String getUpdatedComment() {
        return updatedComment;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onQualityInspectionUserReviewChangedEvent(this);
    }
}

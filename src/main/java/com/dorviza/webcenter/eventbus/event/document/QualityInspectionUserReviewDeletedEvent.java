/*
 * Quality-inspection review event for a deleted review. It forwards all review fields with a fixed
 * event id to QualityInspectionUserReviewEvent and routes watchers to
 * onQualityInspectionUserReviewDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class QualityInspectionUserReviewDeletedEvent extends QualityInspectionUserReviewEvent {

    private static final long serialVersionUID = -202162693844095219L;

    public QualityInspectionUserReviewDeletedEvent(AppContext context, Operator operator, String docVersionId,
                                                   List<String> projectIds, String documentName, String documentVersionNumber,
                                                   String profileName, Integer checkIndex, Integer resultIndex,
                                                   String checkName, String resultName, String status, String comment) {
        // Each deleted-review event carries this one fixed id. checkIndex must be non-null for the
        // parent's int field.
        super(context, operator, "00001_0000000254",
                docVersionId, projectIds, documentName, documentVersionNumber, profileName, checkIndex, resultIndex,
                checkName, resultName, status, comment);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onQualityInspectionUserReviewDeletedEvent(this);
    }
}

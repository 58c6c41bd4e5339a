/*
 * Concrete quality-inspection review event for an added review. It passes a fixed event id and
 * every review field to QualityInspectionUserReviewEvent, which holds them and builds the project
 * map, and it routes watchers to onQualityInspectionUserReviewAddedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class QualityInspectionUserReviewAddedEvent extends QualityInspectionUserReviewEvent {

    private static final long serialVersionUID = -4252013404022174156L;

    public QualityInspectionUserReviewAddedEvent(AppContext context, Operator operator, String docVersionId,
                                                 List<String> projectIds, String documentName, String versionNumber, String profileName,
                                                 Integer checkIndex, Integer resultIndex, String checkName, String resultName,
                                                 String status, String comment) {
        // checkIndex must be non-null because the parent stores it as an int, so a null would
        // throw while unboxing. resultIndex may be null.
        super(context, operator, "00001_0000000252",
                docVersionId, projectIds, documentName, versionNumber, profileName, checkIndex, resultIndex, checkName,
                resultName, status, comment);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onQualityInspectionUserReviewAddedEvent(this);
    }
}

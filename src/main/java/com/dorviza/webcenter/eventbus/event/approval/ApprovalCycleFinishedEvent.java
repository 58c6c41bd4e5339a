/*
 * Concrete DocumentApprovalEvent that passes its project ID, approval info, document and approval
 * event up the chain with a fixed event ID. That ID is what EventBus names when it logs a watcher
 * failure.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class ApprovalCycleFinishedEvent extends DocumentApprovalEvent {

    private static final long serialVersionUID = 1L;

    public ApprovalCycleFinishedEvent(AppContext context, Operator operator,
                                      String projectID, DocVersionApprovalInfo dvai, Document doc, ApprovalEvent appEvent) {
        super(context, operator, projectID, "00001_0000000009", dvai, doc, appEvent);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Routes to the watcher method for this type. EBEvent calls it only once its
        // mandatory-field checks have passed.
        watcher.onApprovalCycleFinishedEvent(this);
    }

}

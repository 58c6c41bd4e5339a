/*
 * Concrete DocumentApprovalEvent with no state of its own beyond a fixed event ID. It passes
 * project, approval info, document and approval event to its parent.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class ApprovalStageFinishedEvent extends DocumentApprovalEvent {

    private static final long serialVersionUID = 1L;

    public ApprovalStageFinishedEvent(AppContext context, Operator operator,
                                      String projectId, DocVersionApprovalInfo dvai, Document doc, ApprovalEvent appEvent) {
        super(context, operator, projectId, "00001_0000000035", dvai, doc, appEvent);
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Double dispatch to the stage-finished watcher method, called only once EBEvent's checks
        // pass.
        watcher.onApprovalStageFinishedEvent(this);
    }
}

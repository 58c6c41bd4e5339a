/*
 * Concrete event built from a project ID, approval info, a document, an approval event and a
 * status. It hands all of them to DocumentApprovalStatusEvent together with a fixed event ID,
 * which EventBus resolves through WcEvent.getEventName when it logs a watcher failure.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

public class ApprovalActionEvent extends DocumentApprovalStatusEvent {

    private static final long serialVersionUID = 1L;

    public ApprovalActionEvent(AppContext context, Operator operator,
                               String projectId, DocVersionApprovalInfo dvai, Document doc, ApprovalEvent appEvent, ApprovalStatus status) {
        super(context, operator, projectId, "00001_0000000008", dvai, doc, appEvent, status);

    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        // Double dispatch: the event picks the watcher method for its own type, so a watcher
        // learns the concrete event without instanceof checks. This runs only after EBEvent's
        // field checks pass.
        watcher.onApprovalActionEvent(this);

    }

}

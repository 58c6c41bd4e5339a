package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract ProjectEvent that adds one flag, which is false unless setImport is called. The flag is
 * not annotated, so EBEvent's validation ignores it.
 */
public abstract class ApprovalSetupEvent extends ProjectEvent {

    private static final long serialVersionUID = 1L;

    private boolean isImport;

    public ApprovalSetupEvent(AppContext context, Operator operator,
                              String projectId, String eventID) {
        super(context, operator, projectId, eventID);
    }

    /**
     * Whether the setup was changed by a configuration import rather than by a user.
     */
    public boolean isImport() {
        return isImport;
    }

    /**
     * No constructor takes the flag, so callers set it after building the event. If it is never
     * set, it reads false.
     */
    public void setImport(boolean isImport) {
        this.isImport = isImport;
    }

}

package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Approval setup event keyed by a document version ID rather than a rule. The version ID is
 * Mandatory and passed at construction. The folder ID is Optional and set afterwards, so EBEvent's
 * check never requires it.
 */
public class DocInheritApprovalSetupEvent extends ApprovalSetupEvent {

    private static final long serialVersionUID = 1L;
    @Mandatory
    private String docVersionID;
    @Optional
    private String folderID;

    public DocInheritApprovalSetupEvent(AppContext context,
                                        Operator operator, String projectId, String docVersionID) {
        super(context, operator, projectId, "00001_0000000065");
        this.docVersionID = docVersionID;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
        watcher.onDocInheritApprovalSetupEvent(this);
    }

    /**
     * No constructor takes the folder ID. EBEvent validates an event only once, on its first
     * dispatch, and never checks this field.
     */
    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getFolderID() {
        return this.folderID;
    }

    @Override
    public String getDocVersionId() {
        // Returns the stored ID unchanged. The Mandatory check makes it non-null for any event
        // that reached a watcher.
        return docVersionID;
    }

}

/*
 * Event about a perspective that failed for a document version. It carries the perspective name,
 * the recipients, the document name and an error message. It passes the project and version to
 * DocVersionEvent with a fixed event id and dispatches to onPerspectiveFailureEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Set;

public class PerspectiveFailureEvent extends DocVersionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final String perspectiveName;
    @Mandatory
    private final Set<String> recipients;
    @Mandatory
    private final String documentName;
    @Mandatory
    private final String errorMessage;

    public PerspectiveFailureEvent(AppContext context, Operator operator, String projectId, DocVersion docVersion,
                                   String perspectiveName, Set<String> recipients, String documentName, String errorMessage) {
        // The event id is fixed in the class, so callers supply only the failure details.
        super(context, operator, projectId, "00001_0000000246", docVersion);
        this.perspectiveName = perspectiveName;
        // The recipient set is stored without copying, just as in the created-perspective event.
        this.recipients = recipients;
        this.documentName = documentName;
        // The error message is kept as passed and returned unchanged by getErrorMessage.
        this.errorMessage = errorMessage;
    }

    public String getPerspectiveName() {
        return perspectiveName;
    }

    public Set<String> getRecipients() {
        return recipients;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onPerspectiveFailureEvent(this);
    }
}

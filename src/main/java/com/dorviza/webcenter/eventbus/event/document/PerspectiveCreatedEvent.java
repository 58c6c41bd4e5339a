/*
 * Event about a perspective created from a document version. It carries the perspective name, the
 * recipient set, a download URL and the document name. It fixes its own event id, hands the
 * project and version to DocVersionEvent, and dispatches to onPerspectiveCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Set;

public class PerspectiveCreatedEvent extends DocVersionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final String perspectiveName;
    @Mandatory
    private final Set<String> recipients;
    @Mandatory
    private final String perspectiveDownloadUrl;
    @Mandatory
    private final String documentName;

    public PerspectiveCreatedEvent(AppContext context, Operator operator, String projectId, DocVersion docVersion, String perspectiveName,
                                   Set<String> recipients, String perspectiveDownloadUrl, String documentName) {
        // The event id is fixed here rather than chosen by callers, so every instance of this
        // class carries the same id.
        super(context, operator, projectId, "00001_0000000212", docVersion);
        this.perspectiveName = perspectiveName;
        // The recipient set is kept as passed, not copied, so changes the caller makes later are
        // visible through getRecipients.
        this.recipients = recipients;
        this.perspectiveDownloadUrl = perspectiveDownloadUrl;
        this.documentName = documentName;
    }

    public String getPerspectiveName() {
        return perspectiveName;
    }

    public Set<String> getRecipients() {
        return recipients;
    }

    public String getPerspectiveDownloadUrl() {
        return perspectiveDownloadUrl;
    }

    public String getDocumentName() {
        return documentName;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onPerspectiveCreatedEvent(this);
    }
}

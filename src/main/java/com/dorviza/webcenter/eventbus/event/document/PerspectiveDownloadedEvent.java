/*
 * Event about a perspective downloaded from a document version. It holds the perspective and
 * document names, passes the project and version to DocVersionEvent under a fixed event id, and
 * dispatches to onPerspectiveDownloadedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

public class PerspectiveDownloadedEvent extends DocVersionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private final String perspectiveName;
    @Mandatory
    private final String documentName;

    public PerspectiveDownloadedEvent(AppContext context, Operator operator, DocVersion docVersion,
                                      String perspectiveName, String documentName) {
        // The form without a project passes an empty string as the project id to the full
        // constructor.
        this(context, operator, "", docVersion, perspectiveName, documentName);
    }

    public PerspectiveDownloadedEvent(AppContext context, Operator operator, String projectId, DocVersion docVersion, String perspectiveName, String documentName) {
        // The same fixed event id applies whichever constructor ran, because the short form
        // delegates here.
        super(context, operator, projectId, "00001_0000000238", docVersion);
        this.perspectiveName = perspectiveName;
        this.documentName = documentName;
    }

    public String getPerspectiveName() {
        return perspectiveName;
    }

    public String getDocumentName() {
        return documentName;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventBusWatcher) {
        eventBusWatcher.onPerspectiveDownloadedEvent(this);
    }
}

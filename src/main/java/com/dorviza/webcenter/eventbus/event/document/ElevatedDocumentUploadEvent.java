/*
 * Upload event for a document added under the elevated inline-edit permission. Every constructor
 * argument goes straight to the parent upload event, and the only difference is the note appended
 * to the history detail.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ElevatedDocumentUploadEvent extends DocumentUploadEvent {

    private static final long serialVersionUID = -3434296209381208871L;

    public ElevatedDocumentUploadEvent(AppContext context, Operator operator, String projectId, String folderId, Document document, DocVersionPair dvp,
                                       Document sourceDocument, Project sourceProject) {
        super(context, operator, projectId, folderId, document, dvp, sourceDocument, sourceProject);
    }

    @Override
    public void appendExtraDetail(HistoryStringBuilder hsb) {
        // The line-break tag comes first so that the note starts on its own line after the
        // existing detail.
        hsb.append("<br/>")
                .append("Action allowed by \"Elevate Permissions for Content Owners performing Inline Edits\"");
    }

}

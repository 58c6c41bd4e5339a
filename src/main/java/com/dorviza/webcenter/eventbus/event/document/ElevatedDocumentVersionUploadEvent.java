/*
 * Version-upload event for a document version added under the elevated inline-edit permission. It
 * forwards the new and original versions to the parent unchanged and only extends the history
 * detail.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

public class ElevatedDocumentVersionUploadEvent extends DocVersionUploadEvent {

    private static final long serialVersionUID = -3052373592275274783L;

    public ElevatedDocumentVersionUploadEvent(AppContext context, Operator operator, String projectId, String folderId, DocVersion docVersion,
                                              DocVersion originalDocVersion) {
        super(context, operator, projectId, folderId, docVersion, originalDocVersion);
    }

    @Override
    public void appendExtraDetail(HistoryStringBuilder hsb) {
        // Writes the same fixed permission note as the other elevated events, preceded by a
        // line-break tag.
        hsb.append("<br/>")
                .append("Action allowed by \"Elevate Permissions for Content Owners performing Inline Edits\"");
    }

}

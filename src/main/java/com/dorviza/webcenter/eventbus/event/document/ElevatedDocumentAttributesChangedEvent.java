/*
 * Attribute-change event for an action that the elevated inline-edit permission allowed. It reuses
 * the parent attribute-change event unchanged and only adds a fixed note to the history detail. It
 * does not override watcher dispatch, so that is inherited from the parent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class ElevatedDocumentAttributesChangedEvent extends DocumentAttributesChangedEvent {

    private static final long serialVersionUID = -5826926023023599189L;

    /**
     * The attribute lists arrive as any BaseAttrValue subtype and are cast to
     * List<DocVerAttrValue> for the parent. The cast converts nothing, so the same list objects
     * reach the parent.
     */
    @SuppressWarnings("unchecked")
    public ElevatedDocumentAttributesChangedEvent(AppContext context, Operator operator,
                                                  String projectId, Document document, String docVersionID,
                                                  List<? extends BaseAttrValue> oldDocumentAttributes,
                                                  List<? extends BaseAttrValue> newDocumentAttributes) {
        super(context, operator, projectId, document, docVersionID,
                (List<DocVerAttrValue>) oldDocumentAttributes, (List<DocVerAttrValue>) newDocumentAttributes);
    }

    @Override
    public void appendExtraDetail(HistoryStringBuilder hsb) {
        // Writes a line-break tag and then the note naming the permission setting, after whatever
        // text the builder already holds.
        hsb.append("<br/>")
                .append("Action allowed by \"Elevate Permissions for Content Owners performing Inline Edits\"");
    }

}

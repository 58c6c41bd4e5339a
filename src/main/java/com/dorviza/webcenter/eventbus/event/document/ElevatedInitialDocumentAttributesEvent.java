/*
 * Initial-attributes event for attribute values set under the elevated inline-edit permission.
 * Both constructors pass straight to InitialDocumentAttributesEvent, which casts the lists to
 * document-version attribute values, so this class adds only the history note.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class ElevatedInitialDocumentAttributesEvent extends InitialDocumentAttributesEvent {

    private static final long serialVersionUID = -6129477652079868878L;

    /**
     * Without an initial list, the parent uses an empty old-attribute list, so the event records
     * no prior values.
     */
    public ElevatedInitialDocumentAttributesEvent(AppContext context, Operator operator,
                                                  String projectId, Document document, String docVersionID,
                                                  List<? extends BaseAttrValue> newDocumentAttributes) {
        super(context, operator, projectId, document, docVersionID, newDocumentAttributes);
    }

    /**
     * Use this form when the version already had attribute values; they become the event's old
     * attributes.
     */
    public ElevatedInitialDocumentAttributesEvent(AppContext context, Operator operator,
                                                  String projectId, Document document, String docVersionID,
                                                  List<? extends BaseAttrValue> initialAttributes,
                                                  List<? extends BaseAttrValue> newDocumentAttributes) {
        super(context, operator, projectId, document, docVersionID, initialAttributes, newDocumentAttributes);
    }

    @Override
    public void appendExtraDetail(HistoryStringBuilder hsb) {
        // Appends a line-break tag and the fixed permission note to the history text.
        hsb.append("<br/>")
                .append("Action allowed by \"Elevate Permissions for Content Owners performing Inline Edits\"");
    }

}

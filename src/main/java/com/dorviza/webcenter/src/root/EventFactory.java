/*
 * Declares the builders for document events: initial upload, added version, initial attribute
 * values and attribute changes. Each builder takes the AppContext, the acting Operator and a user
 * comment alongside the affected document data.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Creates the events raised for document uploads and document attribute changes.
 */
public interface EventFactory {

    /**
     * Takes the new document, the uploaded version pair, the upload properties and the parent
     * project.
     */
    public DocumentUploadEvent createDocumentUploadEvent(AppContext ctx, Operator operator, String userComment, String targetFolderId, Document createdDocument, DocVersionPair uploadedDocVers,
            Document uploadDocProps, Project parentProject);

    /**
     * Takes the added version together with the version before it, and the parent project by id
     * only.
     */
    public DocVersionUploadEvent createDocVersionUploadEvent(AppContext ctx, Operator operator, String userComment, String parentProjectID, DocVersion addedDocVer, DocVersion previousDocVer);

    public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(AppContext ctx, Operator operator, String userComment, Document document, String docSpecificVersionId, List<? extends BaseAttrValue> oldChangedAttrValues);

    /**
     * Same as the overload above, with an extra parameter for the complete list of attribute
     * values next to the changed ones.
     */
    public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(AppContext ctx, Operator operator, String userComment, Document document, String docSpecificVersionId, List<? extends BaseAttrValue> changedAttrValues,
            List<? extends BaseAttrValue> completeAttrValueList);

    /**
     * Takes both the old and the changed attribute values, so the event can carry the values
     * before and after the change.
     */
    public DocumentAttributesChangedEvent createDocumentAttributesChangedEvent(AppContext ctx, Operator operator, String userComment, Document document, String docVer, List<? extends BaseAttrValue> oldChangedAttrValues,
            List<? extends BaseAttrValue> changedAttrValues);
}

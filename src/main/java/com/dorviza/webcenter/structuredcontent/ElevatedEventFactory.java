/*
 * Supplies the elevated subtypes of the document upload, version upload, initial-attribute and
 * attribute-changed events, so code written against EventFactory gets elevated variants when it is
 * handed this factory. A single shared instance is reached through instance(). Every method builds
 * one new event object and returns it. Each passes its arguments through unchanged, except the
 * shorter initial-attributes overload, which adds an empty old-attribute list.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.ElevatedDocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.ElevatedDocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.ElevatedDocumentVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.ElevatedInitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.EventFactory;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ElevatedEventFactory implements EventFactory {
    /**
     * Built once when the class is initialized, so instance() needs no locking and returns the
     * same object on every call. The private constructor stops any other copy from being made.
     */
    private static final EventFactory instance = new ElevatedEventFactory();
    private ElevatedEventFactory() {
    }

    /**
     * Fixed text that quotes, by name, the setting under which an elevated action was allowed. It
     * is public so other code can attach the same wording.
     */
    public static final String ELEVATED_PERMISSION_MESSAGE = "Action allowed by \"Elevate Permissions for Content Owners performing Inline Edits\"";

    public static EventFactory instance() {
        return instance;
    }
    /**
     * The new source document and source project travel with the event alongside the new document
     * and its version pair, in the same argument order.
     */
    public DocumentUploadEvent createDocumentUploadEvent(final AppContext context, final Operator operator,
                                                         final String projectId, final String folderId,
                                                         final Document newDocument, final DocVersionPair docVersionPair,
                                                         final Document newSourceDoc, final Project newSourceProject) {
        return new ElevatedDocumentUploadEvent(context, operator, projectId, folderId, newDocument, docVersionPair, newSourceDoc, newSourceProject);
    }

    /**
     * The scope folder and the originally checked-out version are handed to the event exactly as
     * given; nothing is looked up or checked here.
     */
    public DocVersionUploadEvent createDocVersionUploadEvent(final AppContext context, final Operator operator,
                                                             final String projectId, final String scopeFolderId,
                                                             final DocVersion docVersion,
                                                             final DocVersion originalCheckedOut) {
        return new ElevatedDocumentVersionUploadEvent(context, operator, projectId, scopeFolderId, docVersion, originalCheckedOut);
    }

    /**
     * Overload for attributes set for the first time. It passes a fresh empty ArrayList as the old
     * attribute list, so the event receives an empty list rather than null for the before state.
     */
    public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(final AppContext context, final Operator operator,
                                                                               final String projectId, final Document document,
                                                                               final String docVersionID, final List<? extends BaseAttrValue> newAttributes) {
        return new ElevatedInitialDocumentAttributesEvent(context, operator, projectId, document, docVersionID, new ArrayList<>(), newAttributes);
    }

    /**
     * Use this overload when earlier values exist. Both lists reach the event as given, without
     * any copy made here.
     */
    public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(final AppContext context, final Operator operator,
                                                                               final String projectId, final Document document,
                                                                               final String docVersionID, final List<? extends BaseAttrValue> oldAttributes,
                                                                               final List<? extends BaseAttrValue> newAttributes) {
        return new ElevatedInitialDocumentAttributesEvent(context, operator, projectId, document, docVersionID, oldAttributes, newAttributes);
    }

    /**
     * currentProjectId fills the event's project argument. The old and new attribute lists are
     * passed on unchanged.
     */
    public DocumentAttributesChangedEvent createDocumentAttributesChangedEvent(final AppContext context, final Operator operator,
                                                                               final String currentProjectId, final Document document,
                                                                               final String docVersionID,
                                                                               final List<? extends BaseAttrValue> oldAttributes,
                                                                               final List<? extends BaseAttrValue> newAttributes) {
        return new ElevatedDocumentAttributesChangedEvent(context, operator, currentProjectId, document, docVersionID, oldAttributes, newAttributes);
    }
}

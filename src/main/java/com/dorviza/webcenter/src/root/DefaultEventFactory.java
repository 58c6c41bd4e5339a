/*
 * Builds document event objects by passing each argument straight to the matching event
 * constructor, without checking or changing it. One shared instance, reached through instance(),
 * serves all callers, because the factory holds no state.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

public class DefaultEventFactory implements EventFactory {
	/**
	 * Created once when the class is initialized. The private constructor keeps it the only
	 * instance.
	 */
	private static final EventFactory instance = new DefaultEventFactory();
	private DefaultEventFactory() {}

	public static EventFactory instance() {
		return instance;
	}

	/**
	 * sourceDocument and sourceProject are forwarded exactly as given, null included.
	 */
	@Override
	public DocumentUploadEvent createDocumentUploadEvent(AppContext context, Operator operator, String projectId, String folderId, Document document, DocVersionPair dvp, Document sourceDocument, Project sourceProject) {
		return new DocumentUploadEvent(context, operator, projectId, folderId, document, dvp, sourceDocument, sourceProject);
	}

	@Override
	public DocVersionUploadEvent createDocVersionUploadEvent(AppContext context, Operator operator, String projectId, String folderId, DocVersion docVersion, DocVersion originalDocVersion) {
		return new DocVersionUploadEvent(context, operator, projectId, folderId, docVersion, originalDocVersion);
	}

	/**
	 * This overload has no initial attribute list. The next overload passes both the initial and
	 * the new attributes to the event.
	 */
	@Override
	public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(AppContext context, Operator operator, String projectId, Document document, String docVersionID, List<? extends BaseAttrValue> newDocumentAttributes) {
		return new InitialDocumentAttributesEvent(context, operator, projectId, document, docVersionID, newDocumentAttributes);
	}

	@Override
	public InitialDocumentAttributesEvent createInitialDocumentAttributesEvent(AppContext context, Operator operator, String projectId, Document document, String docVersionID, List<? extends BaseAttrValue> initialAttributes, List<? extends BaseAttrValue> newDocumentAttributes) {
		return new InitialDocumentAttributesEvent(context, operator, projectId, document, docVersionID, initialAttributes, newDocumentAttributes);
	}

	/**
	 * The casts are unchecked, so a list of any BaseAttrValue subtype passes here without error.
	 * Callers must supply lists whose elements are DocVerAttrValue; otherwise a ClassCastException
	 * occurs later, where an element is read as DocVerAttrValue.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public DocumentAttributesChangedEvent createDocumentAttributesChangedEvent(AppContext context, Operator operator, String projectId, Document document, String docVersionID, List<? extends BaseAttrValue> oldDocumentAttributes, List<? extends BaseAttrValue> newDocumentAttributes) {
		return new DocumentAttributesChangedEvent(context, operator, projectId, document, docVersionID,
				(List<DocVerAttrValue>) oldDocumentAttributes, (List<DocVerAttrValue>) newDocumentAttributes);
	}
}

package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;

/**
 * Base for annotation events on one document version. It turns the DocVersionView into the
 * document and version ID that DocumentEvent expects, and keeps the version itself for watchers.
 */
public abstract class StructuredContentAnnotationEvent extends DocumentEvent {
	
	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/** annotation associated with this event. */
	@Mandatory
	private final FontoAnnotation annotation;

	/** docVersion associated with this event. */
	@Mandatory
	private final DocVersion  docVersion;

	
	/**
	 * Constructor for the StructuredContentAnnotationEvent class.
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param eventID The String id of the event.
   * @param docVersionView The DocVersionView associated with this event.
   * @param annot The FontoAnnotation associated with this event. 
	 */
	public StructuredContentAnnotationEvent(AppContext context, Operator operator, String projectID, String eventID, DocVersionView docVersionView, FontoAnnotation annot) {
		// The document and the version ID come from the same view, so they always belong together.
		// A null view, or a view without a version, throws a NullPointerException here, before any
		// field is set.
		super(context, operator, projectID, eventID, docVersionView.getDoc(), docVersionView.getDocVersion().getObjectID());
		this.annotation = annot; 
		// The view itself is not kept, only the DocVersion it holds at construction.
		this.docVersion = docVersionView.getDocVersion();
	}

	/**
	 * Getter for the annotation field.  annotation Cannot be null.
	 *
	 * @return The Annotation field.
	 */
	public FontoAnnotation getAnnotation() {
		return annotation;
	}


	/**
	 * Getter for the docVersion field.  docVersion Cannot be null.
	 *
	 * @return The DocVersion field.
	 */
	public DocVersion getDocVersion() {
		return docVersion;
	}

	
	
	
}

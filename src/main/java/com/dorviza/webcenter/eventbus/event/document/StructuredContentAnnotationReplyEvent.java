package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;

/**
 * Base for reply events. It adds the reply to the annotation and document version held by
 * StructuredContentAnnotationEvent.
 */
public abstract class StructuredContentAnnotationReplyEvent extends StructuredContentAnnotationEvent {
	
	/** Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/** reply associated with this event. */
	@Mandatory
	private final FontoAnnotationReply reply;
	
	/**
	 * Constructor for the StructuredContentAnnotationReplyEvent class.
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param eventID The String id of the event.
   * @param docVersionView The DocVersionView associated with this event.
   * @param annot The FontoAnnotation associated with this event. 
   * @param reply The FontoAnnotationReply associated with this event.
   */
	public StructuredContentAnnotationReplyEvent(AppContext context, Operator operator, String projectID, String eventID, DocVersionView docVersionView, FontoAnnotation annot, FontoAnnotationReply reply) {
		super(context, operator, projectID, eventID, docVersionView, annot);
		// Set after the parent constructor, so a null or incomplete docVersionView fails before
		// the reply is stored. The reply itself is not null-checked.
		this.reply = reply;
	}


  	/**
  	 * Getter for the reply field.  reply Cannot be null.
  	 *
  	 * @return The AnnotationReply field.
  	 */
  	public FontoAnnotationReply getReply() {
  		return reply;
  	}
	
}

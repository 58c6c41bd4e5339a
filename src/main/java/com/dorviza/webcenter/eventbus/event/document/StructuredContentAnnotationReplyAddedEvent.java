package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;

/**
 * Event raised when a reply is added to an annotation. The parent's annotation is the original
 * one, which per the constructor contract carries only the new reply. The reply itself is read
 * through getReply.
 */
public class StructuredContentAnnotationReplyAddedEvent extends StructuredContentAnnotationReplyEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the StructuredContentAnnotationReplyAddedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationReplyAddedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param origAnnot The FontoAnnotation representing the annotation's original state. It has only one reply, which is the new one.  
   * @param reply The FontoAnnotationReply that was added. 
	 */
	public StructuredContentAnnotationReplyAddedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation origAnnot, FontoAnnotationReply reply) {
		// origAnnot becomes the parent's annotation and reply becomes the reply field, so watchers
		// get both without searching the annotation's replies.
		super(context, operator, projectID, "00001_0000000194", docVersionView, origAnnot, reply);
	}

	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationReplyAddedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationReplyAddedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationReplyAddedEvent(this);
     }
	
}

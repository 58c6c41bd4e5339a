package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;

/**
 * Event raised when a reply is deleted. The deleted reply is kept as the parent's reply.
 */
public class StructuredContentAnnotationReplyDeletedEvent extends StructuredContentAnnotationReplyEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor for the StructuredContentAnnotationReplyDeletedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationReplyDeletedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param origAnnot The FontoAnnotation representing the annotation's original state. It has only one reply, which is the deleted one.  
   * @param reply The FontoAnnotationReply that was deleted. 
   	 */
	public StructuredContentAnnotationReplyDeletedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation origAnnot, FontoAnnotationReply reply) {
		// getAnnotation returns origAnnot, which per the parameter contract holds only the deleted
		// reply.
		super(context, operator, projectID, "00001_0000000194", docVersionView, origAnnot, reply);
	}


	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationReplyDeletedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationReplyDeletedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationReplyDeletedEvent(this);
     }
	
}

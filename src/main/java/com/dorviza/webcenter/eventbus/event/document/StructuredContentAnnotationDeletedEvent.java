package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;

/**
 * Event raised when an annotation is deleted. The annotation handed to the parent is the removed
 * one, so getAnnotation returns the deleted state.
 */
public class StructuredContentAnnotationDeletedEvent extends StructuredContentAnnotationEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the StructuredContentAnnotationDeletedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationDeletedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param annot The FontoAnnotation that was deleted. 
   	 */
	public StructuredContentAnnotationDeletedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation annot) {
		// docVersionView is dereferenced by the parent constructor and must not be null. projectID
		// may be null.
		super(context, operator, projectID, "00001_0000000196", docVersionView, annot);
	}



	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationDeletedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationDeletedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationDeletedEvent(this);
     }
	
}

package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;

/**
 * Event raised when an annotation is resolved. It adds no fields, so the resolved annotation is
 * read through getAnnotation.
 */
public class StructuredContentAnnotationResolvedEvent extends StructuredContentAnnotationEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the StructuredContentAnnotationResolvedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationResolvedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionview The DocVersionView representing the relevant docVersion.
   * @param annot The FontoAnnotation that was resolved. 
   	 */
	public StructuredContentAnnotationResolvedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionview, FontoAnnotation annot) {
		// projectID may be null. docVersionview is dereferenced in the parent constructor and must
		// not be null.
		super(context, operator, projectID, "00001_0000000197", docVersionview, annot);
	}

	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationResolvedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationResolvedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationResolvedEvent(this);
     }
	
}

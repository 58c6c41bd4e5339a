package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;

/**
 * Event raised when an annotation is added to a structured content document version. The added
 * annotation, the version and the document are all held by StructuredContentAnnotationEvent.
 */
public class StructuredContentAnnotationAddedEvent extends StructuredContentAnnotationEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for the StructuredContentAnnotationAddedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationAddedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param annot The FontoAnnotation that was added. 
	 */
	public StructuredContentAnnotationAddedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation annot) {
		// projectID may be null. docVersionView must not be null, since the parent constructor
		// reads the document and version from it.
		super(context, operator, projectID, "00001_0000000195", docVersionView, annot);
	}



	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationAddedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationAddedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationAddedEvent(this);
     }
	
}

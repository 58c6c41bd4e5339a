package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;

/**
 * Event raised when an annotation changes. The new state is stored as the parent's annotation, so
 * getAnnotation and getNewAnnotation return the same object. Only the previous state is kept here.
 */
public class StructuredContentAnnotationChangedEvent extends StructuredContentAnnotationEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/** oldAnnotation associated with this event. */
	@Mandatory
	private final FontoAnnotation oldAnnotation;

	/**
	 * Constructor for the StructuredContentAnnotationChangedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationChangedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param oldAnnotation The value of the annotation before the change
   * @param newAnnotation The value of the annotation after the change
   	 */
	public StructuredContentAnnotationChangedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation oldAnnotation, FontoAnnotation newAnnotation) {
		// newAnnotation goes to the parent, so watchers that only know
		// StructuredContentAnnotationEvent see the state after the change.
		super(context, operator, projectID, "00001_0000000194", docVersionView, newAnnotation);
		// Stored without a null check. Only docVersionView is dereferenced during construction.
		this.oldAnnotation = oldAnnotation;
	}


	/**
	 * Returns the annotation as it was before the change.
	 */
	public FontoAnnotation getOldAnnotation() {
		return this.oldAnnotation;
	}
	
	/**
	 * Getter for the NewAnnotation field.  newAnnotation Cannot be null.
	 *
	 * @return The Annotation field.
	 */
	public FontoAnnotation getNewAnnotation() {
		return this.getAnnotation();
	}


	/**
	 * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationChangedEvent.
	 *
	 * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
	 * The event will invoke the <code>onStructuredContentAnnotationChangedEvent</code> method on the event watcher.
	 */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationChangedEvent(this);
     }
	
}

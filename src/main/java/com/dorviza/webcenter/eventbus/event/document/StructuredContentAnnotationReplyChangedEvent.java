package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;

/**
 * Event raised when a reply changes. The new reply is stored in the parent's reply field and the
 * old one here, so getReply and getNewReply return the same object.
 */
public class StructuredContentAnnotationReplyChangedEvent extends StructuredContentAnnotationReplyEvent {

	/* Suppresses default compiler warning. */
	private static final long serialVersionUID = 1L;
	
	/** oldReply associated with this event. can be the same as reply  */
	@Mandatory
	private final FontoAnnotationReply oldReply;
	
	/**
	 * Constructor for the StructuredContentAnnotationReplyChangedEvent class.
	 * 
	 * It creates a new StructuredContentAnnotationReplyChangedEvent with the specified content. 
	 *
   * @param context The AppContext context of the system environment.
   * @param operator The Operator performing the operation.
   * @param projectID String id of the concerning project. Can be null. 
   * @param docVersionView The DocVersionView representing the relevant docVersion.
   * @param origAnnot The FontoAnnotation representing the annotation's original state.
   * @param oldReply The FontoAnnotationReply representing the reply before the change. Can be the same as the new one, if only the parent changed.
   * @param newReply The FontoAnnotationReply representing the reply after the change.
   */   
	public StructuredContentAnnotationReplyChangedEvent(AppContext context, Operator operator, String projectID, DocVersionView docVersionView, FontoAnnotation origAnnot, FontoAnnotationReply oldReply, FontoAnnotationReply newReply) {
		// newReply goes to the parent, so watchers of any reply event see the state after the
		// change. origAnnot is the annotation in its original state.
		super(context, operator, projectID, "00001_0000000194", docVersionView, origAnnot, newReply);
		// May be the same object as newReply when only the parent changed. Watchers must not
		// assume the old and new reply differ.
		this.oldReply = oldReply;
	}

	/**
	 * Getter for the oldReply field.  oldReply Cannot be null.
	 *
	 * @return The OLDReply field.
	 */
	public FontoAnnotationReply getOldReply() {
		return oldReply;
	}

	/**
	 * Getter for the newReply field.  newReply Cannot be null.
	 *
	 * @return The NewReply field.
	 */
	public FontoAnnotationReply getNewReply() {
		// Same object as getReply().
		return this.getReply();
	}

	
  /**
   * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentAnnotationReplyChangedEvent.
   *
   * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
   * The event will invoke the <code>onStructuredContentAnnotationReplyChangedEvent</code> method on the event watcher.
   */
	@Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
        eventWatcherAllEvents.onStructuredContentAnnotationReplyChangedEvent(this);
     }
	
}

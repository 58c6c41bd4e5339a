package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event raised when a local revert copy of a structured content document is made. The parent
 * document and its version ID go to DocumentEvent. The document being reverted and the one
 * reverted to are held separately.
 */
public class StructuredContentRevertCopyLocalEvent extends DocumentEvent {

  /* Suppresses default compiler warning. */
  private static final long serialVersionUID = 1L;


  /** The document that is being reverted.
   * This is different to the document attached to the event. The later is the new local revert copy. */
  @Mandatory
  private final Document revertedDoc;

  /** The Document that has been reverted to.
   * This is different to the document attached to the event. The later is the new local revert copy. */
  @Mandatory
  private final Document docRevertedTo;


  /**
   * docVersionRevertedTo is stored as revertedDoc and returned by getDocVersionRevertedTo.
   * docRevertedTo is returned by getDocRevertedTo. Both are Document, so swapped arguments are not
   * caught by the compiler.
   */
  public StructuredContentRevertCopyLocalEvent(AppContext context, Operator operator, String projectID, Document parentDocument, Document docVersionRevertedTo, Document docRevertedTo, String parentDocVersionID) {
      super(context, operator, projectID, "00001_0000000211", parentDocument, parentDocVersionID);
      this.revertedDoc = docVersionRevertedTo;
      this.docRevertedTo = docRevertedTo;
  }


  /**
   * Callback method used for the typesafe lookup for specific classes which are only interested in the StructuredContentRevertCopyLocalEvent.
   *
   * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
   * @see DocumentEvent#invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents)
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
      eventWatcherAllEvents.onStructuredContentRevertCopyLocalEvent(this);
  }


  /**
   * Get the doc that is being reverted.
   * This is different to the document attached to the event. The later is the new revert copy.
   * 
   * @return The Document parameter.
   */
  public Document getDocVersionRevertedTo() {
    return this.revertedDoc;
  }


  /**
   * Get the Document that has been reverted to.
   * This is different to the Document attached to the event. 
   * The later is actually the Document of the revert copy.
   *
   * @return The Document parameter.
   */
  public Document getDocRevertedTo() {
    return this.docRevertedTo;
  }
}

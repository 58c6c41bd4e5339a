/*
 * Carries the old and new versions of a specification changed by ordinary editing, under an event
 * type ID shared with SpecificationChangedByImportEvent. The inherited check from
 * SpecificationEvent runs against the new version only. The bus then dispatches to the watcher by
 * type.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Issued if a specification is changed. Will call
 * {@link EventBusWatcherAllEvents#onSpecificationChangedEvent(SpecificationChangedEvent)}
 */
public class SpecificationChangedEvent extends DuoSpecificationEvent
{
   private static final long serialVersionUID = 1L;

   public SpecificationChangedEvent( AppContext appContext,
       Operator operator,
       HistoryVersionComment historyComment,
       Attribute oldSpecification,
       Attribute newSpecification )
   {
      // Old and new are passed in that order; DuoSpecificationEvent keeps the old one and forwards
      // the new one as the event's specification.
      super( appContext, operator, "00001_0000000106", historyComment, oldSpecification, newSpecification );
   }

   /**
    * Distinct from the import variant's callback, which is how watchers separate edits from
    * imports despite the shared type ID.
    */
   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationChangedEvent( this );
   }

}

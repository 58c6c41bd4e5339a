/*
 * Announces a specification deletion under an event type ID that SpecificationForceDeletedEvent
 * also uses. It keeps SpecificationEvent's full check, so the specification must be a task
 * attribute and must not be both a doc and a project attribute. The watcher callback is picked by
 * type.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Issued if a specification will be deleted. Will call
 * {@link EventBusWatcherAllEvents#onSpecificationDeletedEvent(SpecificationDeletedEvent)}
 */

public class SpecificationDeletedEvent extends SpecificationEvent
{
   private static final long serialVersionUID = 1L;

   public SpecificationDeletedEvent( AppContext appContext,
       Operator operator,
       HistoryVersionComment historyComment,
       Attribute specification )
   {
      super( appContext, operator, "00001_0000000108", historyComment, specification );
   }

   /**
    * This callback, not the shared type ID, separates a plain deletion from a forced one for
    * watchers.
    */
   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationDeletedEvent( this );
   }
}

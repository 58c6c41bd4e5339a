/*
 * Announces a forced specification deletion. It uses the same event type ID as
 * SpecificationDeletedEvent and inherits the same checks from SpecificationEvent. The two classes
 * differ only in the watcher method they trigger.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Issued if a specification will be forced to be deleted. Will call
 * {@link EventBusWatcherAllEvents#onSpecificationForceDeletedEvent(SpecificationForceDeletedEvent)}
 */

public class SpecificationForceDeletedEvent extends SpecificationEvent
{
   private static final long serialVersionUID = 1L;

   public SpecificationForceDeletedEvent( AppContext appContext,
       Operator operator,
       HistoryVersionComment historyComment,
       Attribute specification )
   {
      super( appContext, operator, "00001_0000000108", historyComment, specification );
   }

   /**
    * Routes to onSpecificationForceDeletedEvent, letting watchers handle forced deletion apart
    * from ordinary deletion.
    */
   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationForceDeletedEvent( this );
   }

}

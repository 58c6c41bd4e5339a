/*
 * Announces a newly created specification; callers pass no comment, so the event builds an empty
 * history comment itself. It uses the same event type ID as the import variant. Its check is
 * narrower than SpecificationEvent's: only the task attribute test is applied.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Issued when a new specification has been created. Will call
 * {@link EventBusWatcherAllEvents#onSpecificationCreatedEvent(SpecificationCreatedEvent)}
 */
public class SpecificationCreatedEvent extends SpecificationEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * Constructs the event with an empty {@link HistoryVersionComment}
    */
   public SpecificationCreatedEvent( AppContext appContext,
       Operator operator,
       Attribute specification )
   {
      // A new HistoryVersionComment is created for each event, so no two events share a comment
      // object.
      super( appContext, operator, "00001_0000000107", new HistoryVersionComment(), specification );
   }

   /**
    * Replaces the inherited check without calling super. A task attribute that is also both a doc
    * and a project attribute is accepted here, and SystemEvent's checks are not run.
    */
   @Override
   protected boolean performExtraDependencyChecks()
   {
      boolean isSpecification = getSpecification().isTaskAttribute();

      // Rejection is by exception tagged FATAL_DEPENDENCY_ERROR; false is never returned.
      if ( !isSpecification )
         throw new WebCenterRemoteException( EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The parameter is not a specification" );
      return true;
   }

   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationCreatedEvent( this );
   }
}

/*
 * Announces a specification created through an import, with a migration comment as its history
 * record. It shares its event type ID with SpecificationCreatedEvent and differs from it only in
 * the comment it takes and the watcher method it triggers. Its dependency check is narrower than
 * the one in SpecificationEvent.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Issued when a specification has been created via an import.
 * <p>
 * Will call {@link EventBusWatcherAllEvents#onSpecificationCreatedByImportEvent(SpecificationCreatedByImportEvent)}
 */
public class SpecificationCreatedByImportEvent extends SpecificationEvent
{
   private static final long serialVersionUID = 1L;

   public SpecificationCreatedByImportEvent( AppContext appContext,
       Operator operator,
       MigrationChangeComment migrationComment,
       Attribute specification )
   {
      super( appContext, operator, "00001_0000000107", migrationComment, specification );
   }

   /**
    * Only requires isTaskAttribute, and does not call super. As a result, a specification that is
    * also both a doc and a project attribute passes here, although SpecificationEvent would reject
    * it. The parent chain's checks are not run either.
    */
   @Override
   protected boolean performExtraDependencyChecks()
   {
      boolean isSpecification = getSpecification().isTaskAttribute();

      // A failure throws a WebCenterRemoteException tagged FATAL_DEPENDENCY_ERROR instead of
      // returning false, so this method only ever returns true.
      if ( !isSpecification )
         throw new WebCenterRemoteException( EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The parameter is not a specification" );
      return true;
   }

   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationCreatedByImportEvent( this );
   }
}

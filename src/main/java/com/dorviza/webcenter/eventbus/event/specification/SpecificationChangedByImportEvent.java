/*
 * Announces that a specification was changed by an import, carrying the old and new versions with
 * a migration comment as the history record. It uses the same event type ID as
 * SpecificationChangedEvent, so the ID alone does not tell the two apart. The watcher callback
 * does.
 */
package com.dorviza.webcenter.eventbus.event.specification;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.AppContext;

public class SpecificationChangedByImportEvent extends DuoSpecificationEvent
{
   private static final long serialVersionUID = 1L;

   public SpecificationChangedByImportEvent( AppContext appContext,
       Operator operator,
       MigrationChangeComment migrationComment,
       Attribute oldSpecification,
       Attribute newSpecification )
   {
      // A MigrationChangeComment is accepted where the parent expects a HistoryVersionComment, so
      // it must be assignable to that type. The dependency check applied to the new version is
      // SpecificationEvent's.
      super( appContext, operator, "00001_0000000106", migrationComment, oldSpecification, newSpecification );
   }

   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onSpecificationChangedByImportEvent( this );
   }

}

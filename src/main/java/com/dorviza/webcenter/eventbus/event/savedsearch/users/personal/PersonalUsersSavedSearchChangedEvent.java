/*
 * Announces that a personal users saved search changed, carrying the old and new search and the
 * name of its source definition. It is built the same way as the global variant but uses its own
 * event type ID. It is routed to a separate watcher method, so watchers can treat personal and
 * global searches differently.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.users.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalUsersSavedSearchChangedEvent extends SavedSearchChangedEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * The history comment moves ahead of the old and new searches when passed to the parent, and
    * the type ID is fixed here rather than supplied by the caller.
    */
   public PersonalUsersSavedSearchChangedEvent( AppContext appContext,
       Operator operator,
       SavedSearch oldSavedSearch,
       SavedSearch newSavedSearch,
       HistoryVersionComment historyComment,
       String sourceSavedSearchDefName )
   {
      super( appContext, operator, "00001_0000000198", historyComment, oldSavedSearch, newSavedSearch, sourceSavedSearchDefName );
   }

   /**
    * Calls the personal variant of the changed callback, so a watcher never receives this event
    * through the global method.
    */
   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onPersonalUsersSavedSearchChangedEvent( this );
   }
}

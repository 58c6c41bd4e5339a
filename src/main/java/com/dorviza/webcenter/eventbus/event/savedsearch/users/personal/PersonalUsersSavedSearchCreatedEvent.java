/*
 * Announces that a personal users saved search was created, carrying the new search and its source
 * definition name under a fixed event type ID. Like the global created event, it replaces the
 * inherited dependency check with one that always passes. The watcher is reached through its own
 * personal creation callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.users.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalUsersSavedSearchCreatedEvent extends SavedSearchEvent
{
   private static final long serialVersionUID = 1L;

   public PersonalUsersSavedSearchCreatedEvent( AppContext appContext,
       Operator operator,
       SavedSearch savedSearch,
       HistoryVersionComment historyComment,
       String sourceSavedSearchDefName )
   {
      super( appContext, operator, "00001_0000000199", historyComment, savedSearch, sourceSavedSearchDefName );
   }

   /**
    * Returns true without calling super, so SavedSearchEvent's checks are skipped entirely for
    * this event. The other saved search events here keep those checks.
    */
   @Override
   protected boolean performExtraDependencyChecks()
   {
      // there is no object and/or event data to check
      return true;
   }

   /**
    * Double dispatch to the personal creation callback; adding a new event type requires a
    * matching watcher method.
    */
   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onPersonalUsersSavedSearchCreatedEvent( this );
   }
}

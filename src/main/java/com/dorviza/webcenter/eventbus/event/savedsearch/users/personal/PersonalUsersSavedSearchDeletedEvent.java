/*
 * Announces that a personal users saved search was deleted, with a fixed event type ID and no
 * source definition name. It inherits the dependency check of SavedSearchEvent. The watcher is
 * reached through the personal deletion callback, which is separate from the global one.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch.users.personal;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class PersonalUsersSavedSearchDeletedEvent extends SavedSearchEvent
{
   private static final long serialVersionUID = 1L;

   public PersonalUsersSavedSearchDeletedEvent( AppContext appContext,
       Operator operator,
       SavedSearch savedSearch,
       HistoryVersionComment historyComment )
   {
      // Null goes into the source definition name slot, so that value is absent on every event of
      // this type.
      super( appContext, operator, "00001_0000000200", historyComment, savedSearch, null );
   }

   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents eventWatcher )
   {
      eventWatcher.onPersonalUsersSavedSearchDeletedEvent( this );
   }
}

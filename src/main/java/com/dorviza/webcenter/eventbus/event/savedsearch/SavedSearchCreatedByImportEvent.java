/*
 * Event for a saved search created by an import. It stores the new search with a migration comment
 * and no source name, and dispatches to the watcher's import-creation callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class SavedSearchCreatedByImportEvent extends SavedSearchEvent {

  private static final long serialVersionUID = 1L;

  public SavedSearchCreatedByImportEvent(AppContext context, Operator operator, SavedSearch savedSearch, MigrationChangeComment comment) {
    // Passing null as the last argument gives the event no source saved-search name.
    super(context, operator, "00001_0000000093", comment, savedSearch, null);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onDocumentsSavedSearchCreatedByImportEvent(this);
  }
}

/*
 * Event for a saved search changed by an import. It extends the changed-event base with the old
 * and new searches and dispatches to the watcher's import-change callback.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public class SavedSearchChangedByImportEvent extends SavedSearchChangedEvent {

  private static final long serialVersionUID = 1L;

  public SavedSearchChangedByImportEvent(AppContext context, Operator operator, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, MigrationChangeComment comment) {
    // The comment moves ahead of the searches in the parent's argument order, and no source
    // saved-search name is given (null).
    super(context, operator, "00001_0000000092", comment, oldSavedSearch, newSavedSearch, null);
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onDocumentsSavedSearchChangedByImportEvent(this);
  }
}

/*
 * Abstract base for saved-search change events. It keeps the previous saved search next to the new
 * one held by SavedSearchEvent, and subclasses supply the event id, the comment and the optional
 * source name.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class SavedSearchChangedEvent extends SavedSearchEvent {

  private static final long serialVersionUID = 1L;

  @Mandatory
  private final SavedSearch oldSavedSearch;

  /**
   * The new search goes to the parent and becomes the event target; the old one is only kept here
   * and returned by getOldSavedSearch.
   */
  public SavedSearchChangedEvent(AppContext context, Operator operator, String eventId, HistoryVersionComment versionComment, SavedSearch oldSavedSearch, SavedSearch newSavedSearch, String sourceSavedSearchName) {
    super(context, operator, eventId, versionComment, newSavedSearch, sourceSavedSearchName);
    this.oldSavedSearch = oldSavedSearch;
  }

  public SavedSearch getOldSavedSearch() {
    return oldSavedSearch;
  }
}

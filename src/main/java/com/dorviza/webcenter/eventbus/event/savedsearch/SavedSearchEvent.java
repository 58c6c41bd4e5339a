/*
 * Base for saved-search events. It holds the new saved search, which is the event's target, and an
 * optional name of a source saved search. The getter wraps that name in a java.util.Optional after
 * a StringUtils.checkForValue test, and subclasses add the event id and watcher dispatch.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.SystemEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class SavedSearchEvent extends SystemEvent {

  private static final long serialVersionUID = 1L;

  @Mandatory
  private final SavedSearch newSavedSearch;

  @Optional
  private final String sourceSavedSearchName;

  public SavedSearchEvent(AppContext context, Operator operator, String eventId, HistoryVersionComment versionComment, SavedSearch savedSearch, String sourceSavedSearchName) {
    super(context, operator, eventId, versionComment);
    this.newSavedSearch = savedSearch;
    this.sourceSavedSearchName = sourceSavedSearchName;
  }

  public SavedSearch getSavedSearch() {
    return newSavedSearch;
  }

  /**
   * The fully qualified java.util.Optional is needed because the imported name Optional is the
   * project's field annotation. The name is returned only when StringUtils.checkForValue accepts
   * it; otherwise the result is empty.
   */
  public java.util.Optional<String> getSourceSavedSearchName() {
    return StringUtils.checkForValue(sourceSavedSearchName) ? java.util.Optional.of(sourceSavedSearchName) : java.util.Optional.empty();
  }

  @Override
  public String getTargetObjectID() {
    return newSavedSearch.getObjectID();
  }
}

/*
 * Event for a change in who can see a saved search. It carries the visibility list before the
 * change, the entries added and removed, and whether the system made the change. Its extra
 * dependency check reads a profile default from the database and, for non-system changes when that
 * value is "1", requires a version comment.
 */
package com.dorviza.webcenter.eventbus.event.savedsearch;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.exceptions.EventBusErrorTags;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

public class SavedSearchVisibilityChangedEvent extends SavedSearchEvent {

  private static final long serialVersionUID = 1L;

  /**
   * The three lists are stored as given, without copying, so later changes by the caller show
   * through the getters.
   */
  private final List<SavedSearchVisibility> oldList;
  private final List<SavedSearchVisibility> itemsAdded;
  private final List<SavedSearchVisibility> itemsRemoved;
  private final boolean changedBySystem;

  public SavedSearchVisibilityChangedEvent(AppContext context, Operator operator,
                                           HistoryVersionComment versionComment,
                                           SavedSearch savedSearch,
                                           List<SavedSearchVisibility> oldList,
                                           List<SavedSearchVisibility> itemsAdded,
                                           List<SavedSearchVisibility> itemsRemoved,
                                           boolean changedBySystem) {
    // Uses the same event id string as SavedSearchChangedByImportEvent, with no source
    // saved-search name.
    super(context, operator, "00001_0000000092", versionComment, savedSearch, null);
    this.oldList = oldList;
    this.itemsAdded = itemsAdded;
    this.itemsRemoved = itemsRemoved;
    this.changedBySystem = changedBySystem;
  }

  public List<SavedSearchVisibility> getOldList() {
    return oldList;
  }

  public List<SavedSearchVisibility> getItemsAdded() {
    return itemsAdded;
  }

  public List<SavedSearchVisibility> getItemsRemoved() {
    return itemsRemoved;
  }

  public boolean isChangedBySystem() {
    return changedBySystem;
  }

  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
    watcher.onSavedSearchVisibilityChangedEvent(this);
  }

  @Override
  protected boolean performExtraDependencyChecks() {
    try {
      // System changes skip the database read entirely because && short-circuits. For other
      // changes the rule applies only when the loaded value is exactly "1"; Objects.equals treats
      // a null result as not equal.
      if (!changedBySystem && Objects.equals("1", new ProfileDefaultDB().loadKey(context, "WC_PHARMA_CONFIGURATIONVERSIONCOMMENT"))) {
        // A comment whose Optional is empty fails with an exception instead of returning false.
        if (!versionComment.getComment().isPresent()) {
          throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "The versioncomment cannot have an empty value in the current configuration");
        }
      }
      return true;
    } catch (SQLException e) {
      throw new WebCenterRemoteException(EventBusErrorTags.FATAL_DEPENDENCY_ERROR, "Unable to load profile defaults from the DB");
    }
  }

}

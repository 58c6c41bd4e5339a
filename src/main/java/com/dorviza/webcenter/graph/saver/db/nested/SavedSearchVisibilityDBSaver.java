/*
 * Writes saved-search visibility entries from the import diff and reports visibility changes.
 * Inserts use a new index ID, removals mark the row deleted, and updates run the base-class
 * onUpdate before writing the source. saveSavedSearchVisibilities runs the base save and, if it
 * reports a change, submits one event with the existing list and the entries added and removed.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchEventFactory;
import com.dorviza.webcenter.graph.saver.impl.SavedSearchVisibilitySaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchVisibilityDBSaver extends SavedSearchVisibilitySaver {
    @Inject
    SavedSearchVisibilityDB savedSearchVisibilityDB;
    @Inject
    protected AppContext ctx;
    @Inject
    protected EventBusBean eventBus;
    @Inject
    protected Operator operator;

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(SavedSearchVisibility data) throws Exception {
	// Each inserted visibility gets its own index ID from the site's generator.
	String id = ctx.getIdGenerator().getNextSavedSearchVisibilityIndex(ctx.getSiteID());

	savedSearchVisibilityDB.insert(ctx, id, data);
    }

    @Override
    public void onRemove(SavedSearchVisibility existing) throws Exception {
	savedSearchVisibilityDB.markAsDeleted(ctx, existing.getObjectID());
    }

    @Override
    public void onUpdate(SavedSearchVisibility source, SavedSearchVisibility existing) throws Exception {
	super.onUpdate(source, existing);

	savedSearchVisibilityDB.update(ctx, source);

    }

    @Override
    public <T extends SavedSearch> boolean saveSavedSearchVisibilities(T savedSearch, List<SavedSearchVisibility> visibilities,
	List<SavedSearchVisibility> existingVisibilities) {
	boolean changed = super.saveSavedSearchVisibilities(savedSearch, visibilities, existingVisibilities);

	// Both differences are computed on copies, so the caller's lists are not altered. removeAll
	// compares entries with equals. Example: existing {A, B} and new {B, C} give added {C} and
	// removed {A}.
	List<SavedSearchVisibility> itemsAdded = new ArrayList<>(visibilities);
	List<SavedSearchVisibility> itemsRemoved = new ArrayList<>(existingVisibilities);

	itemsAdded.removeAll(existingVisibilities);
	itemsRemoved.removeAll(visibilities);

	if (changed) {
	    // The event carries a fixed history comment together with the existing visibility list and
	    // the entries added and removed.
	    eventBus.submitEvent(SavedSearchEventFactory
		.createSavedSearchVisibilityChangedEvent(ctx, operator, savedSearch, new HistoryVersionComment("Saved search visibility changed"),
		    existingVisibilities, itemsAdded, itemsRemoved, false)
		.get());
	}

	return changed;
    }

}

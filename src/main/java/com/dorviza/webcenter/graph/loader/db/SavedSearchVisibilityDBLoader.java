/*
 * Database-backed loader for saved-search visibility records, built on a generic loader base that
 * calls loadById and loadByKey. The injected accessor fills a freshly created object on each
 * lookup, using the inherited context ctx. Keys and ids are the same value here. The list lookup
 * by saved search turns any failure into a remote SQL exception.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SavedSearchVisibilityDBLoader extends AbstractDBLoader<SavedSearchVisibility> implements ISavedSearchVisibilityLoader {
	
	/**
	 * Set by injection, so it must be populated before any load method runs.
	 */
	@Inject
	private SavedSearchVisibilityDB db;
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.graph.loader.db.AbstractDBLoader#loadById(java.lang.String)
	 */
	@Override
	protected SavedSearchVisibility loadById(final String id) throws SQLException {
		final SavedSearchVisibility visibility = new SavedSearchVisibility();
		// The accessor fills the passed object in place, so a new instance is created for each id.
		db.load(ctx, id, visibility);
		return visibility;
	}
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader#loadBySavedSearch(java.lang.String)
	 */
	@Override
	public List<SavedSearchVisibility> loadBySavedSearch(final String savedSearchId) {
		try {
			final Vector<SavedSearchVisibility> list = new Vector<>();
			// The accessor adds the matching records to the passed list, and that same list is
			// returned as the result.
			db.loadListBySavedSearchID(ctx, savedSearchId, list);
			return list;
		}
		catch (final Exception e) {
			// Any exception, not only SQL errors, is reported under the unknown-SQL-exception tag
			// with the original cause kept.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.graph.loader.db.AbstractDBLoader#loadByKey(java.lang.String)
	 */
	@Override
	protected SavedSearchVisibility loadByKey(final String key) throws SQLException {
		// A key lookup is answered by the id lookup, so callers must pass the record id as the
		// key.
		return loadById(key);
	}
}

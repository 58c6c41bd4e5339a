/*
 * Caches objects by ID: getByID loads each ID once through the subclass's loadFromDBByID, throws
 * when the result is not loaded, and returns the cached instance on later calls.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public abstract class ConfigLoader<T extends BaseObject> {

	/**
	 * Holds one entry per ID that was resolved; entries are never removed, so later database
	 * changes are not picked up by this loader.
	 */
	private final Map<String, T> resolvedMap = new HashMap<>();

	@SuppressWarnings("unchecked")
	public T getByID(AppContext ctx, String id) {
		// An exception thrown inside this function leaves no entry in the map, so a failed ID is
		// tried again on the next call.
		return resolvedMap.computeIfAbsent(id, key -> {
			T t;
			try {
				t = ConfigLoader.this.loadFromDBByID(ctx, id);
				if (!t.isLoaded()) {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
							"Could not find Object with ID: " + id);
				}
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
						"Could not find Object with ID: " + id, e);
			}
			return t;
		});
	}

	public Optional<T> getByID(AppContext ctx, String id, Predicate<String> idCheck) {
		// A null predicate accepts every ID; a rejected ID gives empty without loading or caching.
		if (idCheck != null && !idCheck.test(id)) {
			return Optional.empty();
		}
		return Optional.of(getByID(ctx, id));
	}

	protected abstract T loadFromDBByID(AppContext ctx, String id) throws SQLException;
}

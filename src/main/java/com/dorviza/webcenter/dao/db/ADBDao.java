package com.dorviza.webcenter.dao.db;

import com.dorviza.webcenter.dao.interfaces.DBDao;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.Optional;

/**
 * DAO that loads records of one entity class by ID, through the request's injected AppContext.
 */
public abstract class ADBDao<T extends BaseObject> implements DBDao {

	@Inject
	protected AppContext ctx;

	private final Class<T> dataClass;


	protected ADBDao(Class<T> dataClass) {
		this.dataClass = dataClass;
	}


	public Class<T> getDataClass() {
		return dataClass;
	}


	public Optional<T> loadByID(final String id) {
		// IDs that are not in ID format return empty without a database lookup.
		if (!IdGenerator.isIDFormat(id)) {
			return Optional.empty();
		}
		return WebCenterRemoteException.wrap(() -> {
			final T result = loadID(id);
			return BaseObjectPredicates.filter(result);
		});
	}


	/**
	 * Implementations may return null or an unloaded instance for no match. loadByID filters the
	 * result into an Optional.
	 */
	protected abstract T loadID(String id) throws Exception;
}

/*
 * Base for database loaders: a subclass supplies the raw fetch by id, and results routed through
 * filterResponse pass through an optional injected predicate and then the onDataLoad hook before
 * being returned as an Optional. Any exception from the fetch, the filter or the hook is rethrown
 * as a WebCenterRemoteException tagged UNKNOWN_EXCEPTION.
 */
package com.dorviza.webcenter.inject.loader.db;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.functional.ThrowingSupplier;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Optional;
import java.util.function.Predicate;

public abstract class AbstractDBLoader<T extends BaseObject> {
	@Inject
	protected AppContext ctx;

	/**
	 * With optional = true the field stays null when no Predicate<BaseObject> is bound, and that
	 * null is passed straight to BaseObjectPredicates.filter.
	 */
	@Inject(optional = true)
	private Predicate<BaseObject> filter;

	protected Optional<T> filterResponse(ThrowingSupplier<T> supplier) {
		try {
			return BaseObjectPredicates.filter(supplier.get(), filter).map(this::onDataLoad);
		} catch (Exception e) {
			// map runs inside the try, so a runtime exception thrown by onDataLoad is wrapped here
			// as well.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

	/**
	 * Applied only to values the filter keeps; the default hands the object back unchanged.
	 */
	protected T onDataLoad(T data) {
		return data;
	}

	public Optional<T> loadId(String id) {
		return filterResponse(() -> loadById(id));
	}

	protected abstract T loadById(String id) throws SQLException;
}

/*
 * Adds lookup by name to ADBDao: a subclass supplies a function that reads an object's name, and
 * implements loadName for the query.
 */
package com.dorviza.webcenter.dao.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Optional;
import java.util.function.Function;

public abstract class ANamedDBDao<T extends BaseObject> extends ADBDao<T> {

	private final Function<T, String> nameFunction;


	protected ANamedDBDao(Class<T> dataClass, Function<T, String> nameFunction) {
		super(dataClass);
		this.nameFunction = nameFunction;
	}


	public String getName(T data) {
		return nameFunction.apply(data);
	}


	/**
	 * A missing or empty name gives an empty result without a query. Otherwise the result of
	 * loadName is turned into an Optional by the base-object filter, and errors are wrapped as
	 * WebCenterRemoteException.
	 */
	public Optional<T> loadByName(final String name) {
		if (!StringUtils.checkForValue(name)) {
			return Optional.empty();
		}
		return WebCenterRemoteException.wrap(() -> {
			final T result = loadName(name);
			return BaseObjectPredicates.filter(result);
		});
	}


	protected abstract T loadName(String name) throws Exception ;
}

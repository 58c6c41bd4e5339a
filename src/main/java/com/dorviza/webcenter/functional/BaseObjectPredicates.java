package com.dorviza.webcenter.functional;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Tests on loaded objects: a load that found no row leaves the object unloaded, and a removed
 * object is marked deleted.
 */
public final class BaseObjectPredicates {

	public static final Predicate<BaseObject> notDeleted = o -> !o.isDeleted();

	public static final Predicate<BaseObject> loadedNotDeleted = o -> o.isLoaded() && !o.isDeleted();

	private BaseObjectPredicates() {
	}

	/**
	 * The object when it was loaded and is not deleted.
	 */
	public static <T extends BaseObject> Optional<T> filter(T object) {
		return Optional.ofNullable(object).filter(loadedNotDeleted);
	}

	/**
	 * The object when it was loaded and passes the filter; a null filter lets every loaded object
	 * pass.
	 */
	public static <T extends BaseObject> Optional<T> filter(T object, Predicate<? super T> filter) {
		return Optional.ofNullable(object).filter(BaseObject::isLoaded).filter(filter == null ? o -> true : filter);
	}
}

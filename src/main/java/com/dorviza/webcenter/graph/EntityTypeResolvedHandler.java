package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Handler of a type whose loaders fill a resolved subclass of the data class, carrying the parts
 * that the plain entity does not hold. New instances are of the resolved class.
 *
 * @param <T> the data class of the entity type
 * @param <R> the resolved class
 */
public class EntityTypeResolvedHandler<T extends BaseObject, R extends T> extends EntityTypeHandler<T> {

	private final Class<R> resolvedClass;

	EntityTypeResolvedHandler(EntityType type, Class<T> dataClass, Class<R> resolvedClass, Supplier<R> factory, Function<T, String> keyGetter) {
		super(type, dataClass, factory, keyGetter);
		this.resolvedClass = resolvedClass;
	}

	@Override
	public Class<?> getResolvedObjectClass() {
		return resolvedClass;
	}

	/**
	 * Empty when the object is not a resolved object of this type.
	 */
	public Optional<R> castResolved(Object data) {
		return isInstance(data) && resolvedClass.isInstance(data) ? Optional.of(resolvedClass.cast(data)) : Optional.empty();
	}

	public R safeCastResolved(Object data) {
		return castResolved(data).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				String.format("The object %s is not a resolved entity of type %s", data, type())));
	}
}

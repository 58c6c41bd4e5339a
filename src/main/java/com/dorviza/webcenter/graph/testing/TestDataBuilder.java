package com.dorviza.webcenter.graph.testing;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A class for building lists of interdependent objects
 *
 * @param <T>
 */
public class TestDataBuilder<T extends BaseObject>  {

	private final EntityType type;

	private final BiConsumer<T,String> keySetter;

	private final Map<EntityType, EntityCache<?>> data;

	private final EntityTypeHandler<T> handler;

	private int idx = 0;

	private final int siteID;

	/**
	 * Caches for every entity type live in the passed map. This builder reads only the entry under
	 * its handler's type.
	 */
	public TestDataBuilder(EntityTypeHandler<T> handler, BiConsumer<T,String> keySetter, Map<EntityType, EntityCache<?>> data, int siteID) {
		this.data = data;
		this.type = handler.type();
		this.keySetter = keySetter;
		this.siteID = siteID;
		this.handler = handler;
	}

	public int getSiteID() {
		return siteID;
	}

	/**
	 * Compare current object collection to other one with dummy matching context settings
	 * 
	 * @param other
	 * @return difference
	 */
	public DifferenceCollection compareTo(TestDataBuilder<T> other) {
		return compareTo(other, null);
	}

	/**
	 * compare current object collection to other one
	 * 
	 * @param other
	 * @param context Null means compare by key in the same collection
	 * @return differences
	 */
	public DifferenceCollection compareTo(TestDataBuilder<T> other, ComparisonContext context) {

		if (handler == null) {
			throw new AssertionError("No handler mapped for data builder");
		}

		// Both sides are copied into lists. A builder with no cache for its type yields an empty
		// list rather than failing.
		List<T> aList = Lists.newArrayList(values());
		List<T> bList = Lists.newArrayList(other.values());

		ICompareDifferences comparison = handler.getComparison(aList, bList);
		comparison.configure(context);
		return comparison.getDifferences();
	}

	/**
	 * Gets/creates the object for the given key and identifier
	 * 
	 * @param key
	 * @param id
	 * @return reference to the object
	 */
	public EntityReference addReference(String key, String id) {
		EntityReference reference = new EntityReference(key, type, id);
		get(reference);
		return reference;
	}

	/**
	 * Generate a fresh identifier value that can be used to link the entity
	 * @return
	 */
	public String generateId() {
		// Pre-increment: the first id is built from 1. The counter belongs to this builder, so ids
		// are distinct only within it.
		return IdGenerator.buildId(siteID, ++idx);
	}

	public EntityReference addReference(String key) {
		return addReference(key, generateId());
	}
	
	/**
	 * Expects that the entity type is "anonymous"
	 * @return
	 */
	public EntityReference addReference() {
		if (type.isNamedType()) {
			throw new AssertionError(type + " is a named type, cannot create an anonymous instance");
		}
		
		String id = generateId();
		// An anonymous entity has no meaningful key, so the generated id serves as both key and
		// id.
		return addReference(id, id);
	}

	/**
	 * Inserts an object into data
	 * 
	 * @param object
	 */
	@SuppressWarnings("unchecked")
	public void insert(T object) {
		// Unlike get(), the object is stored as given: no key setter and no successfulUpdate()
		// call. Both id and key must be non-empty.
		EntityReference reference = handler.reference(object);

		if (!StringUtils.checkForValue(reference.getId())) {
			throw new AssertionError("No identifier passed for object");
		}

		// enforce consistent mapping for object
		if (!StringUtils.checkForValue(reference.getKey())) {
			throw new AssertionError("No key passed for object");
		}

		// unique id
		if (findByID(reference.getId()).isPresent()) {
			throw new AssertionError("Identifier is already mapped");
		}

		EntityCache<T> cache = (EntityCache<T>) data.computeIfAbsent(reference.getType(), k -> new EntityCache<>());
		cache.put(reference, object);

	}

	/**
	 * Returns a collection of all values in the current collection builder
	 * @return
	 */
	public Collection<T> values() {
		// Returns an empty list when nothing of this type was added yet.
		return getCache().map(EntityCache::values).orElse(Collections.emptyList());
	}

	public Optional<T> findByKey(String key) {
		return getCache().flatMap(c -> c.getKey(key));
	}

	public Optional<T> findByID(String id) {
		return getCache().flatMap(c -> c.getID(id));
	}

	@SuppressWarnings("unchecked")
	private Optional<EntityCache<T>> getCache() {
		var cache = (EntityCache<T>) data.get(type);
		return Optional.ofNullable(cache);
	}

	/**
	 * Add a new object into the collection with the given key and an auto-generated identifier
	 * 
	 * @param key
	 * @return
	 */
	public T addObject(String key) {
		EntityReference r = addReference(key);
		return get(r);
	}

	/**
	 * Gets/creates local object associated with the reference
	 * 
	 * @param ref
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T get(EntityReference ref) {

		// Types are compared by identity, so a reference of another type cannot land in this
		// cache.
		if (type != ref.getType()) {
			throw new AssertionError("Type mismatch");
		}

		var cache = (EntityCache<T>) data.computeIfAbsent(ref.getType(), k -> new EntityCache<>());

		// A missing object gets the reference id and, when a key setter exists, the reference key.
		// successfulUpdate() is called on it before caching.
		return cache.getID(ref.getId()).orElseGet(() -> {
			T obj = handler.newInstance();

			obj.setObjectID(ref.getId());

			if (keySetter != null) {
				keySetter.accept(obj, ref.getKey());
			}

			obj.successfulUpdate();

			cache.put(ref, obj);

			return obj;
		});

	}

	/**
	 * fn runs after the object is created and cached, so the edits land on the cached instance.
	 */
	public EntityReference addReference(String key, Consumer<T> fn) {
		EntityReference ref = addReference(key);
		edit(ref, fn);
		return ref;
	}

	/**
	 * Find object entity by reference and edit it
	 * 
	 * @param ref
	 * @param fn
	 */
	public void edit(EntityReference ref, Consumer<T> fn) {
		fn.accept(get(ref));
	}

	/**
	 * Retrieve element from the collection
	 * 
	 * @param key
	 * @return
	 */
	public T assertKey(String key) {
		Optional<T> result = findByKey(key);

		if (!result.isPresent()) {
			throw new AssertionError(String.format("No element found by key %s", key));
		}

		return result.get();
	}

	public T assertId(String id) {
		Optional<T> result = findByID(id);

		if (!result.isPresent()) {
			throw new AssertionError(String.format("No element found by id %s", id));
		}

		return result.get();
	}
}

/*
 * Builds one List difference collection for an entity type out of a source list and a target list.
 * getDifferences indexes both lists by keyFunction and walks the union of keys in sorted order.
 * For each key it hands the source entry and the target entry, as Optionals, to
 * ConfigComparison.addListDifference, along with a factory that creates the pair's comparison
 * through getComparison. The factory configures each comparison with the context that configure
 * stored. The static of method builds an anonymous subclass from a comparison constructor and its
 * column keys.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceObjectType;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Compares two lists of one entity type: entries are paired by their key, a pair is compared by
 * getComparison, and an entry without a partner is local or remote only.
 */
public abstract class ConfigListComparison<T> implements ICompareDifferences {

	private final List<T> source;
	private final List<T> target;
	private final Function<T, String> keyFunction;
	private final EntityType entityType;
	/**
	 * Set by configure and handed on to each pair's comparison. It is null until configure has
	 * been called.
	 */
	protected ComparisonContext context;

	protected ConfigListComparison(List<T> source, List<T> target, Function<T, String> keyFunction) {
		// Without an entity type, the collection's entity type is set to null.
		this(source, target, keyFunction, null);
	}

	protected ConfigListComparison(List<T> source, List<T> target, Function<T, String> keyFunction, EntityType entityType) {
		this.source = source;
		this.target = target;
		this.keyFunction = keyFunction;
		this.entityType = entityType;
	}

	protected abstract ConfigComparison<T> getComparison(T source, T target);

	/**
	 * The list comparison of an entity type whose entries are compared by one comparison class, with
	 * that class's fields as the columns of the list.
	 */
	public static <T> BiFunction<List<T>, List<T>, ICompareDifferences> of(EntityType entityType, Function<T, String> keyFunction,
			BiFunction<T, T, ConfigComparison<T>> comparison, Collection<String> fields) {
		// Returns a factory rather than a comparison, so the two lists are supplied later. Each
		// call yields a new list comparison over its own lists.
		return (source, target) -> new ConfigListComparison<T>(source, target, keyFunction, entityType) {
			@Override
			protected ConfigComparison<T> getComparison(T s, T t) {
				return comparison.apply(s, t);
			}

			@Override
			protected DifferenceCollection createDifferences() {
				// Adds the comparison class's column keys to the collection made by the parent,
				// which already carries the entity type.
				DifferenceCollection collection = super.createDifferences();
				collection.addFields(fields);
				return collection;
			}
		};
	}

	protected DifferenceCollection createDifferences() {
		DifferenceCollection collection = new DifferenceCollection(DifferenceObjectType.List);
		collection.setEntityType(entityType);
		return collection;
	}

	@Override
	public void configure(ComparisonContext context) {
		this.context = context;
	}

	@Override
	public DifferenceCollection getDifferences() {
		DifferenceCollection collection = createDifferences();
		Map<String, T> sourceByKey = byKey(source);
		Map<String, T> targetByKey = byKey(target);
		// A TreeSet of the union of keys, so a key present on both sides is visited once and
		// entries come out in natural string order. For example, source keys b, a and target keys
		// c, a give the order a, b, c.
		TreeSet<String> keys = new TreeSet<>(sourceByKey.keySet());
		keys.addAll(targetByKey.keySet());
		for (String key : keys) {
			// A key present on only one side gives an empty Optional for the other side.
			ConfigComparison.addListDifference(collection, Optional.ofNullable(sourceByKey.get(key)),
					Optional.ofNullable(targetByKey.get(key)), (s, t) -> {
						ConfigComparison<T> comparison = getComparison(s, t);
						// Each comparison is configured with this list's context as soon as it is
						// created.
						comparison.configure(context);
						return comparison;
					}, keyFunction);
		}
		return collection;
	}

	/** The first entry of a key wins. */
	private Map<String, T> byKey(List<T> list) {
		// Uses a TreeMap with natural ordering, so a null key from keyFunction makes putIfAbsent
		// throw NullPointerException.
		Map<String, T> map = new TreeMap<>();
		for (T item : list) {
			map.putIfAbsent(keyFunction.apply(item), item);
		}
		return map;
	}
}

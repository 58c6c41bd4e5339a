package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceObjectType;
import com.dorviza.webcenter.migration.compare.data.DifferencesObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A comparison whose object holds lists of sub-objects. Each list is compared into a collection of
 * its own, made with createListCollection; a collection that holds anything but equal entries
 * joins the differences of the object.
 */
public abstract class ConfigWithSubListsComparison<T> extends ConfigComparison<T> {

	private final List<DifferenceCollection> listCollections = new ArrayList<>();

	protected ConfigWithSubListsComparison(T source, T target) {
		super(source, target);
	}

	protected DifferenceCollection createListCollection(String languageKey, Collection<String> fields) {
		DifferenceCollection collection = new DifferenceCollection(DifferenceObjectType.List);
		collection.setKey(languageKey);
		if (fields != null) {
			collection.addFields(fields);
		}
		listCollections.add(collection);
		return collection;
	}

	protected DifferenceCollection createListCollection(String languageKey, String[] fields) {
		return createListCollection(languageKey, Arrays.asList(fields));
	}

	protected DifferenceCollection createListCollection(EntityType type, String languageKey, Collection<String> fields) {
		DifferenceCollection collection = createListCollection(languageKey, fields);
		collection.setEntityType(type);
		return collection;
	}

	/**
	 * For a section that holds one object of the given type; the returned builder sets how its
	 * results are collected.
	 */
	protected CollectionBuilder createCollection(EntityType type, String languageKey, Collection<String> fields) {
		DifferenceCollection collection = new DifferenceCollection(DifferenceObjectType.Single);
		collection.setKey(languageKey);
		collection.setEntityType(type);
		collection.addFields(fields);
		listCollections.add(collection);
		return new CollectionBuilder(collection);
	}

	protected static class CollectionBuilder {
		private final DifferenceCollection collection;

		CollectionBuilder(DifferenceCollection collection) {
			this.collection = collection;
		}

		public CollectionBuilder addLocalResults(boolean localResults) {
			collection.setLocalResults(localResults);
			return this;
		}

		public DifferenceCollection getCollection() {
			return collection;
		}
	}

	protected <U> void addDifference(DifferenceCollection collection, Optional<U> source, Optional<U> target,
			BiFunction<U, U, ConfigComparison<U>> comparisonConstructor, Function<U, String> nameFunction) {
		addListDifference(collection, source, target, (s, t) -> {
			ConfigComparison<U> comparison = comparisonConstructor.apply(s, t);
			comparison.configure(context);
			return comparison;
		}, nameFunction);
	}

	/**
	 * For a section that holds one object: its entry is named by the key of the collection.
	 */
	protected <U> void addDifference(DifferenceCollection collection, Optional<U> source, Optional<U> target,
			BiFunction<U, U, ConfigComparison<U>> comparisonConstructor) {
		addDifference(collection, source, target, comparisonConstructor, item -> collection.getKey());
	}

	@Override
	public Optional<List<DifferencesObject>> getDifferencesList() {
		Optional<List<DifferencesObject>> own = super.getDifferencesList();
		List<DifferencesObject> all = new ArrayList<>(own.orElseGet(ArrayList::new));
		for (DifferenceCollection collection : listCollections) {
			if (collection.hasNonEqualResults()) {
				all.add(collection);
			}
		}
		return all.isEmpty() ? Optional.empty() : Optional.of(all);
	}
}

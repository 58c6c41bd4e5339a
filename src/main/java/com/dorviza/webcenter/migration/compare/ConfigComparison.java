/*
 * Base for comparing one source and one target configuration value of the same type. While compare
 * runs, subclasses record entries through the addDifference and addTextDifference helpers, which
 * append to a list that is created only when the first entry is added. getDifferencesList runs
 * compare and returns that list, or an empty Optional when nothing was recorded; getDifferences
 * wraps the result in a DifferenceCollection. A ComparisonContext must be set through configure
 * before comparing for getGraph, outgoing and incoming to reach each side's graph; without it they
 * return empty results.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.ConfigurationComparator;
import com.dorviza.webcenter.enums.AttributeUnits;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceObjectType;
import com.dorviza.webcenter.migration.compare.data.DifferencesObject;
import com.dorviza.webcenter.migration.compare.data.ObjectDifference;
import com.dorviza.webcenter.migration.compare.data.PrimitiveDifference;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

public abstract class ConfigComparison<T> implements ConfigurationComparator<T>, ICompareDifferences {
	/**
	 * Limit applied by addTextDifference, so long text values are stored in shortened form.
	 */
	public static final int MAX_STRING_LENGTH = 80;
	
	protected final T source;
	protected final T target;
	/**
	 * Stays null until the first entry is added; getDifferencesList turns null into an empty
	 * Optional, which callers read as no differences.
	 */
	private List<DifferencesObject> differencesObject;
	/**
	 * Null until configure is called; isDebug and getGraph then answer false and empty instead of
	 * failing.
	 */
	protected ComparisonContext context;
	
	protected ConfigComparison(T source, T target) {
		this.source = source;
		this.target = target;
	}
	
	@Override
	public void configure(ComparisonContext context) {
		this.context = context;
	}
	
	protected boolean isDebug() {
		return this.context != null && context.isDebug();
	}
	
	/**
	 * Each call runs compare on the stored pair, so the entries come from whatever helpers the
	 * subclass calls during that run.
	 */
	public Optional<List<DifferencesObject>> getDifferencesList() {
		compare(this.source, this.target);
		return Optional.ofNullable(differencesObject);
	}
	
	/**
	 * Subclasses may override this to return a collection of another DifferenceObjectType; the
	 * default marks a single-object comparison.
	 */
	protected DifferenceCollection createDifferences() {
		return new DifferenceCollection(DifferenceObjectType.Single);
	};

	
	@Override
	public DifferenceCollection getDifferences() {
		DifferenceCollection coll = createDifferences();
		// With no recorded entries, the collection is returned without setDifferences being
		// called.
		getDifferencesList().ifPresent(coll::setDifferences);
		return coll;
	}
	
	protected void addDifference(String languageTag, int sourceVal, int targetVal) {
		addDifferenceImpl(languageTag, Integer.valueOf(sourceVal), Integer.valueOf(targetVal));
	}
	
	protected void addDifference(String languageTag, double sourceVal, double targetVal) {
		addDifferenceImpl(languageTag, Double.valueOf(sourceVal), Double.valueOf(targetVal));
	}

	protected void addDifference(String languageTag, long sourceVal, long targetVal) {
		addDifferenceImpl(languageTag, Long.valueOf(sourceVal), Long.valueOf(targetVal));
	}
	
	protected PrimitiveDifference<Boolean> addDifference(String languageTag, boolean sourceVal, boolean targetVal) {
		return addDifferenceImpl(languageTag, Boolean.valueOf(sourceVal), Boolean.valueOf(targetVal));
	}
	
	protected void addDifference(String languageTag, Timestamp sourceVal, Timestamp targetVal) {
		addDifferenceImpl(languageTag, sourceVal, targetVal);
	}


	/**
	 * The helpers record without any equality check, so the caller decides that the values differ.
	 * Here the function is applied to source and then target: a getter returning 3 and 5 records
	 * an entry holding 3 and 5.
	 */
	protected <Result> PrimitiveDifference<Result> addDifference(String languageTag, Function<T,Result> transform) {
		return addDifferenceImpl(languageTag, transform.apply(source), transform.apply(target));
	}

	protected <Result> PrimitiveDifference<Result> addDifference(String languageTag, Function<T, Result> transform, AttributeUnits localDataType, AttributeUnits remoteDataType) {
		return addDifferenceImpl(languageTag, transform.apply(source), transform.apply(target), localDataType, remoteDataType);
	}
	
	protected PrimitiveDifference<String> addDifference(String languageTag, String sourceVal, String targetVal) {
		return addDifferenceImpl(languageTag, sourceVal, targetVal);
	}
	
	protected void addTextDifference(String languageTag, Function<T, String> transform) {
		// The text is shortened to MAX_STRING_LENGTH after extraction, so the recorded values are
		// the shortened forms.
		addDifference(languageTag, transform.andThen(StringUtils.shorten(MAX_STRING_LENGTH,true)));
	}

	protected void addTextDifference(String languageTag, Function<T, String> transform,
			AttributeUnits localDataType, AttributeUnits remoteDataType) {
		addDifference(languageTag, transform.andThen(StringUtils.shorten(MAX_STRING_LENGTH,true)), localDataType, remoteDataType);
	}
	
	/** Both values are of the one data type given. */
	protected void addTextDifference(String languageTag, Function<T, String> transform, AttributeUnits dataType) {
		addTextDifference(languageTag, transform, dataType, dataType);
	}

	protected void addStringDifference(String languageTag, Collection<String> sourceVal, Collection<String> targetVal) {
		addDifferenceImpl(languageTag, sourceVal, targetVal);
	}
	protected void addAttributeValueDifference(String languageTag, Collection<String> sourceVal, Collection<String> targetVal, AttributeUnits localDataType, AttributeUnits remoteDataType) {
		addDifferenceImpl(languageTag, sourceVal, targetVal, localDataType, remoteDataType);
	}
	/** Both values are of the one data type given. */
	protected void addAttributeValueDifference(String languageTag, Collection<String> sourceVal, Collection<String> targetVal, AttributeUnits dataType) {
		addAttributeValueDifference(languageTag, sourceVal, targetVal, dataType, dataType);
	}

	/**
	 * Takes over the differences that another comparison finds.
	 */
	protected void addDifferences(ConfigComparison<?> other) {
		// Calling getDifferencesList runs the other comparison's compare. Its entries are appended
		// flat to this list, and when it found none, nothing changes and the list is not even
		// created.
		other.getDifferencesList().ifPresent(list -> {
			if (differencesObject == null) {
				differencesObject = new ArrayList<>();
			}
			differencesObject.addAll(list);
		});
	}

	private <U> PrimitiveDifference<U> addDifferenceImpl(String langKey, U sourceVal, U targetVal) {
		final PrimitiveDifference<U> p = new PrimitiveDifference<>(langKey, sourceVal, targetVal);
		if (differencesObject == null) {
			differencesObject = new ArrayList<>();
		}
		differencesObject.add(p);
		return p;
	}
	private <U> PrimitiveDifference<U> addDifferenceImpl(String langKey, U sourceVal, U targetVal, AttributeUnits localDataType, AttributeUnits remoteDataType) {
		final PrimitiveDifference<U> p = new PrimitiveDifference<>(langKey, sourceVal, targetVal, localDataType, remoteDataType);
		if (differencesObject == null) {
			differencesObject = new ArrayList<>();
		}
		differencesObject.add(p);
		return p;
	}
	/**
	 * Adds one keyed pair to coll. With both sides present, it runs the comparison built by
	 * comparisonConstructor and adds a named ObjectDifference holding its entries, or marks the
	 * name equal if that comparison found none. A target-only item is added as remote and a
	 * source-only item as local. At least one side must be present, because with both empty
	 * optSource.get() throws NoSuchElementException.
	 */
	public static <U> void addListDifference(DifferenceCollection coll, Optional<U> optSource, Optional<U> optTarget,
			BiFunction<U, U, ConfigComparison<U>> comparisonConstructor, 
			Function<U,String> nameFunction
	) {
		if (optSource.isPresent() && optTarget.isPresent()) {
			final ConfigComparison<U> cmp = comparisonConstructor.apply(optSource.get(),optTarget.get());
			Optional<List<DifferencesObject>> diff = cmp.getDifferencesList();
			if (diff.isPresent()) {
				final ObjectDifference innerCollection = new ObjectDifference(nameFunction.apply(optSource.get()));
				innerCollection.setDifferences(diff.get());
				coll.addDifference(innerCollection);
			} else {
				coll.addEqual(nameFunction.apply(optSource.get()));
			}
		}
		else if (optTarget.isPresent()) {
			 coll.addRemote(nameFunction.apply(optTarget.get()));
		}
		else {
			 coll.addLocal(nameFunction.apply(optSource.get()));
		}
	}
	/**
	 * Picks the graph by reference identity, not equals: only the exact source or target object
	 * stored here maps to the context's source or target graph, and any other object, or a missing
	 * context, gives empty.
	 */
	protected Optional<InMemoryModel> getGraph(T data) {
		if (this.context == null) {
			return Optional.empty();
		}
		if (data == source) {
			return Optional.ofNullable(this.context.getSource());
		} else if (data == target) {
			return Optional.ofNullable(this.context.getTarget());
		} else {
			return Optional.empty();
		}
	}

	protected <D extends BaseObject, S extends BaseObject> Stream<D> outgoing(T root, S source,
			EntityTypeHandler<D> handler) {
		// Without a graph for root the result is an empty stream rather than an error; incoming
		// below follows the same rule.
		return getGraph(root).map(g -> g.outgoing(source, handler)).orElseGet(Stream::empty);
	}

	protected <D extends BaseObject, S extends BaseObject> Stream<D> incoming(T root, S source, EntityTypeHandler<D> handler) {
		return getGraph(root).map(g -> g.incoming(source, handler)).orElseGet(Stream::empty);
	}
}

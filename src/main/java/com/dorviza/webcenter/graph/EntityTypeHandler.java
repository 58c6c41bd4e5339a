package com.dorviza.webcenter.graph;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.Events;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.indexer.IIndex;
import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.loader.IEntityLoader;
import com.dorviza.webcenter.graph.saver.IEntitySaver;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * What the graph knows about one entity type: its data class, how to read its id and key, how to
 * create an empty instance, and the loader, indexer, importer and saver classes the injectors
 * build for it. The visit and link methods look entities up through the indexer, loading and
 * indexing them on first sight.
 *
 * @param <T> the data class of the entity type
 */
public class EntityTypeHandler<T> {

	/**
	 * The event type of the global preference events, whose history rows are matched by their
	 * event rather than by an object ID.
	 */
	private static final int GLOBAL_PREFERENCES_EVENT_TYPE = 13;

	private final EntityType type;
	private final Class<T> dataClass;
	private final Supplier<? extends T> factory;
	private final Function<T, String> keyGetter;
	private Function<T, String> idGetter = data -> ((BaseObject) data).getObjectID();
	private Predicate<Object> instanceFilter = data -> true;
	private Class<? extends IEntityLoader<T>> loaderClass;
	private Class<? extends IIndex<T>> indexerClass;
	private Class<? extends IImport<T>> importClass;
	private Class<? extends IEntitySaver<T>> saverClass;
	private ResolverIndexListener.Resolver<T> resolver;
	private BiFunction<List<T>, List<T>, ? extends ICompareDifferences> comparator;

	EntityTypeHandler(EntityType type, Class<T> dataClass, Supplier<? extends T> factory, Function<T, String> keyGetter) {
		this.type = type;
		this.dataClass = dataClass;
		this.factory = factory;
		this.keyGetter = keyGetter;
	}

	EntityTypeHandler<T> loader(Class<? extends IEntityLoader<T>> loaderClass) {
		this.loaderClass = loaderClass;
		return this;
	}

	/**
	 * The indexer also serves as the importer when it implements IImport.
	 */
	@SuppressWarnings("unchecked")
	EntityTypeHandler<T> indexer(Class<? extends IIndex<T>> indexerClass) {
		this.indexerClass = indexerClass;
		if (IImport.class.isAssignableFrom(indexerClass)) {
			this.importClass = (Class<? extends IImport<T>>) (Class<?>) indexerClass;
		}
		return this;
	}

	EntityTypeHandler<T> saver(Class<? extends IEntitySaver<T>> saverClass) {
		this.saverClass = saverClass;
		return this;
	}

	EntityTypeHandler<T> resolver(ResolverIndexListener.Resolver<T> resolver) {
		this.resolver = resolver;
		return this;
	}

	EntityTypeHandler<T> id(Function<T, String> idGetter) {
		this.idGetter = idGetter;
		return this;
	}

	/**
	 * Narrows which instances of the data class belong to this type, e.g. roles and groups share
	 * one class.
	 */
	EntityTypeHandler<T> filter(Predicate<Object> instanceFilter) {
		this.instanceFilter = instanceFilter;
		return this;
	}

	EntityTypeHandler<T> comparator(BiFunction<List<T>, List<T>, ? extends ICompareDifferences> comparator) {
		this.comparator = comparator;
		return this;
	}

	/**
	 * The wc_Events event types under which the history of this type is written: global preferences
	 * under their own type, every other type that has events of its own ({@link Events}) as system
	 * events; a type without events has none.
	 */
	public List<Integer> getEventTypes() {
		if (type == EntityType.GLOBAL_PREFERENCES) {
			return List.of(GLOBAL_PREFERENCES_EVENT_TYPE);
		}
		return Arrays.stream(Events.values()).anyMatch(event -> event.getEntityType().orElse(null) == type)
				? List.of(WcEvent.EventTypes.System)
				: List.of();
	}

	public EntityType type() {
		return type;
	}

	public Class<T> getDataClass() {
		return dataClass;
	}

	/**
	 * The class a serialized object of this type is read back as.
	 */
	public Class<?> getResolvedObjectClass() {
		return dataClass;
	}

	public Class<? extends IEntityLoader<T>> getLoaderClass() {
		return loaderClass;
	}

	public Class<? extends IIndex<T>> getIndexerClass() {
		return indexerClass;
	}

	public Class<? extends IImport<T>> getImportClass() {
		return importClass;
	}

	public Class<? extends IEntitySaver<T>> getSaverClass() {
		return saverClass;
	}

	/**
	 * Types whose data class cannot be created on its own, such as the abstract accessor, have no
	 * factory.
	 */
	public T newInstance() {
		if (factory == null) {
			throw new UnsupportedOperationException(String.format("No new instances of the entity type %s", type));
		}
		return factory.get();
	}

	public boolean isInstance(Object data) {
		return dataClass.isInstance(data) && instanceFilter.test(data);
	}

	public Optional<T> cast(Object data) {
		return isInstance(data) ? Optional.of(dataClass.cast(data)) : Optional.empty();
	}

	public T safeCast(Object data) {
		return cast(data).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				String.format("The object %s is not of the entity type %s", data, type)));
	}

	public String id(T data) {
		return idGetter.apply(data);
	}

	public String key(T data) {
		return keyGetter == null ? null : keyGetter.apply(data);
	}

	public EntityReference reference(T data) {
		return new EntityReference(key(data), type, id(data));
	}

	public boolean hasComparator() {
		return comparator != null;
	}

	@SuppressWarnings("unchecked")
	public ICompareDifferences getObjectComparison(List<?> local, List<?> remote) {
		return comparator.apply((List<T>) local, (List<T>) remote);
	}

	public ICompareDifferences getComparison(List<T> local, List<T> remote) {
		return comparator.apply(local, remote);
	}

	/**
	 * Runs the resolver of this type on visited data; types without one are left as loaded.
	 */
	public void resolve(ResolverIndexListener listener, Object data, DependencyIndexer indexer) {
		if (resolver != null) {
			cast(data).ifPresent(obj -> resolver.resolve(listener, obj));
		}
	}

	/**
	 * Adds the object and its dependencies to the graph. A type without an indexer class has no
	 * dependencies: its node is added and visited only.
	 */
	public EntityReference index(T data, DependencyIndexer indexer) {
		if (indexerClass != null) {
			return indexer.index(data, indexerClass);
		}
		EntityReference ref = indexer.getGraph().addNode(reference(data));
		if (indexer.visitData(data, ref) && indexer.getOptions().shouldHandleDependencies(ref)) {
			indexer.postDependencyHandling(data, ref);
		}
		return ref;
	}

	@SuppressWarnings("unchecked")
	public EntityReference indexObject(Object data, DependencyIndexer indexer) {
		return index((T) data, indexer);
	}

	/**
	 * Finds the entity with the given id: first among visited nodes, then in the preloaded data,
	 * else through the loader. Nothing is loaded once the type is over its limit.
	 */
	@SuppressWarnings("unchecked")
	public Optional<EntityReference> tryVisitId(String id, DependencyIndexer indexer) {
		if (!StringUtils.checkForValue(id)) {
			return Optional.empty();
		}
		Optional<EntityReference> visited = indexer.getVisitedId(id, type);
		if (visited.isPresent()) {
			return visited;
		}
		Optional<T> preloaded = indexer.getPreloadedData().flatMap(cache -> cache.get(type, id)).flatMap(this::cast);
		if (preloaded.isPresent()) {
			return Optional.of(index(preloaded.get(), indexer));
		}
		if (loaderClass == null || !indexer.acceptLoad(type)) {
			return Optional.empty();
		}
		return indexer.loadId(loaderClass, id).map(data -> index(data, indexer));
	}

	public Optional<EntityReference> tryVisitKey(String key, DependencyIndexer indexer) {
		if (!StringUtils.checkForValue(key)) {
			return Optional.empty();
		}
		Optional<EntityReference> visited = indexer.getVisitedKey(key, type);
		if (visited.isPresent()) {
			return visited;
		}
		if (loaderClass == null || !indexer.acceptLoad(type)) {
			return Optional.empty();
		}
		return indexer.loadKey(loaderClass, key).map(data -> index(data, indexer));
	}

	/**
	 * Looks the reference up by its id when it has one in id format, otherwise by its key.
	 */
	public Optional<EntityReference> tryVisit(EntityReference reference, DependencyIndexer indexer) {
		if (IdGenerator.isIDFormat(reference.getId())) {
			return tryVisitId(reference.getId(), indexer);
		}
		return tryVisitKey(reference.getKey(), indexer);
	}

	/**
	 * Loads the data of the reference and hands it to the indexer as preloaded data, without
	 * indexing it.
	 */
	public Optional<T> preload(EntityReference reference, DependencyIndexer indexer) {
		Optional<T> data = IdGenerator.isIDFormat(reference.getId())
				? indexer.loadId(loaderClass, reference.getId())
				: indexer.loadKey(loaderClass, reference.getKey());
		data.ifPresent(obj -> indexer.preloadData(reference, obj));
		return data;
	}

	/**
	 * Hands the object to the indexer as preloaded data under its own reference.
	 */
	public void preloadData(T data, DependencyIndexer indexer) {
		indexer.preloadData(reference(data), data);
	}

	public Optional<EntityReference> linkTargetByID(EntityReference source, String id, DependencyIndexer indexer) {
		return linkTargetByID(source, id, null, indexer);
	}

	/**
	 * Adds an edge from the source to the entity with the given id. An empty id links nothing; an
	 * id that is not found is reported to the indexer.
	 */
	public Optional<EntityReference> linkTargetByID(EntityReference source, String id, EdgeType edgeType, DependencyIndexer indexer) {
		if (!StringUtils.checkForValue(id)) {
			return Optional.empty();
		}
		Optional<EntityReference> target = tryVisitId(id, indexer);
		if (target.isPresent()) {
			indexer.getGraph().addEdge(source, target.get(), edgeType);
		} else {
			indexer.failedIdLookup(id, type, source, FailedLookup.Level.SEVERE);
		}
		return target;
	}

	public Optional<EntityReference> linkTargetByKey(EntityReference source, String key, DependencyIndexer indexer) {
		if (!StringUtils.checkForValue(key)) {
			return Optional.empty();
		}
		Optional<EntityReference> target = tryVisitKey(key, indexer);
		if (target.isPresent()) {
			indexer.getGraph().addEdge(source, target.get());
		} else {
			indexer.failedKeyLookup(key, type, source, FailedLookup.Level.SEVERE);
		}
		return target;
	}

	/**
	 * Indexes the given object and adds an edge from the source to it.
	 */
	public EntityReference linkTarget(EntityReference source, T data, DependencyIndexer indexer) {
		EntityReference target = index(data, indexer);
		indexer.getGraph().addEdge(source, target);
		return target;
	}

	/**
	 * Adds an edge from the entity with the given id to the target.
	 */
	public Optional<EntityReference> linkSourceByID(String id, EntityReference target, DependencyIndexer indexer) {
		if (!StringUtils.checkForValue(id)) {
			return Optional.empty();
		}
		Optional<EntityReference> source = tryVisitId(id, indexer);
		if (source.isPresent()) {
			indexer.getGraph().addEdge(source.get(), target);
		} else {
			indexer.failedIdLookup(id, type, target, FailedLookup.Level.SEVERE);
		}
		return source;
	}

	/**
	 * Links by id; when the id is missing or unknown the key is tried, and the id found for it is
	 * written back through the setter.
	 */
	public Optional<EntityReference> linkTargetByIDOrTryFindByKey(EntityReference source, String id, String key, Consumer<String> idSetter,
			DependencyIndexer indexer) {
		Optional<EntityReference> target = tryVisitId(id, indexer);
		if (!target.isPresent()) {
			target = tryVisitKey(key, indexer);
			target.ifPresent(found -> idSetter.accept(found.getId()));
		}
		if (target.isPresent()) {
			indexer.getGraph().addEdge(source, target.get());
		} else if (StringUtils.checkForValue(id)) {
			indexer.failedIdLookup(id, key, type, source, FailedLookup.Level.SEVERE);
		}
		return target;
	}

	@Override
	public String toString() {
		return type.toString();
	}
}

package com.dorviza.webcenter.graph.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.indexer.FailedLookup.Level;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Optional;

/**
 * Static helpers that build lookup-failure exceptions and add edges to the entity graph. Edges are
 * added by resolving a reference by id or key through entity type handlers.
 */
public class IndexUtils
{

	private IndexUtils()
	{
		
	}
	
	/**
	 * The exception factories only build the exception, all with the invalid-parameter tag; the
	 * caller has to throw it.
	 */
	public static WebCenterRemoteException noSuchEntityException(EntityReference reference)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity %s was not found", reference));
	}

	public static WebCenterRemoteException noSuchEntityException(EntityReference target, EntityReference source)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity %s referenced by %s was not found", target, source));
	}

	/**
	 * The key is checked before the data, so a reference without a valid key fails on that even
	 * when data is present. Otherwise returns the unwrapped value or throws.
	 */
	public static <T extends BaseObject> T validateImportData(EntityReference ref, Optional<T> sourceData)
	{
		validateEntityKey(ref);
		
		if (!sourceData.isPresent())
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Cannot resolve input %s, %s is not part of the input", ref.getType(), ref.getKey()));
		}
		
		return sourceData.get();
	}

	public static void validateEntityKey(EntityReference reference)
	{
		if (!StringUtils.checkForValue(reference.getKey()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and id %s has no valid key", reference.getType(), reference.getId()));
		}
	}

	public static WebCenterRemoteException noSuchEntityIdException(String identifier, EntityType type)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and id %s was not found", type, identifier));
	}

	public static WebCenterRemoteException noSuchEntityKeyException(String identifier, EntityType type)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and key %s was not found", type, identifier));
	}

	public static WebCenterRemoteException noSuchEntityKeyException(String key, EntityType type, EntityReference source)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and key %s referenced by %s was not found", type, key, source));
	}

	public static WebCenterRemoteException noSuchEntityIdException(String id, EntityType type, EntityReference source)
	{
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The entity with type %s and id %s referenced by %s was not found", type, id, source));
	}

	public static WebCenterRemoteException tooManyRecords(EntityType type, int count)
	{
		// count is printed as the maximum allowed, not as the number of entities found.
		return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("The number of entities of type type %s exceeds the maximum allowed count (%d)", type, count));
	}

	public static Optional<EntityReference> findReferenceByID(String id, EntityGraph graph, EntityType... types)
	{
		// Types are tried in the given order and the first hit wins; with no types the result is
		// empty.
		for (EntityType type : types)
		{
			Optional<EntityReference> target = graph.idCache.getReferenceByID(id, type);
			if (target.isPresent())
			{
				return target;
			}
		}
		return Optional.empty();
	}

	public static void linkTarget(EntityReference source, EntityReference target, DependencyIndexer indexer)
	{
		// The cast makes the null the varargs array itself; the lookup loops treat a null array as
		// no extra handlers.
		linkTarget(source, target, indexer, Level.SEVERE, (EntityTypeHandler<?>[]) null);
	}

	public static void linkTarget(EntityReference source, EntityReference target, DependencyIndexer indexer, EntityTypeHandler<?>... additionalHandlers)
	{
		// Misses are reported at SEVERE here and at WARNING by tryLinkTarget; what each level
		// leads to is up to the indexer.
		linkTarget(source, target, indexer, Level.SEVERE, additionalHandlers);
	}

	public static void tryLinkTarget(EntityReference source, EntityReference target, DependencyIndexer indexer)
	{
		linkTarget(source, target, indexer, Level.WARNING, (EntityTypeHandler<?>[]) null);
	}

	public static void tryLinkTarget(EntityReference source, EntityReference target, DependencyIndexer indexer, EntityTypeHandler<?>... additionalHandlers)
	{
		linkTarget(source, target, indexer, Level.WARNING, additionalHandlers);
	}

	/**
	 * An id, when present, is the only lookup: if it misses, the miss is reported and the key is
	 * never tried. Each call reports at most one miss, under the type of the target's own handler.
	 */
	private static void linkTarget(EntityReference source, EntityReference target, DependencyIndexer indexer, Level level, EntityTypeHandler<?>... additionalHandlers)
	{
		// The target's declared type picks the primary handler; additional handlers are only
		// fallbacks.
		EntityTypeHandler<?> handler = EntityTypes.getHandler(target.getType());
		
		// Look up by id if one is given, otherwise by key
		if (StringUtils.checkForValue(target.getId()))
		{
			if(tryLinkTargetByID(source, target.getId(), handler, indexer, additionalHandlers))
			{
				// OK found
				return;
			}
			else
			{
				// Not found
				indexer.failedIdLookup(target.getId(), target.getKey(), handler.type(), source, level);
			}
		}
		else 
		{
			if(tryLinkTargetByKey(source, target.getKey(), handler, indexer, additionalHandlers))
			{
				// OK found
				return;
			}
			else
			{
				// Not found
				indexer.failedKeyLookup(target.getKey(), target.getId(), handler.type(), source, level);
			}
		}
	}

	/**
	 * Works like {@link #tryLinkTargetByKey(EntityReference, String, EntityTypeHandler, DependencyIndexer)}, but the requested handler
	 * is tried first. If no matching entity is found with it, then the additional handlers are tried.<br>
	 * <br>
	 * This method is useful when it is unknown what type of entity may be referenced.
	 * 
	 * @param additionalHandlers further handlers which can be included in addition to the first requested handler
	 */
	private static boolean tryLinkTargetByKey(EntityReference source, String key, EntityTypeHandler<?> handler, DependencyIndexer indexer, EntityTypeHandler<?>... additionalHandlers)
	{
		if (tryLinkTargetByKey(source, key, handler, indexer))
			return true;
		if (additionalHandlers != null)
		{
			for (EntityTypeHandler<?> addedHandler : additionalHandlers)
			{
				// The primary handler was already tried; the same handler instance in the extra
				// list is skipped so its lookup is not repeated.
				if (addedHandler != handler)
				{
					if (tryLinkTargetByKey(source, key, addedHandler, indexer))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries to link to a target entity referenced by its key, using the given handler to look up the entity.
	 * 
	 * @param source the source of the edge
	 * @param key the key of the target entity
	 * @param handler the handler to use to look up the entity using its key
	 * @return true if the target entity could be found, false otherwise
	 */
	private static boolean tryLinkTargetByKey(EntityReference source, String key, EntityTypeHandler<?> handler, DependencyIndexer indexer)
	{
		Optional<EntityReference> target = handler.tryVisitKey(key, indexer);
		if (target.isPresent())
		{
			indexer.getGraph().addEdge(source, target.get());
			return true;
		}
		return false;
	}

	/**
	 * Works like {@link #tryLinkTargetByID(EntityReference, String, EntityTypeHandler, EdgeType, DependencyIndexer)}, but the requested
	 * handler is tried first. If no matching entity is found with it, then the additional handlers are tried.<br>
	 * <br>
	 * This method is useful when it is unknown what type of entity may be referenced.
	 */
	private static boolean tryLinkTargetByID(EntityReference source, String id, EntityTypeHandler<?> handler, DependencyIndexer indexer, EntityTypeHandler<?>... additionalHandlers)
	{
		// The null selects the EdgeType overload, so the edge is added with no explicit edge type.
		if (tryLinkTargetByID(source, id, handler, null, indexer))
			return true;
		
		if (additionalHandlers != null)
		{
			for (EntityTypeHandler<?> addedHandler : additionalHandlers)
			{
				if (addedHandler != handler)
				{
					// Resolves to the varargs overload above with no extra handlers, which again
					// passes the null edge type.
					if (tryLinkTargetByID(source, id, addedHandler, indexer))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tries to link to a target entity referenced by its id, using the given handler to look up the entity.
	 * 
	 * @return true if the target entity could be found, false otherwise
	 */
	private static boolean tryLinkTargetByID(EntityReference source, String id, EntityTypeHandler<?> handler, EdgeType linkType, DependencyIndexer indexer)
	{
		Optional<EntityReference> target = handler.tryVisitId(id, indexer);
		if (target.isPresent())
		{
			indexer.getGraph().addEdge(source, target.get(), linkType);
			return true;
		}
		return false;
	}

	/**
	 * @return the target the edge leads to, empty when no handler resolves the id
	 */
	public static Optional<EntityReference> linkTargetByID(EntityReference source, String id, DependencyIndexer indexer, EdgeType linkType, EntityTypeHandler<?>... handlers)
	{
		// Handlers are tried in order and the first one that resolves the id adds the edge.
		for (EntityTypeHandler<?> handler : handlers)
		{
			Optional<EntityReference> target = handler.tryVisitId(id, indexer);
			if (target.isPresent())
			{
				indexer.getGraph().addEdge(source, target.get(), linkType);
				return target;
			}
		}
		// The miss is reported under the first handler's type. An empty handlers array throws
		// ArrayIndexOutOfBoundsException here without any lookup.
		indexer.failedIdLookup(id, handlers[0].type(), source, Level.SEVERE);
		return Optional.empty();
	}

	/**
	 * The direction is reversed: the entity found by id becomes the edge source and the given
	 * reference the target. A miss is reported with that target as the referencing entity.
	 */
	public static void linkSourceByID(String id, EdgeType linkType, EntityReference target, DependencyIndexer indexer, EntityTypeHandler<?>... handlers)
	{
		for (EntityTypeHandler<?> handler : handlers)
		{
			if (tryLinkSourceByID(id, target, handler, linkType, indexer))
				return;
		}
		indexer.failedIdLookup(id, handlers[0].type(), target, Level.SEVERE);
	}
	
	private static boolean tryLinkSourceByID(String id, EntityReference target, EntityTypeHandler<?> handler, EdgeType linkType, DependencyIndexer indexer)
	{
		Optional<EntityReference> source = handler.tryVisitId(id, indexer);
		if (source.isPresent())
		{
			indexer.getGraph().addEdge(source.get(), target, linkType);
			return true;
		}
		return false;
	}
	
	public static Optional<EntityReference> linkTargetByID(EntityReference source, String id, DependencyIndexer indexer, EntityTypeHandler<?>... handlers)
	{
		// No edge type is passed.
		return linkTargetByID(source, id, indexer, null, handlers);
	}

	/**
	 * The entity that the source belongs to (its project, folder, document or version) must
	 * already be in the graph under one of the types; a miss is reported at SEVERE under the
	 * first type. An id not in ID format means there is no such owner.
	 */
	public static void requireIndexedId(EntityReference source, String id, DependencyIndexer indexer, EntityType... types)
	{
		if (IdGenerator.isIDFormat(id) && !findReferenceByID(id, indexer.getGraph(), types).isPresent())
		{
			indexer.failedIdLookup(id, types[0], source, Level.SEVERE);
		}
	}
	
	/**
	 * Same lookup as linkTargetByID without an edge type, but a miss is reported at WARNING. An
	 * empty handlers array throws.
	 */
	public static void tryLinkTargetByID(EntityReference source, String id, DependencyIndexer indexer, EntityTypeHandler<?>... handlers)
	{
		for (EntityTypeHandler<?> handler : handlers)
		{
			if (tryLinkTargetByID(source, id, handler, indexer))
				return;
		}
		indexer.failedIdLookup(id, handlers[0].type(), source, Level.WARNING);
	}

}

package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Utility class to resolve IDs to human readable keys
 */
public class ResolverUtility {

	/** Hide constructor */
	private ResolverUtility(){}

	/**
	 * Resolves the ID of an object into its key. A document version ID resolves to the key of its document.
	 * If no key is found, the failed lookup is reported to the indexer.
	 * @param id The ID of the entity to search for
	 * @param indexer The indexer instance that holds the indexed entities to search through
	 * @param type The type of the entity to search for
	 * @return An optional key if found
	 */
	public static Optional<String> resolveID(String id, DependencyIndexer indexer, EntityType type) {
		// A value not in ID format yields empty and is not reported as a failed lookup.
		if (!IdGenerator.isIDFormat(id)) {
			return Optional.empty();
		}
		// A document version has no key of its own; it takes the key of the document it links to.
		if (type == EntityType.DOCUMENT_VERSION) {
			return resolvedDocumentVersion(id, indexer);
		}
		// Only the ID cache for this exact type is consulted.
		Optional<String> key = indexer.getGraph().idCache.getReferenceByID(id, type).map(EntityReference::getKey);
		if (!key.isPresent()) {
			indexer.failedIdLookup(id, type, null, FailedLookup.Level.SEVERE);
		}
		return key;
	}

	private static Optional<String> resolvedDocumentVersion(String id, DependencyIndexer indexer) {
		// Uses the first outgoing DOCUMENT link. If the document key is missing, both the DOCUMENT
		// and the DOCUMENT_VERSION lookups are reported.
		Optional<String> key = indexer.getGraph().getNode(EntityType.DOCUMENT_VERSION, id).flatMap(version -> indexer.getGraph().outgoing(version).filter(l -> l.getType() == EntityType.DOCUMENT).findFirst()
				.flatMap(doc -> resolveID(doc.getId(), indexer, EntityType.DOCUMENT)));

		if (!key.isPresent()) {
			indexer.failedIdLookup(id, EntityType.DOCUMENT_VERSION, null, FailedLookup.Level.SEVERE);
		}
		return key;
	}

	/**
	 * Looks up the key of an entity by its ID among the given types.
	 * @param id The ID of the entity to search for
	 * @param indexer The indexer instance that holds the indexed entities to search through
	 * @param types The type (or types) of the entity to search for
	 * @return An optional key if found
	 */
	private static Optional<String> resolveID(String id, DependencyIndexer indexer, EntityType... types) {
		// This lookup neither checks the ID format nor reports failures. A reference with a null
		// key counts as not found.
		return IndexUtils.findReferenceByID(id, indexer.getGraph(), types).filter(r -> r.getKey() != null).map(EntityReference::getKey);
	}

	/**
	 * Resolves the ID supplied by the getter into a key and passes the key to the setter.
	 * If no key is found, the failed lookup is reported to the indexer.
	 * @param getter The supplier of the entity ID value
	 * @param type The type of the entity to search for
	 * @param indexer The indexer instance that holds the indexed entities to search through
	 * @param setter The consumer/setter of the resolved key for the entity
	 * @return An optional key if found
	 */
	public static Optional<String> resolveID(Supplier<String> getter, EntityType type, DependencyIndexer indexer, Consumer<String> setter) {
		// Same as the varargs form with a single type.
		return resolveID(getter, indexer, setter, type);
	}

	/**
	 * Resolves the ID supplied by the getter into a key and passes the key to the setter. Throws if the getter
	 * does not return the new key afterwards. If no key is found, the failed lookup is reported to the indexer.
	 * @param getter The supplier of the entity ID value
	 * @param indexer The indexer instance that holds the indexed entities to search through
	 * @param setter The consumer/setter of the resolved key for the entity
	 * @param types The type (or types) of the entity to search for
	 * @return An optional key if found
	 */
	public static Optional<String> resolveID(Supplier<String> getter, DependencyIndexer indexer, Consumer<String> setter, EntityType... types) {
		// The getter is called twice, before and after the setter. The setter must make it return
		// the new key, or WebCenterRemoteException is thrown.
		String id = getter.get();
		if (!IdGenerator.isIDFormat(id)) {
			return Optional.empty();
		}
		Optional<String> key = resolveID(id, indexer, types);
		if (key.isPresent()) {
			String newKey = key.get();
			setter.accept(newKey);
			if (!Objects.equals(newKey, getter.get())) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("Failed to configure the key %s for the entity with type %s and id %s", newKey, types[0], id));
			}
		} else {
			// On failure the setter is not called, so the old value stays. Only types[0] is
			// reported, so callers pass at least one type.
			indexer.failedIdLookup(id, types[0], null, FailedLookup.Level.SEVERE);
		}
		return key;
	}

	/**
	 * Resolves the ID supplied by the getter into a key among the given types and passes the key with
	 * the type it was found under to the setter, which may store it in a form of its own. If no key
	 * is found, the failed lookup is reported to the indexer.
	 */
	public static Optional<String> resolveID(Supplier<String> getter, DependencyIndexer indexer, BiConsumer<String, EntityType> setter, EntityType... types) {
		String id = getter.get();
		if (!IdGenerator.isIDFormat(id)) {
			return Optional.empty();
		}
		Optional<EntityReference> reference = IndexUtils.findReferenceByID(id, indexer.getGraph(), types).filter(r -> r.getKey() != null);
		reference.ifPresentOrElse(r -> setter.accept(r.getKey(), r.getType()),
				() -> indexer.failedIdLookup(id, types[0], null, FailedLookup.Level.SEVERE));
		return reference.map(EntityReference::getKey);
	}
}

package com.dorviza.webcenter.search.model.visitors;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Gathers the references to other entities found in a search model or dashboard, each once, and
 * for a reference that lives inside another entity (a document version in a project) that
 * context.
 */
public class EntityCollector {

	private final Set<EntityReference> values = new LinkedHashSet<>();
	private final Map<EntityReference, EntityReference> contexts = new HashMap<>();

	/**
	 * Adds a reference by a value that is an entity id, or else its key (such as a name). An
	 * empty value adds nothing.
	 */
	public Optional<EntityReference> addReference(EntityType type, String value) {
		if (!StringUtils.checkForValue(value)) {
			return Optional.empty();
		}
		return addReference(IdGenerator.isIDFormat(value) ? new EntityReference(null, type, value) : new EntityReference(value, type, null));
	}

	public Optional<EntityReference> addReference(EntityReference reference) {
		values.add(reference);
		return Optional.of(reference);
	}

	public Collection<EntityReference> getValues() {
		return values;
	}

	/**
	 * Records the entity the reference lives in; nothing happens when either is missing.
	 */
	public void setContext(EntityReference reference, EntityReference context) {
		if (reference != null && context != null) {
			contexts.put(reference, context);
		}
	}

	public Optional<EntityReference> getContext(EntityReference reference) {
		return Optional.ofNullable(contexts.get(reference));
	}

	public void addAll(EntityCollector other) {
		values.addAll(other.values);
		contexts.putAll(other.contexts);
	}
}

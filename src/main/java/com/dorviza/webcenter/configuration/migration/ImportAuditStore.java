package com.dorviza.webcenter.configuration.migration;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * What an import did to each object, kept for one import (one injector) so the audit trail
 * handlers can report it afterwards: the savers and importers add an event under the reference of
 * the object, the handlers read the events of a type back.
 */
@Singleton
public class ImportAuditStore {

	private final Map<EntityReference, List<Object>> events = new HashMap<>();

	public void addEvent(EntityReference reference, Object event) {
		events.computeIfAbsent(reference, r -> new ArrayList<>()).add(event);
	}

	/** The events of the given type stored for the reference, in the order they were added. */
	public <T> Stream<T> getEvents(EntityReference reference, Class<T> type) {
		return events.getOrDefault(reference, List.of()).stream().filter(type::isInstance).map(type::cast);
	}

	/** The events of the given type stored for the object, found by its reference. */
	public <T> Stream<T> getEvents(Object data, Class<T> type) {
		return getEvents(EntityTypes.getHandler(data).reference(data), type);
	}

	/** The first event of the given type stored for the reference. */
	public <T> Optional<T> getEvent(EntityReference reference, Class<T> type) {
		return getEvents(reference, type).findFirst();
	}
}

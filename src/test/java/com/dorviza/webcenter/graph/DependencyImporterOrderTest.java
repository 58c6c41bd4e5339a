/*
 * Each test registers source objects in the sources map and matching nodes in an EntityGraph, adds
 * edges between them, then runs a DependencyImporter over in-memory indexer and importer modules.
 * Only insert and placeholder-insert events are recorded, each as the event followed by the source
 * node's key, so each assertion checks the order of the inserts alone. The three fields start
 * empty for every test, because JUnit Jupiter creates a new instance per test method by default.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.module.InMemoryImporterModule;
import com.dorviza.webcenter.graph.module.InMemoryIndexerModule;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A dry-run import into an empty in-memory system: a node's dependencies are imported before the
 * node itself, whatever order the types come in, and a cycle is broken by a placeholder.
 */
class DependencyImporterOrderTest {

	/**
	 * Holds the nodes and edges that decide the import order.
	 */
	private final EntityGraph graph = new EntityGraph();
	/**
	 * Holds the objects to import, grouped by entity type.
	 */
	private final Map<EntityType, List<Object>> sources = new EnumMap<>(EntityType.class);
	private final List<String> events = new ArrayList<>();

	/**
	 * Adds a category both to the sources and to the graph, with its name as the key and its
	 * object id as the id. It returns the node the graph gives back, which the tests pass to
	 * addEdge.
	 */
	private EntityReference category(String id, String name) {
		Category category = new Category();
		category.setObjectID(id);
		category.setName(name);
		sources.computeIfAbsent(EntityType.CATEGORY, t -> new ArrayList<>()).add(category);
		return graph.addNode(new EntityReference(name, EntityType.CATEGORY, id));
	}

	private EntityReference attribute(String id, String name) {
		Attribute attribute = new Attribute();
		attribute.setObjectID(id);
		attribute.setName(name);
		sources.computeIfAbsent(EntityType.ATTRIBUTE, t -> new ArrayList<>()).add(attribute);
		return graph.addNode(new EntityReference(name, EntityType.ATTRIBUTE, id));
	}

	private void importAll() {
		DependencyImporter importer = new DependencyImporter(graph, sources,
				new InMemoryIndexerModule(new InMemoryModel(), new Operator("00001_0000000001")), new InMemoryImporterModule());
		// Update and other events are dropped here, so they cannot disturb the expected list.
		importer.setImportListener((event, source, target, message) -> {
			if (event == ImportEvent.INSERT || event == ImportEvent.INSERT_PLACEHOLDER) events.add(event + " " + source.getKey());
		});
		importer.importAll();
	}

	@Test
	void dependenciesAreImportedFirst() {
		// Categories come before attributes in type order; the edge makes the attribute go first.
		EntityReference category = category("00001_0000000101", "Layout");
		EntityReference attribute = attribute("00001_0000000201", "Size");
		// The edge goes from the dependent category to the attribute it needs; the expected events
		// show Size inserted before Layout.
		graph.addEdge(category, attribute);

		importAll();

		assertEquals(List.of(ImportEvent.INSERT + " Size", ImportEvent.INSERT + " Layout"), events);
	}

	@Test
	void cycleIsBrokenByPlaceholder() {
		EntityReference first = category("00001_0000000101", "First");
		EntityReference second = category("00001_0000000102", "Second");
		// With edges in both directions neither node can go first, so the importer is expected to
		// insert a placeholder for First, import Second, and then import First over its
		// placeholder.
		graph.addEdge(first, second);
		graph.addEdge(second, first);

		importAll();

		// The placeholder of First is saved over when First itself is imported, after Second.
		assertEquals(List.of(ImportEvent.INSERT_PLACEHOLDER + " First", ImportEvent.INSERT + " Second", ImportEvent.INSERT + " First"), events);
	}

	@Test
	void characteristicIsImported() {
		Characteristic characteristic = new Characteristic();
		characteristic.setObjectID("00001_0000000301");
		characteristic.setName("Brand");
		sources.computeIfAbsent(EntityType.CHARACTERISTIC, t -> new ArrayList<>()).add(characteristic);
		// The key "Brand" matches the name the listener reports below.
		graph.addNode(new EntityReference("Brand", EntityType.CHARACTERISTIC, "00001_0000000301"));

		importAll();

		assertEquals(List.of(ImportEvent.INSERT + " Brand"), events);
	}
}

/*
 * Writes a two-node graph with one edge to a byte array through ObjectOutputStream and reads it
 * back. It then checks that the copy still supports lookup by type and id, lookup by type and key,
 * and the edge test, and that its idCache still holds the key entry.
 */
package com.dorviza.webcenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A graph goes to and from the remote graph calls by Java serialization: it arrives with its
 * nodes, its edges and its lookup by id and by key.
 */
class EntityGraphSerializationTest {

	@Test
	void graphArrivesWithItsLookups() throws Exception {
		EntityGraph graph = new EntityGraph();
		EntityReference list = graph.addNode(new EntityReference("Colours", EntityType.LIST, "00001_0000000301"));
		EntityReference attribute = graph.addNode(new EntityReference("Colour", EntityType.ATTRIBUTE, "00001_0000000201"));
		graph.addEdge(list, attribute);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(graph);
		}
		EntityGraph received;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			received = (EntityGraph) in.readObject();
		}

		assertEquals("Colour", received.getNode(EntityType.ATTRIBUTE, "00001_0000000201").orElseThrow().getKey());
		EntityReference receivedList = received.getNodeByKey(EntityType.LIST, "Colours").orElseThrow();
		// Both nodes are fetched from the received graph rather than reused from the original, so
		// the check shows the edge links the deserialized nodes.
		assertTrue(received.hasEdge(receivedList, received.getNodeByKey(EntityType.ATTRIBUTE, "Colour").orElseThrow()));
		// The idCache is read directly, since the test shares its package, to show that the
		// key-to-id entry survives deserialization.
		assertEquals("00001_0000000301", received.idCache.getReferenceByKey("Colours", EntityType.LIST).orElseThrow().getId());
	}
}

package com.dorviza.webcenter.migration.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.utils.ComparisonUtils;

/**
 * The project documents of an uploaded graph that the system side of a comparison indexes: the
 * versions its projects hold as project documents, by project; other links to a version do not
 * count.
 */
class ComparisonUtilsTest {

	@Test
	void projectDocumentsAreCollectedByProject() {
		EntityGraph graph = new EntityGraph();
		EntityReference project = graph.addNode(new EntityReference("Box", EntityType.PROJECT, "00001_0000000401"));
		EntityReference other = graph.addNode(new EntityReference("Lid", EntityType.PROJECT, "00001_0000000402"));
		EntityReference first = graph.addNode(new EntityReference("v1", EntityType.DOCUMENT_VERSION, "00001_0000000501"));
		EntityReference second = graph.addNode(new EntityReference("v2", EntityType.DOCUMENT_VERSION, "00001_0000000502"));
		graph.addEdge(project, first, EdgeType.PROJECT_DOC);
		graph.addEdge(project, second, EdgeType.PROJECT_DOC);
		graph.addEdge(other, first, EdgeType.DOC_REF);

		Map<String, Set<String>> docs = ComparisonUtils.collectProjectDocsToIndexInSystem(graph);

		assertEquals(Map.of("00001_0000000401", Set.of("00001_0000000501", "00001_0000000502")), docs);
	}
}

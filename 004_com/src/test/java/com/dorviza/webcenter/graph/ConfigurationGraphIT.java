package com.dorviza.webcenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dorviza.webcenter.graph.module.InMemoryIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DependencyIndexerTM;

/**
 * Against the started deployment: a configuration graph (two attributes, as an uploaded export
 * holds them) is sent by an administrator's request to the indexer bean, resolved there (as the
 * compare call does with the uploaded graph) and comes back with its nodes.
 */
class ConfigurationGraphIT {

	private static ResolvedEntityGraph uploadedGraph() {
		DependencyIndexer indexer = new DependencyIndexer(
				new InMemoryIndexerModule(new InMemoryModel(), new Operator("00001_0000000001")), new Options());
		Map<EntityType, List<Object>> objects = new EnumMap<>(EntityType.class);
		for (String[] idAndName : new String[][] { { "00001_0000000201", "Size" }, { "00001_0000000202", "Colour" } }) {
			Attribute attribute = new Attribute();
			attribute.setObjectID(idAndName[0]);
			attribute.setName(idAndName[1]);
			objects.computeIfAbsent(EntityType.ATTRIBUTE, t -> new ArrayList<>()).add(attribute);
			indexer.getGraph().addNode(new EntityReference(idAndName[1], EntityType.ATTRIBUTE, idAndName[0]));
		}
		return new ResolvedEntityGraph(indexer, objects);
	}

	@Test
	void uploadedGraphIsResolvedByTheServer() throws Exception {
		DependencyIndexerTM indexerTM = RemoteBeanFinder.findException(DependencyIndexerTM.class);

		ResolvedEntityGraph resolved;
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			resolved = indexerTM.resolveInMemoryDependencyGraph(uploadedGraph());
		}

		assertTrue(resolved.graph().getNodeByKey(EntityType.ATTRIBUTE, "Size").isPresent());
		assertTrue(resolved.graph().getNodeByKey(EntityType.ATTRIBUTE, "Colour").isPresent());
		assertEquals(2, resolved.getObjectCount(EntityTypes.attribute));
	}
}

/*
 * Works the NamedConfigurationTM bean directly under ADMIN's session: an attribute is saved first
 * so that a configuration can link it by id. Two configurations are saved and found by name, one
 * is loaded with its dependency graph, the other is changed and reloaded, and the first is
 * deleted. An id that names no configuration makes the plain load throw, while the load with
 * details answers with an index error instead.
 */
package com.dorviza.webcenter.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The named configurations job with ADMIN's session: two configurations are saved (one linking an
 * attribute), listed, loaded with their dependency graph, one is changed and the other deleted; a
 * configuration id that names none is refused.
 */
class NamedConfigurationIT {

	@Test
	void adminSavesChangesAndDeletesNamedConfigurations() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		Attribute depth = new Attribute();
		depth.setName("Depth " + suffix);
		depth.setUnitTypeID("00001_0000000001");
		// The saved attribute comes back from save with its id, which the links below use.
		depth = RemoteBeanFinder.findException(AttributeTM.class).save(key, depth);
		NamedConfigurationTM configurations = RemoteBeanFinder.findException(NamedConfigurationTM.class);

		NamedConfiguration cartons = configuration("Cartons " + suffix, "one attribute");
		cartons.addLink(EntityType.ATTRIBUTE, depth.getObjectID());
		// save returns the details, whose configuration carries the new id.
		String cartonsId = configurations.save(key, new HistoryVersionComment("created"), cartons).getConfiguration().getObjectID();
		String labelsId = configurations.save(key, new HistoryVersionComment("created"), configuration("Labels " + suffix, "empty"))
				.getConfiguration().getObjectID();
		// containsAll, since the database may hold configurations of other runs.
		assertTrue(names(configurations, key).containsAll(Set.of("Cartons " + suffix, "Labels " + suffix)));
		// The details graph has a node for the linked attribute, found by type and name.
		assertTrue(configurations.loadNamedConfigurationWithDetails(key, cartonsId).getGraph().orElseThrow()
				.getNodeByKey(EntityType.ATTRIBUTE, "Depth " + suffix).isPresent());

		// The configuration is loaded again, edited and saved, so the change goes through the
		// stored version.
		NamedConfiguration labels = configurations.loadNamedConfigurationWithoutDetails(key, labelsId);
		labels.setDescription("labels with their depth");
		labels.addLink(EntityType.ATTRIBUTE, depth.getObjectID());
		configurations.save(key, new HistoryVersionComment("changed"), labels);
		NamedConfiguration changed = configurations.loadNamedConfigurationWithoutDetails(key, labelsId);
		assertEquals("labels with their depth", changed.getDescription());
		assertEquals(Set.of(depth.getObjectID()), changed.getNamedConfigurationIDsFor(EntityType.ATTRIBUTE));

		configurations.delete(key, new HistoryVersionComment("deleted"), cartonsId);
		List<String> left = names(configurations, key);
		// After the delete only the changed configuration is still listed by name.
		assertTrue(left.contains("Labels " + suffix) && !left.contains("Cartons " + suffix));

		assertThrows(WebCenterRemoteException.class, () -> configurations.loadNamedConfigurationWithoutDetails(key, "00001_0000099999"));
		// With details, an unknown id comes back as an index error message rather than an
		// exception.
		assertEquals("Named configuration with given ID could not be found",
				configurations.loadNamedConfigurationWithDetails(key, "00001_0000099999").getIndexError());
	}

	/**
	 * Builds an unsaved configuration with only name and description; the save assigns its id.
	 */
	private static NamedConfiguration configuration(String name, String description) {
		NamedConfiguration configuration = new NamedConfiguration();
		configuration.setName(name);
		configuration.setDescription(description);
		return configuration;
	}

	private static List<String> names(NamedConfigurationTM configurations, String key) {
		// Names of all configurations, loaded without details, in the bean's order.
		return configurations.loadNamedConfigurationsWithoutDetails(key).stream().map(NamedConfiguration::getName).toList();
	}
}

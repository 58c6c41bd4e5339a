package com.dorviza.webcenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DependencyIndexerTM;
import com.dorviza.webcenter.src.root.WcList;

/**
 * The export job with ADMIN's session: the named configuration of two lists and an attribute on
 * this system is exported as the export zip's graph holds it (its lists with their tables and
 * columns, the attribute, the configuration's links); once the configuration is deleted there is
 * nothing to export.
 */
class ConfigurationExportIT {

	@Test
	void namedConfigurationIsExportedWithItsListsAndAttribute() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			ConfigurationUpload.importFile(key, ConfigurationUpload.zip(ConfigurationUpload.packaging(suffix)));
			NamedConfiguration packaging = ConfigurationUpload.named(key, "Packaging " + suffix);
			EntityReference reference = new EntityReference(packaging.getName(), EntityType.NAMED_CONFIGURATION, packaging.getObjectID());
			DependencyIndexerTM indexer = RemoteBeanFinder.findException(DependencyIndexerTM.class);

			ResolvedEntityGraph exported = indexer.getExportDependencyGraph(key, List.of(reference));

			assertEquals(Map.of("Units " + suffix, "Attrib_units:[Attrib_Unit_Name]", "Approval types " + suffix, "approval_type:[Type_Name]"),
					exported.getObjects(EntityTypes.list).collect(Collectors.toMap(WcList::getName, list -> list.getWcrDatabaseTable() + ":" + list.getListColumns())));
			assertEquals("flat width", exported.getObjects(EntityTypes.attribute).findFirst().orElseThrow().getDescription());
			EntityReference root = exported.graph().getNodeByKey(EntityType.NAMED_CONFIGURATION, packaging.getName()).orElseThrow();
			assertEquals(List.of("ATTRIBUTE <Width " + suffix + ">", "LIST <Approval types " + suffix + ">", "LIST <Units " + suffix + ">"),
					exported.graph().outgoing(root).map(EntityReference::toString).sorted().toList());

			RemoteBeanFinder.findException(NamedConfigurationTM.class).delete(key, new HistoryVersionComment("deleted"), packaging.getObjectID());
			assertEquals(0, indexer.getExportDependencyGraph(key, List.of(reference)).getObjectCount(EntityTypes.namedConfiguration));
		}
	}
}

package com.dorviza.webcenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.migration.compare.ConfigResolverTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.WcList;

/**
 * The import job with ADMIN's session: another system's export zip (a named configuration of two
 * custom lists and an attribute) is uploaded and imported; the lists, the attribute and the named
 * configuration with its links are read back. A file that is no zip is refused.
 */
class ConfigurationImportIT {

	@Test
	void exportZipIsImportedAndABrokenFileRefused() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			List<ImportMessage> messages = ConfigurationUpload.importFile(key, ConfigurationUpload.zip(ConfigurationUpload.packaging(suffix)));

			assertEquals(Set.of("LIST <Units " + suffix + ">", "LIST <Approval types " + suffix + ">", "ATTRIBUTE <Width " + suffix + ">",
					"NAMED_CONFIGURATION <Packaging " + suffix + ">"), messages.stream().filter(message -> message.getEvent() == ImportEvent.INSERT)
							.map(message -> message.getTarget().toString()).collect(Collectors.toSet()));
			assertEquals(ImportEvent.IMPORT_COMPLETE, messages.getLast().getEvent());

			ConfigResolverTM configuration = RemoteBeanFinder.findException(ConfigResolverTM.class);
			Map<String, String> tables = configuration.loadLists(key).stream().filter(list -> list.getName().endsWith(suffix))
					.collect(Collectors.toMap(WcList::getName, WcList::getWcrDatabaseTable));
			assertEquals(Map.of("Units " + suffix, "Attrib_units", "Approval types " + suffix, "approval_type"), tables);
			Attribute width = configuration.loadAttributes(key).stream().filter(attribute -> attribute.getName().equals("Width " + suffix))
					.findFirst().orElseThrow();
			assertEquals("flat width", width.getDescription());
			NamedConfiguration packaging = ConfigurationUpload.named(key, "Packaging " + suffix);
			assertEquals(2, configuration.loadNamedConfigurations(key).stream().filter(named -> named.getObjectID().equals(packaging.getObjectID()))
					.findFirst().orElseThrow().getNamedConfigurationIDsFor(EntityType.LIST).size());

			List<ImportMessage> refused = ConfigurationUpload.importFile(key, "not a zip".getBytes(StandardCharsets.UTF_8));
			assertEquals(List.of(ImportEvent.INFO, ImportEvent.ERROR, ImportEvent.IMPORT_INTERRUPTED),
					refused.stream().map(ImportMessage::getEvent).toList());
			assertEquals("Invalid file format", refused.get(1).getMessage());
		}
	}
}

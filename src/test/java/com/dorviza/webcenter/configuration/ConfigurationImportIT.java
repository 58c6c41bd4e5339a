package com.dorviza.webcenter.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.ConfigResolverTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.WcList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * The import job through the dependency viewer with ADMIN's session: another system's export zip
 * (a named configuration of two custom lists and an attribute) is uploaded and imported
 * (import-configuration, process-messages); the lists, the attribute and the configuration's links
 * are read back. The post-import steps clear the configuration caches and stop at the task
 * management licence check when they read the task statuses again. A file that is no zip is
 * refused.
 */
class ConfigurationImportIT {

	@Test
	void exportZipIsImportedAndABrokenFileRefused() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DependencyViewerServlet viewer = AdminViewer.open();
			List<JsonElement> messages = AdminViewer.importFile(viewer, AdminViewer.zip(AdminViewer.packaging(suffix)));

			assertEquals(Set.of("LIST Units " + suffix, "LIST Approval types " + suffix, "ATTRIBUTE Width " + suffix, "NAMED_CONFIGURATION Packaging " + suffix),
					messages.stream().map(JsonElement::getAsJsonObject).filter(message -> message.get("event").getAsString().equals("INSERT"))
							.map(message -> message.getAsJsonObject("target")).map(target -> target.get("type").getAsString() + " " + target.get("key").getAsString())
							.collect(Collectors.toSet()));
			assertEquals("IMPORT_COMPLETE", messages.getLast().getAsJsonObject().get("event").getAsString());

			ConfigResolverTM configuration = RemoteBeanFinder.findException(ConfigResolverTM.class);
			assertEquals(Map.of("Units " + suffix, "Attrib_units", "Approval types " + suffix, "approval_type"), configuration.loadLists(key).stream()
					.filter(list -> list.getName().endsWith(suffix)).collect(Collectors.toMap(WcList::getName, WcList::getWcrDatabaseTable)));
			assertEquals("flat width", configuration.loadAttributes(key).stream().filter(attribute -> attribute.getName().equals("Width " + suffix))
					.findFirst().orElseThrow().getDescription());
			String packaging = AdminViewer.named(key, "Packaging " + suffix).getObjectID();
			NamedConfiguration imported = configuration.loadNamedConfigurations(key).stream().filter(named -> named.getObjectID().equals(packaging))
					.findFirst().orElseThrow();
			assertEquals(Map.of(EntityType.LIST, 2, EntityType.ATTRIBUTE, 1), imported.getNamedConfigurationTypes().stream()
					.collect(Collectors.toMap(type -> type, type -> imported.getNamedConfigurationIDsFor(type).size())));
			assertEquals("NO_BASIC_TASK_MGMNT_LICENSE", assertThrows(WebCenterRemoteException.class, viewer::doPostImportSteps).getErrorCode());

			List<JsonElement> refused = AdminViewer.importFile(viewer, "not a zip".getBytes(StandardCharsets.UTF_8));
			JsonObject error = refused.get(refused.size() - 2).getAsJsonObject();
			assertEquals("ERROR Invalid file format", error.get("event").getAsString() + " " + error.get("message").getAsString());
			assertEquals("IMPORT_INTERRUPTED", refused.getLast().getAsJsonObject().get("event").getAsString());
		}
	}
}

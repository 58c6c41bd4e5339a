/*
 * Exports the imported packaging configuration through the viewer as a zip, reads data.json from
 * it and checks the lists, the attribute, the configuration's links and the export metadata. The
 * same request then fails once the configuration has been deleted through the NamedConfigurationTM
 * bean. Before any of this, a call made over HTTP to the deployed viewer without a session must be
 * answered 401.
 */
package com.dorviza.webcenter.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.dto.ExportRequest;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.WcList;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

/**
 * The export job through the dependency viewer with ADMIN's session: the named configuration of
 * two lists and an attribute is exported as the export zip, whose data.json holds the lists with
 * their tables and columns, the attribute and the configuration's links; once the configuration
 * is deleted the export is refused. The deployed viewer refuses a call without a login.
 */
class ConfigurationExportIT {

	@Test
	void namedConfigurationIsExportedAsZip() throws Exception {
		// The anonymous call posts an empty references array to the deployed export path; only the
		// status code is checked.
		HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:8080/wcr-ear/rest/dependency-viewer/export"))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"references\": []}")).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, anonymous.statusCode());

		String key = AdminLogin.key();
		// The base-36 time keeps the names of this run apart from earlier runs in the same
		// database.
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DependencyViewerServlet viewer = AdminViewer.open();
			NamedConfiguration packaging = AdminViewer.importPackaging(viewer, key, suffix);
			ExportRequest request = GSONProvider.gson.fromJson("{\"fileName\": \"Packaging.zip\", \"references\": [" + AdminViewer.reference(packaging) + "]}",
					ExportRequest.class);

			Response export = viewer.exportZip(request);
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			((StreamingOutput) export.getEntity()).write(zip);
			ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
			// The first entry has to be data.json; no other entry is read.
			ZipEntry entry = entries.getNextEntry();
			assertEquals("data.json", entry.getName());
			String data = new String(entries.readAllBytes(), StandardCharsets.UTF_8);
			ResolvedEntityGraph exported = ResolvedEntityGraph.fromJSON(data);

			// Maps each list's name to its table and columns, e.g. "Units …" to
			// "Attrib_units:[Attrib_Unit_Name]", which shows the custom-list setup survived import
			// and export.
			assertEquals(Map.of("Units " + suffix, "Attrib_units:[Attrib_Unit_Name]", "Approval types " + suffix, "approval_type:[Type_Name]"),
					exported.getObjects(EntityTypes.list).collect(Collectors.toMap(WcList::getName, list -> list.getWcrDatabaseTable() + ":" + list.getListColumns())));
			assertEquals("flat width", exported.getObjects(EntityTypes.attribute).findFirst().orElseThrow().getDescription());
			EntityReference root = exported.graph().getNodeByKey(EntityType.NAMED_CONFIGURATION, packaging.getName()).orElseThrow();
			// The configuration node's outgoing references are sorted as strings, so the link
			// order in the export does not matter.
			assertEquals(List.of("ATTRIBUTE <Width " + suffix + ">", "LIST <Approval types " + suffix + ">", "LIST <Units " + suffix + ">"),
					exported.graph().outgoing(root).map(EntityReference::toString).sorted().toList());
			JsonObject metadata = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("metadata");
			// The metadata names the configuration, the requested file name and the user ADMIN.
			assertEquals(List.of(packaging.getName(), "Packaging.zip", "ADMIN"), List.of(metadata.get("configName").getAsString(),
					metadata.get("exportFileName").getAsString(), metadata.get("userName").getAsString()));

			RemoteBeanFinder.findException(NamedConfigurationTM.class).delete(key, new HistoryVersionComment("deleted"), packaging.getObjectID());
			// The request is reused unchanged after the delete; the refusal comes as status 404
			// with the reason in the message header.
			Response deleted = viewer.exportZip(request);
			assertEquals(404, deleted.getStatus());
			assertEquals("This Named Configuration is deleted and cannot be exported", deleted.getHeaderString("message"));
		}
	}
}

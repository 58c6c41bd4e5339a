/*
 * Imports the packaging configuration, exports its dependency graph back through the viewer and
 * changes two descriptions in that copy, then compares it with what this system holds. The
 * comparison's results are read type by type as JSON, one entry per changed field, and as names of
 * equal objects. The test then loads the saved configuration with its details graph and sends
 * removal actions through calculate-impact. The helpers below flatten these JSON answers into sets
 * of strings, so the order of entries does not matter.
 */
package com.dorviza.webcenter.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.configuration.diff.NamedConfigurationEditRequest;
import com.dorviza.webcenter.configuration.dto.ExportDependencyGraphRequest;
import com.dorviza.webcenter.graph.CompareRequest;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.migration.compare.ConfigResolverTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The compare job through the dependency viewer with ADMIN's session: the export graph of a named
 * configuration of two lists and an attribute, as another system holds it (the attribute and one
 * list described differently), is compared with the same configuration on this system, whose
 * values ConfigResolverTM reads; then the impact of removing that list from the configuration is
 * calculated. Removing a list the configuration does not link changes nothing.
 */
class ConfigurationCompareIT {

	@Test
	void uploadedConfigurationIsComparedAndTheEditImpactCalculated() throws Exception {
		String key = AdminLogin.key();
		// The time in base 36 makes the names of this run unique, since every lookup goes by name.
		String suffix = Long.toString(System.nanoTime(), 36);
		// The admin login is closed when the block ends, also when an assertion fails.
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DependencyViewerServlet viewer = AdminViewer.open();
			NamedConfiguration packaging = AdminViewer.importPackaging(viewer, key, suffix);
			// The export of the configuration just imported serves as the "uploaded" graph, so
			// before the edits below it matches this system.
			ResolvedEntityGraph uploaded = ResolvedEntityGraph.fromJSON((String) viewer.exportDependencyGraph(
					GSONProvider.gson.fromJson("{\"references\": [" + AdminViewer.reference(packaging) + "]}", ExportDependencyGraphRequest.class)).getEntity());
			// Only these two descriptions change, so every other compared value has to come out
			// equal.
			uploaded.getObjects(EntityTypes.attribute).forEach(attribute -> attribute.setDescription("gusseted width"));
			uploaded.getObjects(EntityTypes.list).filter(list -> list.getName().startsWith("Units")).forEach(list -> list.setDescription("units of measure"));

			JsonObject results = JsonParser.parseString((String) viewer.compareGraph(GSONProvider.gson.fromJson("{\"graph\": " + uploaded.toJSON() + "}",
					CompareRequest.class)).getEntity()).getAsJsonObject().getAsJsonObject("results");

			// The system's attribute description is read back rather than written in, so the
			// expected difference holds whatever this system stores.
			String systemWidth = RemoteBeanFinder.findException(ConfigResolverTM.class).loadAttributes(key).stream()
					.filter(attribute -> attribute.getName().equals("Width " + suffix)).findFirst().orElseThrow().getDescription();
			assertEquals(Set.of("Width " + suffix + " DESCRIPTION: gusseted width / " + systemWidth), changes(results, "ATTRIBUTE"));
			assertEquals(Set.of("Units " + suffix + " DESCRIPTION: units of measure / custom list over Attrib_units"), changes(results, "LIST"));
			// The approval types list was not edited and is listed by name among the equal lists.
			assertEquals(Set.of("Approval types " + suffix), names(results.getAsJsonObject("LIST").getAsJsonArray("equal")));
			// The configuration counts as equal, since its links were not touched.
			assertEquals(Set.of("Packaging " + suffix), names(results.getAsJsonObject("NAMED_CONFIGURATION").getAsJsonArray("equal")));

			NamedConfigurationDetails details = RemoteBeanFinder.findException(NamedConfigurationTM.class).loadNamedConfigurationWithDetails(key,
					packaging.getObjectID());
			// The units list is found in the details graph by type and name; its reference is what
			// the removal names.
			EntityReference units = details.getGraph().orElseThrow().getNodeByKey(EntityType.LIST, "Units " + suffix).orElseThrow();
			JsonObject removed = impactOfRemoving(viewer, details, units);
			assertEquals(Set.of("LIST Units " + suffix), StreamSupport.stream(removed.getAsJsonArray("changes").spliterator(), false)
					.map(JsonElement::getAsJsonObject).map(change -> change.get("type").getAsString() + " " + change.get("key").getAsString()).collect(Collectors.toSet()));
			// The result is marked as a removal, and its only change names the units list.
			assertTrue(removed.get("removal").getAsBoolean());

			// A list id the configuration does not link; removing it yields no changes.
			EntityReference unlinked = new EntityReference("Elsewhere " + suffix, EntityType.LIST, "00001_0000099999");
			assertEquals(0, impactOfRemoving(viewer, details, unlinked).getAsJsonArray("changes").size());
		}
	}

	/** The changed fields of each object of the type: name, field, uploaded value / this system's value. */
	private static Set<String> changes(JsonObject results, String type) {
		// Each difference entry holds the object's name and its own array of field differences,
		// and each field yields one string.
		return StreamSupport.stream(results.getAsJsonObject(type).getAsJsonArray("differences").spliterator(), false).map(JsonElement::getAsJsonObject)
				.flatMap(object -> StreamSupport.stream(object.getAsJsonArray("differences").spliterator(), false).map(JsonElement::getAsJsonObject)
						.map(field -> object.get("name").getAsString() + " " + field.get("lang_key").getAsString() + ": " + field.get("local").getAsString()
								+ " / " + field.get("remote").getAsString()))
				.collect(Collectors.toSet());
	}

	private static Set<String> names(JsonArray names) {
		// Collects the plain strings of a JSON array, e.g. the names in an "equal" list.
		return StreamSupport.stream(names.spliterator(), false).map(JsonElement::getAsString).collect(Collectors.toSet());
	}

	/**
	 * calculate-impact as the configuration page sends it: the configuration with its details graph
	 * and the action; the result of the action.
	 */
	private static JsonObject impactOfRemoving(DependencyViewerServlet viewer, NamedConfigurationDetails details, EntityReference reference) throws Exception {
		// The request carries the details graph and the configuration as the page would send them.
		NamedConfigurationEditRequest request = new NamedConfigurationEditRequest();
		request.setGraph(details.getGraph().orElseThrow());
		request.setNamedConfiguration(details.getConfiguration());
		String action = "{\"actions\": [{\"type\": \"REMOVE_REFERENCE\", \"reference\": " + GSONProvider.gson.toJson(reference) + "}], ";
		// The request's JSON loses its opening brace and is put after the actions, so actions
		// becomes the first member of the same object; this needs toJSON to start with "{" once
		// trimmed.
		String answer = (String) viewer.calculateEditImpact(NamedConfigurationEditRequest.fromJSON(action + request.toJSON().trim().substring(1))).getEntity();
		// Only the first entry of the answer and its first result are read, which fits the single
		// action sent.
		return JsonParser.parseString(answer).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
	}
}

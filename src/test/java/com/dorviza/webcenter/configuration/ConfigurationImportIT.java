/*
 * Drives imports through the viewer with ADMIN's session and checks their results through the
 * program's beans. The first test imports the packaging zip from AdminViewer, reads the import's
 * INSERT and end events, reads back what was stored, runs the post-import steps and tries a file
 * that is not a zip. The second test exports a configuration of one saved search, changes the
 * search's visibility afterwards and imports the export again, then reads the system history for
 * the recorded change. Each test's names end in a base-36 time suffix, so repeated runs find their
 * own objects.
 */
package com.dorviza.webcenter.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.configuration.dto.ExportRequest;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.history.HistoryTM;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.migration.compare.ConfigResolverTM;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchMgrTM;
import com.dorviza.webcenter.src.root.SavedSearchTM;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.group.GroupTM;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ws.rs.core.StreamingOutput;

/**
 * The import job through the dependency viewer with ADMIN's session: another system's export zip
 * (a named configuration of two custom lists and an attribute) is uploaded and imported
 * (import-configuration, process-messages); the lists, the attribute and the configuration's links
 * are read back. The post-import steps clear the configuration caches and stop at the task
 * management licence check when they read the task statuses again. A file that is no zip is
 * refused. A global saved search exported visible to the administrators and then also shown to a
 * second group is imported back, and the history names the group the import removed.
 */
class ConfigurationImportIT {

	@Test
	void exportZipIsImportedAndABrokenFileRefused() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DependencyViewerServlet viewer = AdminViewer.open();
			List<JsonElement> messages = AdminViewer.importFile(viewer, AdminViewer.zip(AdminViewer.packaging(suffix)));

			// Each INSERT message names its target as type and key; all four objects of the export
			// are inserted, none updated.
			assertEquals(Set.of("LIST Units " + suffix, "LIST Approval types " + suffix, "ATTRIBUTE Width " + suffix, "NAMED_CONFIGURATION Packaging " + suffix),
					messages.stream().map(JsonElement::getAsJsonObject).filter(message -> message.get("event").getAsString().equals("INSERT"))
							.map(message -> message.getAsJsonObject("target")).map(target -> target.get("type").getAsString() + " " + target.get("key").getAsString())
							.collect(Collectors.toSet()));
			// importFile stops at the first end event, so the last message is always that event.
			assertEquals("IMPORT_COMPLETE", messages.getLast().getAsJsonObject().get("event").getAsString());

			ConfigResolverTM configuration = RemoteBeanFinder.findException(ConfigResolverTM.class);
			// Only lists ending in this run's suffix are kept, so lists from other runs do not
			// interfere.
			assertEquals(Map.of("Units " + suffix, "Attrib_units", "Approval types " + suffix, "approval_type"), configuration.loadLists(key).stream()
					.filter(list -> list.getName().endsWith(suffix)).collect(Collectors.toMap(WcList::getName, WcList::getWcrDatabaseTable)));
			assertEquals("flat width", configuration.loadAttributes(key).stream().filter(attribute -> attribute.getName().equals("Width " + suffix))
					.findFirst().orElseThrow().getDescription());
			// The id is taken by name through NamedConfigurationTM and then matched among the
			// configurations ConfigResolverTM loads.
			String packaging = AdminViewer.named(key, "Packaging " + suffix).getObjectID();
			NamedConfiguration imported = configuration.loadNamedConfigurations(key).stream().filter(named -> named.getObjectID().equals(packaging))
					.findFirst().orElseThrow();
			// The imported configuration links two lists and one attribute, counted by link type.
			assertEquals(Map.of(EntityType.LIST, 2, EntityType.ATTRIBUTE, 1), imported.getNamedConfigurationTypes().stream()
					.collect(Collectors.toMap(type -> type, type -> imported.getNamedConfigurationIDsFor(type).size())));
			// The post-import steps fail with this error code.
			assertEquals("NO_BASIC_TASK_MGMNT_LICENSE", assertThrows(WebCenterRemoteException.class, viewer::doPostImportSteps).getErrorCode());

			// Plain text given as the upload; the import still starts and reports through its
			// messages.
			List<JsonElement> refused = AdminViewer.importFile(viewer, "not a zip".getBytes(StandardCharsets.UTF_8));
			// The message just before the end event holds the error and its text.
			JsonObject error = refused.get(refused.size() - 2).getAsJsonObject();
			assertEquals("ERROR Invalid file format", error.get("event").getAsString() + " " + error.get("message").getAsString());
			assertEquals("IMPORT_INTERRUPTED", refused.getLast().getAsJsonObject().get("event").getAsString());
		}
	}

	@Test
	void importedSavedSearchVisibilityChangeIsWrittenToTheHistory() throws Exception {
		String key = AdminLogin.key();
		String suffix = Long.toString(System.nanoTime(), 36);
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			SavedSearch search = new SavedSearch();
			search.setName("Amber projects " + suffix);
			search.setUserID("00001_0000000001");
			search.setType("project_search");
			search.setXmlCriteria("<search_criteria><main_search_criteria><text_search_criterion key=\"db_name\" value=\"Amber*\" isDropdown=\"false\"/></main_search_criteria></search_criteria>");
			// The scope type is passed as it stands.
			search.setScopeType(0);
			String id = RemoteBeanFinder.findException(SavedSearchTM.class).save(key, search).getObjectID();
			SavedSearchMgrTM visibility = RemoteBeanFinder.findException(SavedSearchMgrTM.class);
			// The search starts visible to the administrators only; this is the state the export
			// captures.
			visibility.saveSavedSearchVisibilityList(key, SavedSearchVisibility.createAdminOnlyVisibilityList(id), id);
			NamedConfiguration searches = new NamedConfiguration();
			searches.setName("Searches " + suffix);
			searches.addLink(EntityType.SAVED_SEARCH, id);
			// The saved configuration comes back from save and carries the id that the reference
			// below needs.
			searches = RemoteBeanFinder.findException(NamedConfigurationTM.class).save(key, new HistoryVersionComment("created"), searches).getConfiguration();
			DependencyViewerServlet viewer = AdminViewer.open();
			// The export happens before the group is added, so the zip holds the admin-only
			// visibility.
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			((StreamingOutput) viewer.exportZip(GSONProvider.gson.fromJson("{\"fileName\": \"Searches.zip\", \"references\": [" + AdminViewer.reference(searches) + "]}",
					ExportRequest.class)).getEntity()).write(zip);

			Group reviewers = new Group();
			reviewers.setName("Reviewers " + suffix);
			// The current visibility list is copied and the new group appended, keeping the
			// administrators' entry.
			Vector<SavedSearchVisibility> shownTo = new Vector<>(visibility.loadVisibilityListForSavedSearch(key, id));
			shownTo.add(new SavedSearchVisibility(id, RemoteBeanFinder.findException(GroupTM.class).save(key, reviewers).getObjectID(), null, null));
			visibility.saveSavedSearchVisibilityList(key, shownTo, id);
			// Importing the earlier export puts the admin-only visibility back, which removes the
			// group.
			assertEquals("IMPORT_COMPLETE", AdminViewer.importFile(viewer, zip.toByteArray()).getLast().getAsJsonObject().get("event").getAsString());

			// The filter's values are passed as they stand.
			HistoryFilter changed = new HistoryFilter(null, null, null, null, "0", "50", null, List.of(6), new String[] { "00001_0000000092" });
			// Only history values naming this search's visibility are kept; their first line is
			// skipped, and the remaining line names the removed group with its name upper-cased.
			assertEquals(List.of("- Group \"" + reviewers.getName().toUpperCase() + "\" was removed from the visibility list"), RemoteBeanFinder.findException(HistoryTM.class)
					.loadSystemHistoryRecordViews(key, changed).getResults().stream().map(record -> record.getHistory().getNewValue())
					.filter(value -> value.contains(search.getName() + "\" visibility")).flatMap(value -> value.lines().skip(1)).toList());
		}
	}
}

/*
 * Rewrites an imported dashboard's JSON so that name-based references (dashboards, templates,
 * projects and documents, task types, scripts, roles and groups) become object IDs of the current
 * system, and collects XML warnings and errors along the way. The first static entry point handles
 * an ImportDashboard: it migrates the stored configuration, remaps the item display-context
 * searches, and only if no error was published rewrites block and settings references and stores
 * the JSON back. The second entry point only rewrites references in an already parsed
 * configuration and reparses it. Errors and warnings build up in two StringBuilders owned by each
 * instance. Database failures are rethrown as WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.dashboard.DashboardSearcher;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.dashboardscript.DashboardScriptMgrDB;
import com.dorviza.webcenter.migration.ImportDashboard;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelJsonReader;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;
import com.dorviza.webcenter.search.model.utils.SearchExternalReferenceUtils;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the errors and warnings of a dashboard import. It goes through
 * the full dashboard to see if every referenced item (script, template, ...)
 * still exists in the current WebCenter.
 */
public class ImportDashboardFeedback {

	/**
	 * Only the RemapErrorHandler in dashboardDisplayContextCheck appends here, so a non-empty
	 * buffer means a display-context remap failed; hasErrors reads its length.
	 */
	private final StringBuilder errorXML;
	/**
	 * Gets warnings both from the remap handler and from every reference lookup that finds
	 * nothing; warnings never stop the import.
	 */
	private final StringBuilder warningXML;

	/**
	 * Prepare to import dashboard
	 * 
	 * @param ctx The application context
	 * @param importDashboard The dashboard item currently in the import
	 * @return The feedback object holding the errors and warnings of the checks
	 */
	public static ImportDashboardFeedback prepareForImport(AppContext ctx, ImportDashboard importDashboard) {
		// A new instance per call keeps each import's messages separate; the caller reads
		// hasErrors, getErrors and getWarnings from the returned object.
		final ImportDashboardFeedback importDashboardFeedback = new ImportDashboardFeedback();
		importDashboardFeedback.dashboardsPreImportCheck(ctx, importDashboard);
		return importDashboardFeedback;
	}

	/**
	 * Prepare to import dashboard
	 *
	 * @param ctx The application context
	 * @param dashboardConfiguration The dashboard configuration currently parsed
	 * @return The dashboard configuration parsed from the prepared JSON
	 */
	public static DashboardConfiguration prepareForImport(AppContext ctx, DashboardConfiguration dashboardConfiguration) {
		// This instance is not returned, so warnings raised while rewriting references are not
		// passed to the caller.
		final ImportDashboardFeedback importDashboardFeedback = new ImportDashboardFeedback();
		final JSONObject dashboardJSON = dashboardConfiguration.getJSONConfiguration();
		importDashboardFeedback.prepareDashboardConfigurationForImport(ctx, dashboardJSON);
		// The rewrite edits dashboardJSON in place, and the returned configuration is parsed from
		// that edited JSON, so it carries the resolved IDs.
		return DashboardConfigurationFactory.parseDashboard(dashboardJSON);
	}

	private ImportDashboardFeedback() {
		errorXML = new StringBuilder();
		warningXML = new StringBuilder();
	}

	private void dashboardsPreImportCheck(AppContext ctx, ImportDashboard dashboard) {
		// Migration runs before any lookup, so the "itemDisplayContext", "blocks" and "settings"
		// keys read later are those of the migrated layout.
		JSONObject dashboardConfigJSON = DashboardMigration.migrateDashboardJSON(new JSONObject(dashboard.getConfiguration()));
		JSONObject itemDisplayContext = dashboardConfigJSON.optJSONObject("itemDisplayContext");

		if (itemDisplayContext != null) {
			// A scratch configuration is used only to turn itemDisplayContext into the map that
			// the checks read by search type ("wctask", "alldoc", "proj").
			final DashboardConfiguration dashboardConfig = new DashboardConfiguration();
			dashboardConfig.setDisplayContext(itemDisplayContext);
			// Each present type-check info runs one check, in the order task, document, project;
			// each pairs a display-context key with a search base page, and once one check
			// publishes an error the later ones return at once.
			dashboard.getTaskDisplayContext().ifPresent(typeCheckData ->
					dashboardDisplayContextCheck(ctx, "task", "wctask", dashboardConfigJSON, typeCheckData, dashboardConfig.getDisplayContextMap()));
			dashboard.getDocumentDisplayContext().ifPresent(typeCheckData ->
					dashboardDisplayContextCheck(ctx, "document", "alldoc", dashboardConfigJSON, typeCheckData, dashboardConfig.getDisplayContextMap()));
			dashboard.getProjectDisplayContext().ifPresent(typeCheckData ->
					dashboardDisplayContextCheck(ctx, "project", "proj", dashboardConfigJSON, typeCheckData, dashboardConfig.getDisplayContextMap()));
		}

		// dashboard configuration has been updated with migrated display context info, so we need to persist it
		if (!hasErrors()) {
			// Runs only when no remap error was published, so an import with errors keeps its
			// original configuration string; warnings alone do not block it.
			prepareDashboardConfigurationForImport(ctx, dashboardConfigJSON);
			dashboard.setConfiguration(dashboardConfigJSON.toString());
		}
	}

	/**
	 * Prepare the dashboard for import, so that all references are matched if possible, or replaced by
	 * empty values or null if not
	 * @param ctx The AppContext for the request
	 * @param dashboardJSON The dashboard in JSON format that must be prepared and updated
	 */
	public void prepareDashboardConfigurationForImport(AppContext ctx, JSONObject dashboardJSON) {
		// Lives for one call and is shared by every block and key, so a dashboard named in several
		// places is loaded from the database once.
		Map<String, Dashboard> dashboardCache = new HashMap<>();
		JSONObject blocksJSON = dashboardJSON.optJSONObject("blocks");
		// JSONObject.getNames returns null for an empty object
		if (null != blocksJSON && blocksJSON.length() > 0) {
			// Replace all configBlocks
			for (String blockName : JSONObject.getNames(blocksJSON)) {
				// Every block goes through all replacers; each replacer leaves a block alone if
				// its key is missing or empty.
				JSONObject currentblock = blocksJSON.getJSONObject(blockName);
				replaceDashboardNameByID(ctx, currentblock, "approvalDashboard", dashboardCache);
				replaceDashboardNameByID(ctx, currentblock, "taskDashboard", dashboardCache);
				replaceDashboardNameByID(ctx, currentblock, "dashboard", dashboardCache);
				replaceChildProjectCreationDashboardId(ctx, currentblock, dashboardCache);
				replaceTemplateNameByID(ctx, currentblock, "template");
				replaceDocumentNameByID(ctx, currentblock);
				replaceCreationButtonTaskTypeByID(ctx, currentblock);
				replaceGlobalScriptIds(ctx, currentblock, "dashboardScripting");
				replaceScriptOutcomeIds(ctx, currentblock);
			}
		}
		// Replace all settings
		JSONObject settings = dashboardJSON.optJSONObject("settings");
		if (null != settings) {
			// In settings the "sourceId" value is treated as a template name and resolved like a
			// block's "template".
			replaceTemplateNameByID(ctx, settings, "sourceId");
			replaceGlobalScriptIds(ctx, settings, "dashboardScripts");
		}
	}

	private void replaceDashboardNameByID(AppContext ctx, JSONObject currentblock, String key, Map<String, Dashboard> dashboardCache) {
		// optString gives the empty string when the key is missing.
		String dashboardName = currentblock.optString(key);
		if (StringUtils.checkForValue(dashboardName)) {
			try {
				Dashboard dashboard = dashboardCache.get(dashboardName);
				if (dashboard == null) {
					dashboard = new DashboardMgrDB().loadDashboardByName(ctx, dashboardName, false);
					dashboardCache.put(dashboardName, dashboard);
				}
				if (dashboard == null) {
					// A value already in ID format is shown as <unknown> in the warning; in both
					// branches the unresolved value stays in the block unchanged.
					if (IdGenerator.isIDFormat(dashboardName))
						warningXML.append(getWarningXML("Dashboard with name: <unknown> could not be found."));
					else
						warningXML.append(getWarningXML("Dashboard with name: " + dashboardName + " could not be found."));
				} else {
					// E.g. "taskDashboard": "Review board" becomes the object ID of the dashboard
					// loaded by that name.
					currentblock.put(key, dashboard.getObjectID());
				}

			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
	}

	private void replaceChildProjectCreationDashboardId(AppContext ctx, JSONObject currentblock, Map<String, Dashboard> dashboardCache) {
		// The key may be present but not hold an object; optJSONObject then gives null and the
		// block is left as is.
		if (!currentblock.has("childProjectCreation"))
			return;
		JSONObject childProjectCreation = currentblock.optJSONObject("childProjectCreation");
		if (childProjectCreation == null)
			return;

		//replace dashboard
		String dashboardNameOrId = childProjectCreation.optString("dashboardId");
		if (!StringUtils.checkForValue(dashboardNameOrId))
			return;

		try {
			// Shares the cache with replaceDashboardNameByID, so the same name used in a block key
			// and here is loaded once.
			Dashboard dashboard = dashboardCache.get(dashboardNameOrId);
			if (dashboard == null) {
				dashboard = new DashboardMgrDB().loadDashboardByName(ctx, dashboardNameOrId, false);
				dashboardCache.put(dashboardNameOrId, dashboard);
			}
			if (dashboard == null) {
				if (IdGenerator.isIDFormat(dashboardNameOrId))
					warningXML.append(getWarningXML("Dashboard with name: <unknown> could not be found."));
				else
					warningXML.append(getWarningXML("Dashboard with name: " + dashboardNameOrId + " could not be found."));
			} else {
				childProjectCreation.put("dashboardId", dashboard.getObjectID());
			}

		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}

	private void replaceCreationButtonTaskTypeByID(AppContext ctx, JSONObject currentblock) {
		if (currentblock.has("taskCreation")) {
			// getJSONObject throws a JSONException if "taskCreation" is not an object, unlike the
			// optJSONObject reads elsewhere.
			JSONObject configJSONObject = currentblock.getJSONObject("taskCreation");
			String taskTypeName = configJSONObject.optString("taskTypeId");
			if (StringUtils.checkForValue(taskTypeName)) {
				try {
					WcTaskType taskType = new WcTaskTypeDB().findByName(ctx, taskTypeName);
					if(taskType == null){
						// The cast selects the Object overload of put, and org.json removes the
						// key when the value is null; an unknown task type therefore drops
						// "taskTypeId" without a warning.
						configJSONObject.put("taskTypeId", (String) null);
					} else {
						configJSONObject.put("taskTypeId", taskType.getObjectID());
					}
				} catch (SQLException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
			}
		}
	}

	private void replaceGlobalScriptIds(AppContext ctx, JSONObject json, String scriptsKey) {
		// Collects, from under scriptsKey, the JSON objects that carry a "scriptId" to resolve.
		List<JSONObject> scriptBlocks = DashboardSearcher.findAllScriptIdBlocks(json, scriptsKey);
		if (scriptBlocks.isEmpty())
			return;

		DashboardScriptMgrDB dashboardScriptDB = new DashboardScriptMgrDB();
		for (JSONObject scriptBlock : scriptBlocks) {
			String scriptName = scriptBlock.optString("scriptId");
			if (!StringUtils.checkForValue(scriptName))
				continue;

			try {
				DashboardScript dashboardScript = dashboardScriptDB.loadByName(ctx, scriptName);
				// A deleted script is treated like a missing one, giving a null id.
				String id = dashboardScript == null || dashboardScript.isDeleted() ? null : dashboardScript.getObjectID();
				// Anything not in ID format, null included, is stored as JSONObject.NULL, which
				// keeps the key with an explicit JSON null; no warning is written.
				if (IdGenerator.isIDFormat(id))
					scriptBlock.put("scriptId", id);
				else
					scriptBlock.put("scriptId", JSONObject.NULL);
			} catch (Exception e) {
				// Any exception from the load is wrapped under the SQL error tag.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
	}

	private void replaceScriptOutcomeIds(AppContext ctx, JSONObject currentBlock) {
		final Collection<JSONObject> scriptingOutcomeBlocks = DashboardSearcher.findScriptingOutcomeBlocks(currentBlock);
		// One GroupDB serves every outcome block of this dashboard block.
		GroupDB groupDB = new GroupDB();
		for (JSONObject outcome : scriptingOutcomeBlocks) {
			// "roles" entries are looked up as role names and "groups" entries as group names; the
			// flag also decides which kind the later type check accepts.
			handleGroupInOutcome(ctx, outcome, "roles", groupDB, true);
			handleGroupInOutcome(ctx, outcome, "groups", groupDB, false);
		}
	}

	private void handleGroupInOutcome(AppContext ctx, JSONObject outcome, String propertyName, GroupDB groupDB, boolean expectedRole) {
		JSONArray array = outcome.optJSONArray(propertyName);
		if (array == null || array.isEmpty())
			return;

		// The new list replaces the whole array, so unresolved names are dropped: ["Admins",
		// "Gone"] becomes just the ID of Admins if "Gone" is not found.
		LinkedList<String> newArray = new LinkedList<>();
		for (Object o : array) {
			String name = o.toString();
			try {
				Group group = new Group();
				boolean loaded;
				if (expectedRole)
					loaded = groupDB.findRoleByName(ctx, name, group);
				else
					loaded = groupDB.findGroupByName(ctx, name, group);

				// The group/role is found, not deleted and of the correct type, add it
				if (loaded && !group.isDeleted() && group.isRole() == expectedRole) {
					// The isRole check keeps a lookup from adding a group where a role is
					// expected, or the reverse.
					newArray.add(group.getId());
				}
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}

		// org.json stores the collection as a JSONArray of IDs; an array where nothing resolved
		// becomes empty.
		outcome.put(propertyName, newArray);
	}

	private void dashboardDisplayContextCheck(AppContext ctx, String displayContext, String searchType, JSONObject importDashboardConfiguration, SearchTypeCheckInfo typeCheckData, Map<String, JSONObject> displayContextMap) {
		// A failure in an earlier display-context check ends this one before any remap work.
		if (hasErrors())
			return;

		// Helper for publishing errors in searches
		RemapErrorHandler errorHandler = new RemapErrorHandler() {
			// Both callbacks write into this instance's buffers, so an error published here makes
			// hasErrors true for the following steps.
			@Override public void publishError(ErrorTag error) { errorXML.append(getErrorXML(error.render(null))); }
			@Override public void publishWarning(ErrorTag warning) { warningXML.append(getWarningXML(warning.render(null))); }
		};

		// Check and load remapping data for found dependencies
		SearchInformationProviderFactory factory = SearchPagesInfoCollectionApp.getInstance(ctx);
		SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(searchType);
		// Problems found while loading remap data are reported through errorHandler, and an error
		// stops the check just below.
		SearchDependenciesRemapData remapData = SearchExternalReferenceUtils.checkAndLoadRemapData(info, typeCheckData, errorHandler);
		if (hasErrors())
			return;

		// Prepare configuration with remap of the dependencies
		SetupInfoCluster cluster = SearchModelJsonReader.readClusterWithRemapping(factory, displayContextMap.get(searchType), remapData, errorHandler, SearchDataEntryOriginEnum.STORAGE);
		// The remapped cluster is then serialized and replaces the display-context entry of the
		// import JSON, which is what prepareDashboardConfigurationForImport and setConfiguration
		// later see.
		SearchExternalReferenceUtils.remapDependencies(factory, cluster, remapData, errorHandler);

		// Obtain JSON representation of updated configuration with remapped dependencies and update the dashboard configuration
		importDashboardConfiguration.getJSONObject("itemDisplayContext")
				.put(displayContext,
						SearchModelReadWriteUtilShared.writeSearchSetupInfoClusterToJson(factory, cluster, SearchDataEntryOriginEnum.STORAGE));
	}

	private void replaceTemplateNameByID(AppContext ctx, JSONObject currentblock, String key) {
		String templateName = currentblock.optString(key);
		if (StringUtils.checkForValue(templateName)) {
			try {
				Project template = new Project();
				boolean templateLoaded = new ProjectDB().findByName(ctx, templateName, template);
				if (!templateLoaded) {
					// Unlike dashboards, an unknown plain name is cleared to "", while an
					// ID-formatted value is kept: "Old template" becomes "", and an unknown ID
					// stays in place.
					if (IdGenerator.isIDFormat(templateName))
						warningXML.append(getWarningXML("Template with name: <unknown> could not be found."));
					else {
						warningXML.append(getWarningXML("Template with name: " + templateName + " could not be found."));
						// If no template is found with the templateName, set value to ""
						currentblock.put(key, "");
					}
				} else {
					currentblock.put(key, template.getObjectID());
				}

			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			}
		}
	}

	private void replaceDocumentNameByID(AppContext ctx, JSONObject currentblock) {
		// document is != null if it needs to be replaced, if == null no need to replace.
		JSONObject documentInformation = currentblock.optJSONObject("document");
		if (documentInformation != null) {
			// On input both fields hold names: the project's name and the document's name inside
			// it.
			String projectName = documentInformation.optString("projectId");
			String documentName = documentInformation.optString("docVersionId");

			// Both names are needed; if either is missing the block is left unchanged and no
			// warning is written.
			if (StringUtils.checkForValue(projectName) && StringUtils.checkForValue(documentName)) {
				try {
					Project project = new Project();
					boolean projectLoaded = new ProjectDB().findByName(ctx, projectName, project);
					if (projectLoaded) {
						String docVerId = "";
						ProjectDoc projectDocument = new ProjectDoc();
						// The document is searched by name only within the project just found.
						boolean documentLoaded = new ProjectDocDB().loadByProjectIdAndName(ctx, project.getObjectID(), documentName, projectDocument);
						if (documentLoaded) {
							docVerId = projectDocument.getVersionID();
						}
						// docVerId stays "" when the document is not loaded, so this branch also
						// covers a loaded document without a version ID.
						if (StringUtils.checkForValue(docVerId)) {
							// Both fields are replaced together only when both resolve; otherwise
							// both keep their names.
							documentInformation.put("projectId", project.getObjectID());
							documentInformation.put("docVersionId", docVerId);
						} else {
							if (IdGenerator.isIDFormat(documentName))
								warningXML.append(getWarningXML("Document with name: <unknown> could not be found in Project " + project.getName() + "."));
							else
								warningXML.append(getWarningXML("Document with name: " + documentName + " could not be found in Project " + project.getName() + "."));
						}
					} else {
						if (IdGenerator.isIDFormat(projectName))
							warningXML.append(getWarningXML("Project with name: <unknown> could not be found."));
						else
							warningXML.append(getWarningXML("Project with name: " + projectName + " could not be found."));
					}
				} catch (SQLException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				} catch (Exception e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			}
		}
	}

	private String getErrorXML(String message) {
		// Wraps the message in an "error" field element; the results are concatenated as is in
		// errorXML.
		return Xml.getFieldXml("error", message);
	}

	private String getWarningXML(String message) {
		return Xml.getFieldXml("warning", message);
	}

	public boolean hasErrors() {
		// True as soon as any error text has been appended; warnings do not count.
		return (errorXML.length() > 0);
	}

	public String getErrors() {
		return errorXML.toString();
	}

	public String getWarnings() {
		return warningXML.toString();
	}
}

/*
 * Rewrites entity IDs found in dashboard JSON into keys resolved by the DependencyIndexer, editing
 * each JSONObject in place. A dashboard walker calls these handlers as it meets references to
 * dashboards, templates, documents, categories, task types, scripts, roles and groups. They route
 * through two resolve overloads or through handleOutcomeIds. handleDashboardItemDisplayContext
 * reads each stored search cluster in the item display context, remaps the IDs in its values to
 * names, and writes it back in comparison form.
 */
package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.dashboard.IDashboardSearchHandler;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.indexer.DashboardIndexer;
import com.dorviza.webcenter.graph.searchconfig.GraphDependenciesRemapData;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelJsonReader;
import com.dorviza.webcenter.search.model.io.SearchModelJsonWriter;
import com.dorviza.webcenter.search.model.io.migration.SearchSetupInformationCleanup;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardResolver implements IDashboardSearchHandler {
    private final DependencyIndexer indexer;

    public DashboardResolver(DependencyIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public void handlePCMDocRefData(JSONObject data) {
        // The "id" value is resolved as an attribute and written back under the same key.
        resolve(data, "id", data.optString("id"), EntityType.ATTRIBUTE);
    }

    @Override
    public void handleSavedSearchFound(JSONObject currentBlock, String name, String blockID) {}

    @Override
    public void handleApprovalDashboard(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
        resolve(currentBlock, propertyKey, dashboardID, EntityType.DASHBOARD);
    }

    @Override
    public void handleTaskDashboard(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
        resolve(currentBlock, propertyKey, dashboardID, EntityType.DASHBOARD);
    }

    @Override
    public void handleDashboardInBlock(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
        resolve(currentBlock, propertyKey, dashboardID, EntityType.DASHBOARD);
    }

    @Override
    public void handleTemplateInBlock(JSONObject currentBlock, String templateID, String blockID, String propertyKey) {
        // With two types this calls the varargs overload, which reads the current value under
        // propertyKey and ignores templateID.
        resolve(currentBlock, propertyKey, templateID, EntityType.TEMPLATE, EntityType.PROJECT);
    }

    @Override
    public void handleDocumentInBlock(JSONObject currentBlock, String projectID, String documentVersionID, String blockID, String propertyKey) {
        JSONObject documentInfo = currentBlock.optJSONObject(propertyKey);
        if (documentInfo != null) {
            String docVersionId = documentInfo.optString("docVersionId");
            // Both IDs must pass the ID format check, or nothing in documentInfo is touched. The
            // project ID comes from the parameter but is written into the nested object under
            // "projectId".
            if (IdGenerator.isIDFormat(projectID) && IdGenerator.isIDFormat(docVersionId)) {
                resolve(documentInfo, "docVersionId", docVersionId, EntityType.DOCUMENT_VERSION);
                resolve(documentInfo, "projectId", projectID, EntityType.PROJECT);
            }
        }
    }

    @Override
    public void handleIconInBlock(JSONObject currentBlock, String name, String blockID, String propertyKey) {
    }

    public void handleChildProjectCreationDashboard(JSONObject childProjectCreationConfig, String dashboardID, String blockID, String propertyKey) {
        resolve(childProjectCreationConfig, propertyKey, dashboardID, EntityType.DASHBOARD);
    }

    @Override
    public void handleSourceTemplateInSettings(JSONObject settings, String dashboardID, String propertyKey) {
        resolve(settings, propertyKey, dashboardID, EntityType.TEMPLATE, EntityType.PROJECT);
    }

    @Override
    public void handleCategoryInSettings(JSONObject settings, String categoryID, String propertyKey) {
        // getJSONObject throws if "categoryData" is missing. The resolved key replaces the nested
        // "id", not anything under propertyKey.
        JSONObject categoryData = settings.getJSONObject("categoryData");
        resolve(categoryData, "id", categoryID, EntityType.CATEGORY);
    }

    @Override
    public void handleTaskTypeInSettings(JSONObject settings, String taskTypeID, String propertyKey) {
        JSONObject taskTypeData = settings.getJSONObject("taskTypeData");
        resolve(taskTypeData, "id", taskTypeID, EntityType.TASK_TYPE);
    }

    @Override
    public void handleTaskCreationTaskType(JSONObject currentBlock, String blockID) {
        // Throws if "taskCreation" is absent. An empty taskTypeId is still passed to resolve.
        JSONObject configJSONObject = currentBlock.getJSONObject("taskCreation");
        String taskTypeId = configJSONObject.optString("taskTypeId");
        resolve(configJSONObject, "taskTypeId", taskTypeId, EntityType.TASK_TYPE);
    }

    @Override
    public void handleGlobalScript(JSONObject block, String scriptId, String propertyKey) {
        // Values not in ID format are left as they are.
        if (IdGenerator.isIDFormat(scriptId)) {
            resolve(block, "scriptId", scriptId, EntityType.DASHBOARD_SCRIPT);
        }
    }

    @Override
    public void handleIdsInScriptingOutcome(JSONObject outcome, String blockID) {
        handleOutcomeIds(outcome, "roles", EntityType.ROLE);
        handleOutcomeIds(outcome, "groups", EntityType.GROUP);
    }

    /**
     * IDs that do not resolve are dropped rather than kept. The survivors are sorted, so if two
     * IDs resolve to "zeta" and "alpha", the field becomes ["alpha", "zeta"]. The field is skipped
     * when absent.
     */
    private void handleOutcomeIds(JSONObject outcome, String field, EntityType type) {
        if (outcome.has(field)) {
            JSONArray elements = outcome.getJSONArray(field);
            LinkedList<String> renamedElements = new LinkedList<>();
            for (Object element: elements) {
                ResolverUtility.resolveID(element.toString(), indexer, type).ifPresent(renamedElements::add);
            }
            renamedElements.sort(Comparator.naturalOrder());
            outcome.put(field,renamedElements);
        }
    }

    /**
     * Picked over the varargs overload whenever exactly one type is passed. An unresolved ID
     * yields null, and org.json's put with a null value removes jsonKey.
     */
    private void resolve(JSONObject json, String jsonKey, String id, EntityType type) {
        String key = ResolverUtility.resolveID(id, indexer, type).orElse(null);
        json.put(jsonKey, key);
    }

    /**
     * Reads the value from json instead of using id. It tries each type in order and writes
     * through the callback only as ResolverUtility decides.
     */
    private void resolve(JSONObject json, String jsonKey, String id, EntityType... types) {
        ResolverUtility.resolveID(() -> json.optString(jsonKey), indexer, resolvedId -> json.put(jsonKey, resolvedId), types);
    }

    public void handleDashboardItemDisplayContext(JSONObject dashboardConfig, SearchInformationProviderFactory f) {
        JSONObject displayContextJSON = dashboardConfig.optJSONObject("itemDisplayContext");
        // Each remapped cluster replaces the entry with the same key inside itemDisplayContext.
        if (displayContextJSON != null) {
            getModelDataJsonMap(dashboardConfig, f).forEach(displayContextJSON::put);
            dashboardConfig.put("itemDisplayContext", displayContextJSON);
        }
    }

    private Map<String, JSONObject> getModelDataJsonMap(JSONObject dashboardConfig, SearchInformationProviderFactory f) {
        // Keys come from an existing map, so toMap cannot hit a duplicate key.
        return DashboardIndexer.getDisplayContextMap(dashboardConfig).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> getModelJsonDataFromCluster(entry.getValue(), f)));
    }

    private void replaceIdsWithNamesInSetupValues(SearchInformationProviderFactory f, SearchSetupInformation setup) {
        // The visitor gets a no-op callback. Only remapDependenciesInValuesToNames changes the
        // setup, turning IDs in values into names.
        SearchModelExternalReferencesVisitor visitor = new SearchModelExternalReferencesVisitor(
                f.getSearchInformationProvider(setup.getSearchType()), setup, r -> {});
        visitor.remapDependenciesInValuesToNames(new GraphDependenciesRemapData(indexer));
    }

    /**
     * The parent setup is remapped first, then each child setup.
     */
    private void replaceIdsWithNamesInCluster(SearchInformationProviderFactory f, SetupInfoCluster cluster) {
        replaceIdsWithNamesInSetupValues(f, cluster.getSetup());
        for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {
            replaceIdsWithNamesInSetupValues(f, entry.getValue());
        }
    }

    private JSONObject getModelJsonDataFromCluster(JSONObject displayContextValue, SearchInformationProviderFactory f) {
        // Read with STORAGE origin and written with COMPARISON origin, so the output is in
        // comparison form rather than the stored layout.
        SetupInfoCluster cluster = SearchModelJsonReader.readCluster(f, displayContextValue, SearchDataEntryOriginEnum.STORAGE);
        // Cleanup runs on the parent setup only, before remapping, while remapping also covers the
        // child setups.
        SearchSetupInformationCleanup.process(cluster.getSetup());
        replaceIdsWithNamesInCluster(f, cluster);

        JSONObject modelJsonData = new JSONObject();
        SearchModelJsonWriter.writeCluster(f, cluster, modelJsonData, SearchDataEntryOriginEnum.COMPARISON);
        return modelJsonData;
    }
}

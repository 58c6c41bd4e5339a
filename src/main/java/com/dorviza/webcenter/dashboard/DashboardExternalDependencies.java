/*
 * Collects, without changing the dashboard, the external references that DashboardSearcher reports
 * through the IDashboardSearchHandler callbacks. Each callback files the found ID under a kind key
 * (saved search, template, project, task type and so on) in a map from block ID to value; roles
 * and groups go to a second map holding lists. The getters then hand out read-only views of one
 * kind each. Because entries are keyed by block ID, a second reference of the same kind in one
 * block replaces the first.
 */
package com.dorviza.webcenter.dashboard;

import static com.dorviza.webcenter.dashboard.DashboardConstants.*;

import com.dorviza.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DashboardExternalDependencies implements IDashboardSearchHandler {

    /**
     * Kind key to a map from block ID, or a fixed settings key, to the referenced ID; inner maps
     * are created on first use.
     */
    private final Map<String, Map<String, String>> externalDependencies = new HashMap<>();

    /**
     * Kind key (roles or groups) to block ID to the non-empty IDs taken from a scripting outcome.
     */
    private final Map<String, Map<String, List<String>>> multiExternalDependencies = new HashMap<>();

    /**
     * Immutable record of a document version reference together with its project and the block it
     * came from, kept in the order found.
     */
    public static class DocumentVersionWithContext {
        public final String documentVersionID;

        public final String projectID;

        public final String blockID;

        public DocumentVersionWithContext(String documentVersionID, String projectID, String blockID) {
            this.documentVersionID = documentVersionID;
            this.projectID = projectID;
            this.blockID = blockID;
        }
    }

    /**
     * Filled by handleDocumentInBlock with one entry per call that carries a non-null document
     * version ID, so repeated references stay as separate entries.
     */
    private final List<DocumentVersionWithContext> referencedDocumentVersions = new ArrayList<>();

    public Map<String, String> getSavedSearches() {
        return getSafe(SAVED_SEARCH);
    }

    public Map<String, String> getApprovalDashboards() {
        return getSafe(DashboardConstants.APPROVAL_DASHBOARD);
    }

    public Map<String, String> getTaskDashboards() {
        return getSafe(DashboardConstants.TASK_DASHBOARD);
    }

    public Map<String, String> getDashboards() {
        return getSafe(DashboardConstants.DASHBOARD);
    }

    public Map<String, String> getTemplates() {
        return getSafe(DashboardConstants.TEMPLATE);
    }

    public Map<String, String> getProjects() {
        return getSafe(DashboardConstants.PROJECT);
    }

    public Map<String, String> getIcons() {
        return getSafe(DashboardConstants.ICON);
    }

    /**
     * Holds task types from task creation buttons keyed by block ID and the settings task type
     * keyed by TASKTYPE_DATA.
     */
    public Map<String, String> getTaskTypes() {
        return getSafe(DashboardConstants.TASKTYPE_ID);
    }

    public Map<String, String> getDashboardScripts() {
        return getSafe(DashboardConstants.SCRIPT_ID);
    }

    public Map<String, List<String>> getRoles() {
        return getSafeMultiple(DashboardConstants.SCRIPTING_ROLES);
    }

    public Map<String, List<String>> getGroups() {
        return getSafeMultiple(DashboardConstants.SCRIPTING_GROUPS);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up here.
     */
    public List<DocumentVersionWithContext> getReferencedDocumentVersions() {
        return referencedDocumentVersions;
    }

    /**
     * A kind that was never recorded gives an immutable empty map rather than null; otherwise an
     * unmodifiable view that still reflects later additions.
     */
    private Map<String, String> getSafe(String key) {
        Map<String, String> map = externalDependencies.get(key);
        if ( map == null ) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(map);
    }

    private Map<String, List<String>> getSafeMultiple(String key) {
        Map<String, List<String>> map = multiExternalDependencies.get(key);
        if ( map == null ) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(map);
    }

    @Override
    public void handleSavedSearchFound(JSONObject currentBlock, String name, String blockID) {
        addDependencyToMap(SAVED_SEARCH, name, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleApprovalDashboard(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleApprovalDashboard(JSONObject currentBlock, String dashboardID, String blockID,
            String propertyKey) {
        addDependencyToMap(APPROVAL_DASHBOARD, dashboardID, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleTaskDashboard(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleTaskDashboard(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
        addDependencyToMap(TASK_DASHBOARD, dashboardID, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleDashboardInBlock(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleDashboardInBlock(JSONObject currentBlock, String dashboardID, String blockID,
            String propertyKey) {
        addDependencyToMap(DASHBOARD, dashboardID, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleTemplateInBlock(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleTemplateInBlock(JSONObject currentBlock, String templateID, String blockID, String propertyKey) {
        addDependencyToMap(TEMPLATE, templateID, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleDocumentInBlock(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleDocumentInBlock(JSONObject currentBlock, String projectID, String documentVersionID,
            String blockID, String propertyKey) {
        // The project is recorded whether or not a document version is given; both land under the
        // same block ID in their own kinds.
        addDependencyToMap(PROJECT, projectID, blockID);

        if ( documentVersionID != null ) {
            addDependencyToMap(DOC_VER_ID, documentVersionID, blockID);
            referencedDocumentVersions.add(new DocumentVersionWithContext(documentVersionID, projectID, blockID));
        }
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleIconInBlock(org.json.JSONObject, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void handleIconInBlock(JSONObject currentBlock, String name, String blockID, String propertyKey) {
        addDependencyToMap(ICON, name, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleSourceTemplateInSettings(org.json.JSONObject, java.lang.String, java.lang.String)
     */
    @Override
    public void handleSourceTemplateInSettings(JSONObject settings, String dashboardID, String propertyKey) {
        // Settings have no block, so the settings member name serves as the inner key; the source
        // template thus shares getTemplates with button templates, under key sourceId.
        addDependencyToMap(TEMPLATE, dashboardID, SOURCE_ID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleCategoryInSettings(org.json.JSONObject, java.lang.String, java.lang.String)
     */
    @Override
    public void handleCategoryInSettings(JSONObject settings, String categoryID, String propertyKey) {
        addDependencyToMap(CATGEORY, categoryID, CATEGORY_DATA);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleGlobalScript(org.json.JSONObject, java.lang.String, java.lang.String)
     */
    @Override
    public void handleGlobalScript(JSONObject block, String scriptId, String blockID) {
        addDependencyToMap(SCRIPT_ID, scriptId, blockID);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleTaskTypeInSettings(org.json.JSONObject, java.lang.String, java.lang.String)
     */
    @Override
    public void handleTaskTypeInSettings(JSONObject settings, String taskTypeID, String propertyKey) {
        // Shares the kind used by task creation buttons; for example a settings task type T1 ends
        // up in getTaskTypes() as taskTypeData mapped to T1.
        addDependencyToMap(TASKTYPE_ID, taskTypeID, TASKTYPE_DATA);
    }

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.dashboard.IDashboardSearchHandler#handleTaskCreationTaskType(org.json.JSONObject, java.lang.String)
     */
    @Override
    public void handleTaskCreationTaskType(JSONObject currentBlock, String blockID) {
        // getJSONObject throws if the taskCreation member is missing, and DashboardSearcher only
        // calls this after checking it; a missing taskTypeId gives an empty string, left to
        // addDependencyToMap to filter.
        String taskTypeId = currentBlock.getJSONObject(DashboardConstants.TASKCREATION_BTN)
                .optString(DashboardConstants.TASKTYPE_ID);
        addDependencyToMap(TASKTYPE_ID, taskTypeId, blockID);
    }

    @Override
    public void handleIdsInScriptingOutcome(JSONObject outcome, String blockID) {
        // Roles and groups of one outcome are stored separately under the same block ID.
        handleOutcomeIds(outcome, SCRIPTING_ROLES, blockID);
        handleOutcomeIds(outcome, SCRIPTING_GROUPS, blockID);
    }

    private void handleOutcomeIds(JSONObject outcome, String field, String blockID) {
        if ( outcome.has(field) ) {
            // Every element is turned into its string form and empty strings are dropped, so [r1,
            // "", r2] is stored as [r1, r2]; the list from Stream.toList is unmodifiable.
            List<String> elements = outcome.getJSONArray(field).toList().stream()
                    .map(Object::toString)
                    .filter(s -> !s.isEmpty())
                    .toList();
            // A later outcome of the same block overwrites this list rather than adding to it.
            addMultiValueDependencyToMap(field, elements, blockID);
        }
    }

    private void addDependencyToMap(String key, String value, String blockId) {
        // Values that StringUtils.checkForValue rejects leave the maps untouched, so no kind map
        // is created for them.
        if (StringUtils.checkForValue(value)) {
            externalDependencies
                    .computeIfAbsent(key, k -> new HashMap<>())
                    .put(blockId, value);
        }
    }

    private void addMultiValueDependencyToMap(String key, List<String> values, String blockId) {
        // A null or empty list records nothing, so a block whose outcome named only empty strings
        // has no entry.
        if ( values != null && !values.isEmpty() ) {
            multiExternalDependencies
                    .computeIfAbsent(key, k -> new HashMap<>())
                    .put(blockId, values);
        }
    }

}

/*
 * Declares callbacks that a dashboard search calls for each kind of reference it finds in
 * dashboard JSON: saved searches, linked dashboards, templates, documents, icons, task types,
 * categories, global scripts and ids in scripting outcomes. Most receive the JSON object holding
 * the reference, the referenced id and a location string.
 */
package com.dorviza.webcenter.dashboard;

import org.json.JSONObject;

public interface IDashboardSearchHandler {

    public void handleSavedSearchFound(JSONObject currentBlock, String blockID, String savedSearchID);

    public void handleApprovalDashboard(JSONObject object, String blockID, String dashboardId, String location);

    public void handleTaskDashboard(JSONObject object, String blockID, String dashboardId, String location);

    public void handleDashboardInBlock(JSONObject object, String blockID, String dashboardId, String location);

    public void handleTemplateInBlock(JSONObject block, String blockID, String templateId, String location);

    public void handleDocumentInBlock(JSONObject block, String blockID, String dId, String didType, String location);

    public void handleIconInBlock(JSONObject block, String blockID, String iDID, String location);

    public void handleSourceTemplateInSettings(JSONObject block, String sourceTemplateId, String location);

    public void handleTaskTypeInSettings(JSONObject block, String taskTypeID, String location);

    public void handleCategoryInSettings(JSONObject settings, String categoryID, String location);

    /**
     * This is the only method with a default body, which does nothing, so implementations need not
     * handle this data.
     */
    default void handlePCMDocRefData(JSONObject settings) {};

    public void handleTaskCreationTaskType(JSONObject settings, String taskTypeID);

    public void handleGlobalScript(JSONObject settings, String scriptID,String location);

    public void handleIdsInScriptingOutcome(JSONObject settings, String idType);
}

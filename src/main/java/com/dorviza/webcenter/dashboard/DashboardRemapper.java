/*
 * Rewrites the IDs that a dashboard's blocks and settings refer to, in place, so they point at the
 * entities the DependencyImporter maps them to. remapDashboard stores the dashboard's reference in
 * source, walks every block through BlockHandlers with a DashboardSearcher that calls back into
 * this handler, writes the edited blocks back, then searches and writes back the settings. Each
 * handler passes a getter and a setter lambda on the JSON to
 * ImportUtils.tryConvertTargetIdentifier together with importer and source, so remapDashboard must
 * set source before any handler runs.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.dashboard.traversal.BlockHandlers;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypeResolvedHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class DashboardRemapper implements IDashboardSearchHandler {
    /**
     * Used by every conversion to resolve identifiers; set once at construction.
     */
    DependencyImporter importer;

    /**
     * Reference of the dashboard being remapped, replaced on each remapDashboard call and passed
     * to every conversion.
     */
    EntityReference source;

    public DashboardRemapper(DependencyImporter importer) {
        this.importer = importer;
    }

    public void remapDashboard(EntityReference dashboardEntity, DashboardConfiguration dashboard) {
        source = dashboardEntity;
        Map<String, JSONObject> blocks = dashboard.getBlocksMap();
        DashboardSearcher searcher = new DashboardSearcher(this);

        for (Map.Entry<String, JSONObject> entry : blocks.entrySet()) {
            String blockID = entry.getKey();
            JSONObject currentBlock = entry.getValue();

            // Handlers change the block JSONObjects held in this map directly, which is why the
            // map itself can be written back afterwards.
            BlockHandlers.get().handle(currentBlock, blockID, searcher);
        }

        // put the blocks back into dashboard entity
        dashboard.setBlocksJSON(new JSONObject(blocks));

        JSONObject settings = dashboard.getSettings();
        // Settings are searched only after all blocks; a dashboard without settings skips this
        // step.
        if (settings != null) {
            searcher.searchInSettings(settings);
            dashboard.setSettings(settings);
        }

    }

    /**
     * Saved search and icon references are left as they are.
     */
    @Override
    public void handleSavedSearchFound(JSONObject currentBlock, String name, String blockID) {
    }

    @Override
    public void handleApprovalDashboard(JSONObject currentBlock, String dashboardID, String blockID,
            String propertyKey) {
        remap(EntityTypes.dashboard, currentBlock, propertyKey);
    }

    @Override
    public void handleTaskDashboard(JSONObject currentBlock, String dashboardID, String blockID, String propertyKey) {
        remap(EntityTypes.dashboard, currentBlock, propertyKey);
    }

    @Override
    public void handleDashboardInBlock(JSONObject currentBlock, String dashboardID, String blockID,
            String propertyKey) {
        remap(EntityTypes.dashboard, currentBlock, propertyKey);
    }

    @Override
    public void handleTemplateInBlock(JSONObject currentBlock, String templateID, String blockID, String propertyKey) {
        // Only values in ID format are converted, with both the template and the project handler
        // offered for the lookup.
        if ( IdGenerator.isIDFormat(templateID) ) {
            ImportUtils.tryConvertTargetIdentifier(() -> currentBlock.optString(propertyKey, null),
                    newId -> currentBlock.put(propertyKey, newId), importer, source,
                    new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});
        }
    }

    @Override
    public void handleDocumentInBlock(JSONObject currentBlock, String projectID, String documentVersionId,
            String blockID, String propertyKey) {
        JSONObject documentInfo = currentBlock.optJSONObject(DashboardConstants.DOCUMENT);

        if ( documentInfo != null ) {
            // The documentVersionId argument is not used; the version is read again from the
            // nested document object, and both it and the project must be in ID format before
            // either is rewritten.
            String docVersionId = documentInfo.optString(DashboardConstants.DOC_VER_ID);

            if ( IdGenerator.isIDFormat(projectID) && IdGenerator.isIDFormat(docVersionId) ) {
                remap(EntityTypes.documentVersion, documentInfo, DashboardConstants.DOC_VER_ID);
                remap(EntityTypes.project, documentInfo, DashboardConstants.PROJECT_ID);
            }
        }
    }

    @Override
    public void handleIconInBlock(JSONObject currentBlock, String name, String blockID, String propertyKey) {
    }

    @Override
    public void handleSourceTemplateInSettings(JSONObject settings, String templateID, String propertyKey) {
        // Unlike handleTemplateInBlock, no ID format check is made here; the searcher only calls
        // this for a value StringUtils.checkForValue accepts.
        ImportUtils.tryConvertTargetIdentifier(() -> settings.optString(propertyKey),
                newId -> settings.put(propertyKey, newId), importer, source,
                new EntityTypeHandler[]{EntityTypes.template, EntityTypes.project});

    }

    @Override
    public void handleCategoryInSettings(JSONObject settings, String categoryID, String propertyKey) {
        // The category ID sits in the id member of the nested categoryData object, so both getter
        // and setter reach through getJSONObject each time.
        ImportUtils.tryConvertTargetIdentifier(() -> settings.getJSONObject(propertyKey).optString("id"),
                newId -> settings.getJSONObject(propertyKey).put("id", newId), importer, "", source,
                new EntityTypeHandler[]{EntityTypes.category});
    }

    @Override
    public void handleTaskTypeInSettings(JSONObject settings, String taskTypeID, String propertyKey) {
        ImportUtils.tryConvertTargetIdentifier(() -> settings.getJSONObject(propertyKey).optString("id"),
                newId -> settings.getJSONObject(propertyKey).put("id", newId), importer, "", source,
                new EntityTypeHandler[]{EntityTypes.taskType});
    }

    @Override
    public void handlePCMDocRefData(JSONObject data) {
        // Rewrites the id member of the given data as an attribute reference.
        remap(EntityTypes.attribute, data, DashboardConstants.PCM_ATTTRIBUTE_ID);
    }

    @Override
    public void handleTaskCreationTaskType(JSONObject currentBlock, String blockID) {
        ImportUtils.tryConvertTargetIdentifier(EntityTypes.taskType,
                () -> currentBlock.getJSONObject(DashboardConstants.TASKCREATION_BTN)
                        .optString(DashboardConstants.TASKTYPE_ID, null),
                newId -> currentBlock.getJSONObject(DashboardConstants.TASKCREATION_BTN)
                        .put(DashboardConstants.TASKTYPE_ID, newId),
                importer, source);
    }

    @Override
    public void handleGlobalScript(JSONObject block, String scriptId, String propertyKey) {
        // A scriptId not in ID format is left as it is.
        if ( IdGenerator.isIDFormat(scriptId) ) {
            remap(EntityTypes.dashboardScript, block, DashboardConstants.SCRIPT_ID);
        }
    }

    @Override
    public void handleIdsInScriptingOutcome(JSONObject outcome, String blockID) {
        handleOutcomeIds(outcome, DashboardConstants.SCRIPTING_ROLES, EntityTypes.role);
        handleOutcomeIds(outcome, DashboardConstants.SCRIPTING_GROUPS, EntityTypes.group);
    }

    private void handleOutcomeIds(final JSONObject outcome, final String field,
            EntityTypeResolvedHandler<?, ?> entityTypeHandler) {
        if ( outcome.has(field) ) {
            // Elements are copied into a list so each converted ID can be set back by index; i is
            // a final copy of ix because the lambdas capture it.
            final List<Object> rawElements = outcome.getJSONArray(field).toList();
            for ( int ix = 0 ; ix < rawElements.size() ; ix++ ) {
                final int i = ix;
                ImportUtils.tryConvertTargetIdentifier(entityTypeHandler, () -> {
                    Object elementObject = rawElements.get(i);
                    if ( elementObject == null ) {
                        return null;
                    }
                    return elementObject.toString();
                }, newId -> rawElements.set(i, newId), importer, source);
            }

            // Entries that are null or empty are removed before the list replaces the JSON array,
            // so [a, null, b] is written back as [a, b].
            List<Object> nonEmpty = rawElements.stream()
                    .filter(s -> s != null && !s.equals(""))
                    .toList();
            outcome.put(field, nonEmpty);
        }
    }

    private <T extends BaseObject> Optional<T> remap(EntityTypeHandler<T> handler, JSONObject currentBlock,
            String propertyKey) {
        // optString with a null default hands null to the converter when the member is missing,
        // instead of an empty string.
        return ImportUtils.tryConvertTargetIdentifier(handler,
                () -> currentBlock.optString(propertyKey, null),
                newId -> currentBlock.put(propertyKey, newId), importer, source);
    }
}

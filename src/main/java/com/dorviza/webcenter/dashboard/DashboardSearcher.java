package com.dorviza.webcenter.dashboard;

import static com.dorviza.webcenter.dashboard.DashboardConstants.*;

import com.dorviza.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks dashboard block and settings JSON and reports each external reference to the handler. The
 * handler decides whether to record the reference or rewrite it.
 */
public class DashboardSearcher {

    private final IDashboardSearchHandler searchHandler;

    public DashboardSearcher(IDashboardSearchHandler searchHandler) {
        this.searchHandler = searchHandler;
    }

    public IDashboardSearchHandler getSearchHandler() {
        return searchHandler;
    }

    public void searchSavedSearchInBlock(String blockID, JSONObject currentBlock) {
        JSONObject savedSearch = currentBlock.optJSONObject(SAVED_SEARCH);
        // Button blocks report a saved search only when their linkType is savedSearch. Other block
        // types report it whenever it is present.
        if ( savedSearch != null && (!isButtonBlock(currentBlock) || currentBlock.optString(
                DashboardConstants.BUTTON_BLOCK_LINK_TYPE, "").equals(SAVED_SEARCH)) ) {
            searchHandler.handleSavedSearchFound(currentBlock, savedSearch.optString(DashboardConstants.NAME), blockID);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced approval dashboard of a block.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchApprovalDashboardInBlock(String blockID, JSONObject currentBlock) {
        // Reported whenever the key exists, even if its value is empty.
        if ( currentBlock.has(APPROVAL_DASHBOARD) ) {
            searchHandler.handleApprovalDashboard(currentBlock, currentBlock.optString(APPROVAL_DASHBOARD), blockID,
                    APPROVAL_DASHBOARD);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced task dashboard of a block.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchTaskDashboardInBlock(String blockID, JSONObject currentBlock) {
        if ( currentBlock.has(TASK_DASHBOARD) ) {
            searchHandler.handleTaskDashboard(currentBlock, currentBlock.optString(TASK_DASHBOARD), blockID,
                    TASK_DASHBOARD);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced dashboard of a block; for button blocks only when they
     * link to a dashboard.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchDashboardInBlock(String blockID, JSONObject currentBlock) {
        if ( currentBlock.has(DASHBOARD) && (!isButtonBlock(currentBlock) || currentBlock.optString(
                DashboardConstants.BUTTON_BLOCK_LINK_TYPE, "").equals(DASHBOARD)) ) {
            searchHandler.handleDashboardInBlock(currentBlock, currentBlock.optString(DASHBOARD), blockID, DASHBOARD);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced task type of a task creation setting.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchTaskTypeInBlock(String blockID, JSONObject currentBlock) {
        // getJSONObject throws if taskCreation is present but is not an object. Button blocks also
        // need the taskCreation linkType.
        if ( currentBlock.has(TASKCREATION_BTN) && currentBlock.getJSONObject(TASKCREATION_BTN).has(TASKTYPE_ID)
                && (!isButtonBlock(currentBlock) || currentBlock.optString(
                DashboardConstants.BUTTON_BLOCK_LINK_TYPE, "").equals(TASKCREATION_BTN)) ) {
            searchHandler.handleTaskCreationTaskType(currentBlock, blockID);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced template if this is a project creation button.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchTemplateInBlock(String blockID, JSONObject currentBlock) {
        // Only button blocks with linkType projectCreation report a template.
        if ( currentBlock.has(TEMPLATE) && isButtonBlock(currentBlock) && BUTTON_BLOCK_LINK_TYPE_PROJECT_CREATION.equals(
                currentBlock.optString(BUTTON_BLOCK_LINK_TYPE)) ) {
            searchHandler.handleTemplateInBlock(currentBlock, currentBlock.optString(TEMPLATE), blockID, TEMPLATE);
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced project and document version of a block's document
     * settings.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchDocumentInBlock(String blockID, JSONObject currentBlock) {
        if ( currentBlock.has(DashboardConstants.DOCUMENT) ) {
            JSONObject documentInfo = currentBlock.getJSONObject(DashboardConstants.DOCUMENT);
            // Reports when either ID is present. The absent one is passed as an empty string, not
            // null.
            if ( documentInfo.has(DashboardConstants.PROJECT_ID) || documentInfo.has(DashboardConstants.DOC_VER_ID) ) {
                searchHandler.handleDocumentInBlock(currentBlock, documentInfo.optString(PROJECT_ID),
                        documentInfo.optString(DOC_VER_ID), blockID, DashboardConstants.DOCUMENT);
            }
        }
    }

    /**
     * Searches for dashboard dependencies in the referenced icon if a custom icon is set on the button.
     *
     * @param blockID ID of the current block
     * @param currentBlock current <code>Block</code>
     */
    public void searchIconInBlock(String blockID, JSONObject currentBlock) {
        if ( currentBlock.has(BUTTON_ICON) ) {
            JSONObject iconInfo = currentBlock.getJSONObject(BUTTON_ICON);
            // getString throws if iconType is missing. Only image icons are reported.
            if ( IMAGE.equals(iconInfo.getString(ICON_TYPE)) ) {
                searchHandler.handleIconInBlock(currentBlock, iconInfo.optString(ICON), blockID, BUTTON_ICON);
            }
        }
    }

    /**
     * Searches for dashboard dependencies in the dashboard settings.
     *
     * @param settings dashboard settings
     */
    void searchInSettings(JSONObject settings) {
        // custom BP template of the dashboard
        if ( settings.has(SOURCE_ID) ) {
            String sourceId = settings.optString(SOURCE_ID);
            if ( StringUtils.checkForValue(sourceId) ) {
                searchHandler.handleSourceTemplateInSettings(settings, sourceId, SOURCE_ID);
            }
        }

        // category of the dashboard
        if ( settings.has(CATEGORY_DATA) ) {
            // A categoryData value that is not an object yields null and is skipped.
            final String categoryId = settings.optJSONObject(CATEGORY_DATA) != null ?
                    settings.optJSONObject(CATEGORY_DATA).optString(DashboardConstants.ID) :
                    null;
            if ( StringUtils.checkForValue(categoryId) ) {
                searchHandler.handleCategoryInSettings(settings, categoryId, CATEGORY_DATA);
            }
        }

        // task type for which the dashboard is configured
        if ( settings.has(TASKTYPE_DATA) ) {
            final String taskTypeId = settings.optJSONObject(TASKTYPE_DATA) != null ?
                    settings.optJSONObject(TASKTYPE_DATA).optString(DashboardConstants.ID) :
                    null;
            if ( StringUtils.checkForValue(taskTypeId) ) {
                searchHandler.handleTaskTypeInSettings(settings, taskTypeId, TASKTYPE_DATA);
            }
        }
    }

    /**
     * Searches the dashboard scripting settings for a scriptId and for scripting outcomes of system-assisted scripts.
     * <p>
     * Any dependencies found, including roles and groups, are passed to the search handler.
     *
     * @param currentBlock current <code>Block</code> with <code>dashboardScripting</code> array entry
     * @param blockId ID of the current block
     */
    public void searchInScripts(String blockId, JSONObject currentBlock) {
        // Only the first user-written entry that has a scriptId is reported.
        Optional<JSONObject> optionalScriptId = findScriptIdBlock(currentBlock);
        optionalScriptId.ifPresent(scriptBlock -> {
            final String scriptName = scriptBlock.optString(SCRIPT_ID, "");
            if ( StringUtils.checkForValue(scriptName) ) {
                searchHandler.handleGlobalScript(scriptBlock, scriptName, blockId);
            }
        });

        for ( final JSONObject outcome : findScriptingOutcomeBlocks(currentBlock) ) {
            searchHandler.handleIdsInScriptingOutcome(outcome, blockId);
        }
    }

    /**
     * For system-assisted dashboard scripting entries finds the supported scripting outcomes, currently `visible`.
     *
     * @param currentBlock current [Block] with `dashboardScripting` array entry
     * @return outcome blocks, if they exist
     */
    public static Collection<JSONObject> findScriptingOutcomeBlocks(JSONObject currentBlock) {
        if ( !currentBlock.has(DASHBOARDSCRIPTING) ) {
            return List.of();
        }

        final ArrayList<JSONObject> result = new ArrayList<>();
        // Only the visible outcome is collected. Editable and required outcomes are not searched.
        final List<String> supportedOutcomes = List.of(SCRIPTING_OUTCOME_VISIBLE);
        findScriptsBySubtype(currentBlock, SCRIPTING_SUBTYPE_SYSTEM_ASSISTED)
                .filter(script -> script.has(SCRIPTING_OUTCOMES))
                .forEach(script -> {
                    final JSONObject outcomes = script.getJSONObject(SCRIPTING_OUTCOMES);
                    for ( final String outcomeKey : supportedOutcomes ) {
                        if ( outcomes.has(outcomeKey) ) {
                            result.add(outcomes.getJSONObject(outcomeKey));
                        }
                    }
                });
        return result;
    }

    /**
     * Finds the first dashboard scripting entry with the user-written subtype that has a script ID.
     *
     * @param currentBlock current <code>Block</code> with <code>dashboardScripting</code> array entry
     * @return block with global script ID
     */
    public static Optional<JSONObject> findScriptIdBlock(JSONObject currentBlock) {
        if ( !currentBlock.has(DASHBOARDSCRIPTING) ) {
            return Optional.empty();
        }
        return findScriptsBySubtype(currentBlock, SCRIPTING_SUBTYPE_USER_WRITTEN)
                .filter(script -> script.has(SCRIPT_ID))
                .findFirst();
    }

    /**
     * Finds every entry of the scripts array under scriptsKey that names a script ID, whatever its
     * subtype: the block's dashboardScripting or the settings' dashboardScripts.
     *
     * @param json block or settings holding the scripts array
     * @param scriptsKey name of the scripts array
     * @return the entries with a script ID, empty when there is no such array
     */
    public static List<JSONObject> findAllScriptIdBlocks(JSONObject json, String scriptsKey) {
        final JSONArray scripts = json.optJSONArray(scriptsKey);
        final List<JSONObject> result = new ArrayList<>();
        for ( int i = 0 ; scripts != null && i < scripts.length() ; i++ ) {
            final JSONObject script = scripts.optJSONObject(i);
            if ( script != null && script.has(SCRIPT_ID) ) {
                result.add(script);
            }
        }
        return result;
    }

    private static Stream<JSONObject> findScriptsBySubtype(final JSONObject currentBlock, final String subtype) {
        // Every entry must be a JSON object, because getJSONObject throws otherwise. Entries
        // without a subType never match.
        final JSONArray scripts = currentBlock.getJSONArray(DASHBOARDSCRIPTING);
        ArrayList<JSONObject> result = new ArrayList<>(scripts.length());
        for ( int i = 0 ; i < scripts.length() ; i++ ) {
            final JSONObject script = scripts.getJSONObject(i);
            if ( subtype.equals(script.optString(SCRIPTING_SUBTYPE, "")) ) {
                result.add(script);
            }
        }
        return result.stream();
    }

    private boolean isButtonBlock(JSONObject currentBlock) {
        // optString returns an empty string when type is absent, so such blocks are not treated as
        // button blocks.
        String type = currentBlock.optString(TYPE);
        return type.equals(DashboardConstants.BUTTON_BLOCK_TYPE);
    }


}

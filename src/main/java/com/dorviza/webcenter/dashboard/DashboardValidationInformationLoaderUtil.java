package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLabelItems;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that turn a dashboard configuration and its search setups into RFDataValue
 * entries, each tagged with the visibility script dependencies of its block.
 */
public class DashboardValidationInformationLoaderUtil {

    /**
     * Registers all required blocks occurrences based on the list of blockConfigurations.
     * @param blockConfigurations
     * @param fields
     * @param labels
     * @param dashboardId
     * @param dashboardVisibilityScriptDependencies
     * @param instancedFieldConfiguration
     * @return required blocks occurrences of a list of blockConfigurations
     */
    public static Set<RFDataValue> getRequiredBlocks(List<Pair<String, BlockSearchInstanceConfig>> blockConfigurations, SearchFields fields, SearchLabelItems labels, String dashboardId, DashboardVisisibilityScriptDependencies dashboardVisibilityScriptDependencies, SearchInstancedFieldConfiguration instancedFieldConfiguration) {
        // Only required blocks are kept, and blocks for which the factory returns an empty
        // Optional are dropped. Each kept value gets its block's dependencies and the dashboard
        // id.
        return blockConfigurations.stream()
                .filter(x -> x.getRight().isRequired())
                .map(x ->
                {
                    String fieldId = x.getRight().getBlockFieldId();
                    String renderfwId = x.getLeft();
                    Set<String> dependencies = getDashboardVisibilityScriptDependencies(dashboardVisibilityScriptDependencies, renderfwId);

                    Optional<RFDataValue> value = DashboardValidationRFDataValueFactory.createRFDataForField(fieldId, fields, labels, instancedFieldConfiguration.getFieldInstanceConfiguration(fieldId));
                    value.ifPresent(v -> {
                        v.setValue("dashboardVisibilityScriptDependencies", dependencies.stream()
                                .map(scriptId -> scriptId.toString())
                                .collect(Collectors.toList()));
                        v.setValue("dashboardId", dashboardId);
                    });

                    return value;
                }
                )
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
    }

    /**
     * Gets the occurrences of all the named user scripts of a certain type based on the list of blockConfigurations.
     * @param type
     * @param blockConfigurations
     * @param fields
     * @param labels
     * @param dashboardId
     * @param dashboardVisibilityScriptDependencies
     * @param instancedFieldConfiguration
     * @return the list of RFDataValue occurrences of the named user scripts
     */
    public static List<RFDataValue> getScriptsOfType(DashboardScriptType type, List<Pair<String, BlockSearchInstanceConfig>> blockConfigurations, SearchFields fields, SearchLabelItems labels, String dashboardId, DashboardVisisibilityScriptDependencies dashboardVisibilityScriptDependencies, SearchInstancedFieldConfiguration instancedFieldConfiguration) {
        // Every block contributes all of its scripts of the requested type. Each script is tagged
        // with that block's field id and dependencies.
        List<RFDataValue> scripts = blockConfigurations.stream()
                .flatMap(x ->
                {
                    String fieldId = x.getRight().getBlockFieldId();
                    String renderfwId = x.getLeft();
                    Set<String> dependencies = getDashboardVisibilityScriptDependencies(dashboardVisibilityScriptDependencies, renderfwId);
                    return x.getRight().getScripts().stream()
                            .filter(u ->  u.getType() == type)
                            .map(namedUserScript ->
                                        DashboardValidationRFDataValueFactory.createRFDataForNamedUserScript(namedUserScript, fieldId, dashboardId, dependencies, fields, labels, instancedFieldConfiguration.getFieldInstanceConfiguration(fieldId))         );
                }).collect(Collectors.toList());

        // List.sort is stable, so sorting by fieldId first and then by name gives name order with
        // ties broken by fieldId. For example, (b,f1),(a,f2),(a,f1) becomes (a,f1),(a,f2),(b,f1).
        // Swapping the two sorts would change the order.
        scripts.sort((s1, s2) -> s1.getString("fieldId").compareTo(s2.getString("fieldId")));
        scripts.sort((s1, s2) -> s1.getString("name").compareTo(s2.getString("name")));

        return scripts;
    }


    /**
     * This method calculates all dashboard visibility script dependencies for all blocks of a certain dashboard.
     * It uses a dashboard configuration and a dashboard as input.
     * @param dashboardConfiguration
     * @param dashboardId
     * @return the dashboard visibility script dependencies mapped to their reference in a DashboardVisisibilityScriptDependencies object
     */
    public static DashboardVisisibilityScriptDependencies calculateDashboardVisibilityScriptsDependencies(DashboardConfiguration dashboardConfiguration, String dashboardId) {
        Map<String, JSONObject> blocks = dashboardConfiguration.getBlocksMap();

        DashboardVisisibilityScriptDependencies scriptDependencies = new DashboardVisisibilityScriptDependencies();

        // The walk starts at the root. Blocks not reachable from it get neither dependencies nor a
        // renderfwId mapping.
        String rootId = dashboardConfiguration.getRootBlockId();
        calculateDashboardVisibilityScriptsDependenciesRec(dashboardId, rootId, blocks, scriptDependencies);

        return scriptDependencies;
    }

    /**
     * Calculates the visibility script dependencies for a single dashboard through recursion.
     * @param dashboardId
     * @param blockId
     * @param blocks
     * @param scriptDependencies
     */
    public static void calculateDashboardVisibilityScriptsDependenciesRec(String dashboardId, String blockId,
                                                                          Map<String, JSONObject> blocks,
                                                                          DashboardVisisibilityScriptDependencies scriptDependencies) {
        // Every block id reached from the root must be a key of blocks, because the block is used
        // without a null check.
        JSONObject block = blocks.get(blockId);

        if (block.has("dashboardScripting")) {
            JSONArray scripts = block.getJSONArray("dashboardScripting");

            // Only the first entry of dashboardScripting counts, and it is stored under this
            // block's id.
            if (scripts.length() > 0) {
                JSONObject scriptObject = scripts.getJSONObject(0);
                scriptDependencies.addDashboardVisibilityScript(dashboardId, blockId, scriptObject.toString());
                // The block depends on its own script, so its children inherit that dependency
                // through the step below.
                scriptDependencies.addVisibiliyScriptDependencyForBlock(blockId, dashboardId, blockId);
            }
        }

        if(block.has("renderfwId")) {
            scriptDependencies.addRenderfwIdToBlockIdEntry(block.getString("renderfwId"), blockId);
        }

        if (block.has("childBlockIds")) {
            // Read after this block's own script has been registered, so children get the block's
            // own script together with everything inherited from its ancestors.
            Set<String> parentDependencies = scriptDependencies.getVisibiliyScriptDependencyForBlock(blockId);

            JSONArray childBlockIds = block.getJSONArray("childBlockIds");

            for (int i = 0; i < childBlockIds.length(); i++) {
                String childBlockId = childBlockIds.getString(i);
                // A child receives its parent's dependencies before its own recursion, so the
                // child's children inherit them as well.
                scriptDependencies.addVisibiliyScriptsDependencyForBlock(childBlockId, parentDependencies);

                calculateDashboardVisibilityScriptsDependenciesRec(dashboardId, childBlockId, blocks, scriptDependencies);
            }
        }
    }

    /**
     * Get all visibility script dependencies of a block, based on his renderfwId.
     * @param dashboardVisibilityScriptDependencies
     * @param renderfwId
     * @return the dashboard visibility script dependencies of a block, based on his renderfwId
     */
    public static Set<String> getDashboardVisibilityScriptDependencies(DashboardVisisibilityScriptDependencies dashboardVisibilityScriptDependencies, String renderfwId) {
        String blockId = dashboardVisibilityScriptDependencies.getBlockIdForRenderfwId(renderfwId);

        return getDashboardVisibilityScriptDependenciesForBlockId(dashboardVisibilityScriptDependencies, blockId);
    }

    /**
     * Gets all visibility script dependencies of a block, based on the block id.
     * @param dashboardVisibilityScriptDependencies
     * @param blockId
     * @return the dashboard visibility script dependencies of a block, based on the block id
     */
    public static Set<String> getDashboardVisibilityScriptDependenciesForBlockId(DashboardVisisibilityScriptDependencies dashboardVisibilityScriptDependencies, String blockId) {
        // A new set is built on every call, so callers can change it without touching the stored
        // dependencies. Either source may be null and is then skipped.
        Set<String> dependencies = new HashSet<>();

        if (dashboardVisibilityScriptDependencies.getParentVisibilityScriptDependencies() != null) {
            dependencies.addAll(dashboardVisibilityScriptDependencies.getParentVisibilityScriptDependencies());
        }

        if (dashboardVisibilityScriptDependencies.getVisibiliyScriptDependencyForBlock(blockId) != null) {
            dependencies.addAll(dashboardVisibilityScriptDependencies.getVisibiliyScriptDependencyForBlock(blockId));
        }

        return dependencies;
    }


    /**
     * Gets the required columns occurrences of the current SearchSetupInformation.
     * @param setupInformation
     * @param searchInformationFactory
     * @return the required columns occurrences of the current SearchSetupInformation
     */
    static Set<RFDataValue> getRequiredColumns(SearchSetupInformation setupInformation, SearchInformationProviderFactory searchInformationFactory) {
        // A child setup is read with the fields of its own search type and its own labels, not
        // those of the enclosing dashboard.
        List<SearchDisplayColumn> displayColumns = setupInformation.getDisplayColumns().getList();
        SearchFields docrefFields = searchInformationFactory.getSearchInformationProvider(setupInformation.getSearchType()).getFields();
        SearchLabelItems docRefLabelItems = setupInformation.getLabelItems();
        SearchInstancedFieldConfiguration instancedFieldConfiguration = setupInformation.getInstancedFieldConfiguration();

        return getRequiredDisplayColumns(displayColumns, docrefFields, docRefLabelItems, instancedFieldConfiguration);
    }

    /**
     * Gets the required display columns based on the occurrences of the given displayColumns.
     * @param displayColumns
     * @param fields
     * @param labels
     * @param instancedFieldConfiguration
     * @return the required display columns based on the occurrences of the given displayColumns
     */
    public static Set<RFDataValue> getRequiredDisplayColumns(List<SearchDisplayColumn> displayColumns, SearchFields fields, SearchLabelItems labels, SearchInstancedFieldConfiguration instancedFieldConfiguration) {
        // Only required columns are kept, and columns for which the factory returns an empty
        // Optional are dropped.
        return displayColumns.stream()
                .filter(displayColumn -> displayColumn.isRequired())
                .map(displayColumn -> {
                            String fieldId = displayColumn.getFieldId();
                            return DashboardValidationRFDataValueFactory.createRFDataForField(fieldId, fields, labels, instancedFieldConfiguration.getFieldInstanceConfiguration(fieldId));
                        }
                )
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());
    }


    /**
     * Gets the sub-dashboards of a list layout in the form of RFDataValues.
     * @param setupInformation
     * @param fieldId
     * @param parentDashboardId
     * @param dependencies
     * @return the sub-dashboards of a list layout
     */
    static Set<RFDataValue> getSubDashboardsOfListLayout(SearchSetupInformation setupInformation, String fieldId, String parentDashboardId, Set<String> dependencies) {
        // Holds at most one entry. It stays empty unless the drill-down option is enabled and the
        // drill-down id passes isCorrectDashboardId.
        Set<RFDataValue> docRefSubDashboards = new HashSet<>();

        if (isLayoutOptionEnabled(setupInformation, SearchLayoutOptions.Setting.OPTION_SHOW_DRILLDOWN_IN_DASHBOARD)) {
            //check if the list layout uses a drilldown dashboard
            String drilldownDashboardId = getStringLayoutOption(setupInformation, SearchLayoutOptions.Setting.OPTION_DRILLDOWN_DASHBOARD_ID);
            if (isCorrectDashboardId(drilldownDashboardId)) {
                RFDataValue dashboardRFData = DashboardValidationRFDataValueFactory.createRFDataForSubDashboard(fieldId, parentDashboardId, dependencies, drilldownDashboardId);
                docRefSubDashboards.add(dashboardRFData);
            }
        }

        return docRefSubDashboards;
    }

    static boolean isCorrectDashboardId(String id)
    {
        // Rejects blank ids and the "no-dashboard-id-found" value.
        return StringUtils.checkForValue(id) && !"no-dashboard-id-found".equals(id);
    }

    static boolean isLayoutOptionEnabled(SearchSetupInformation setupInformation, SearchLayoutOptions.Setting layoutOption) {
        return getBooleanLayoutOption(setupInformation, layoutOption);
    }

    private static boolean getBooleanLayoutOption(SearchSetupInformation setupInformation, SearchLayoutOptions.Setting layoutOption) {
        return setupInformation.getLayoutOptions().getBooleanOption(layoutOption);
    }

    static String getStringLayoutOption(SearchSetupInformation setupInformation, SearchLayoutOptions.Setting layoutOption) {
        return setupInformation.getLayoutOptions().getStringOption(layoutOption);
    }
}

package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLabelItems;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.ItemListsSearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * Collects validation information for the given dashboards, for the dashboards embedded in them,
 * and for sub-dashboards with a different search context that they reference. Dashboard loads are
 * queued on one FetchHandler and resolved together by getValidationInformation.
 */
public class DashboardValidationInformationLoader {

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to loadDashboardFactory.
     */
    FetchHandler fh = new FetchHandler();
    Function<String, FetchResult<Dashboard>> loadDashboard;
    SearchInformationProviderFactory searchInformationFactory;
    Map<String, DashboardValidationInformation> dashboardToValidationInfo;
    List<String> dashboardIds;

    /**
     * The factory receives this loader's own handler, so every dashboard load is queued on the
     * handler that getValidationInformation later drives.
     */
    DashboardValidationInformationLoader(Function<FetchHandler, Function<String, FetchResult<Dashboard>>> loadDashboardFactory,
                                         SearchInformationProviderFactory searchInformationFactory,
                                         List<String> dashboardIds) {
        this.loadDashboard = loadDashboardFactory.apply(fh);
        this.searchInformationFactory = searchInformationFactory;
        this.dashboardIds = dashboardIds;
    }

    /**
     * Loads all data (including the data of sub-dashboards) and returns a map of dashboard id to validation information.
     *
     * @return the dashboard information
     * @throws SQLException the sqlexception
     * @throws Exception the exception
     */
    public Map<String, DashboardValidationInformation> getValidationInformation() throws SQLException, Exception {
        // Only the first successful call fetches anything; later calls return the same map
        // without loading again. A failed load leaves no map, so the next call loads anew.
        if (dashboardToValidationInfo == null) {
            // The map must exist before loading starts, because
            // loadValidationInformationForDashboards reads it while queuing fetches.
            dashboardToValidationInfo = new HashMap<>();

            //Start fetching & resolving all FetchResults.
            try {
                fh.loadAllAndGet(loadValidationInformationForAllDashboards());
            } catch (Exception e) {
                dashboardToValidationInfo = null;
                throw e;
            }

        }

        return dashboardToValidationInfo;
    }

    private FetchResult<Void> loadValidationInformationForAllDashboards() {
        // This result only serves as the place where errors from every nested fetch bubble to.
        FetchResult<Void> result = FetchResult.nop();

        loadValidationInformationForDashboards(result, dashboardIds);

        return result;
    }


    /**
     * Loads the validation information for dashboards and stores it in the dashboardToValidationInfo map.
     * Additionally, checks for every dashboard if sub-dashboards with different search context are existing.
     * If some are found, the validation information of them will be added as well.
     * @param errorsBubbleTo
     * @param dashboardIds
     */
    private void loadValidationInformationForDashboards(FetchResult<Void> errorsBubbleTo, List<String> dashboardIds) {
        // Ids already present in the map are skipped. A reference chain that returns to a stored
        // dashboard therefore stops instead of loading it again.
        for (String dashboardId : dashboardIds) {

            if (dashboardToValidationInfo.get(dashboardId) == null) {
                // Top-level dashboards have no enclosing block, so there are no parent visibility
                // script dependencies.
                getValidationInfoForDashboard(dashboardId, errorsBubbleTo, null)
                        .errorsBubbleTo(errorsBubbleTo)
                .consume(validationInfo -> {

                    // Stored before recursing, so a sub-dashboard that refers back to this id
                    // finds it in the map and skips it.
                    dashboardToValidationInfo.put(dashboardId, validationInfo.getRight());

                    //load sub-dashboards with different search context
                    List<RFDataValue> subDashboardsWithDifferentContext = validationInfo.getRight().getSubDashboardsWithDifferentContext();
                    // Entries without a subDashboardId value are dropped and never loaded.
                    List<String> subDashboardIds = subDashboardsWithDifferentContext.stream()
                            .map(subdashboardWithDifferentContext -> subdashboardWithDifferentContext.getString("subDashboardId"))
                            .filter(id -> id != null)
                            .collect(Collectors.toList());

                    // Nested loads share the same error target, so any failure anywhere reaches
                    // the one result passed to loadAllAndGet.
                    loadValidationInformationForDashboards(errorsBubbleTo, subDashboardIds);
                });
            }
        }
    }

    /**
     * * Gets the validation information for a dashboard, where the dashboard-id is provided.
     * Additionally, the dashboardDependencies can be provided. Together with the dashboardId, the dashboard visibility scripts
     * for each block can be calculated.
     * This method returns a FetchResult containing the validation information of the dashboard in the Pair right value.
     * @param dashboardId
     * @param errorsBubbleTo
     * @param parentVisibilityScriptDependencies
     * @return validation information of the dashboard
     */
    private FetchResult<Pair<String, DashboardValidationInformation>> getValidationInfoForDashboard(String dashboardId, FetchResult<Void> errorsBubbleTo, Set<String> parentVisibilityScriptDependencies) {
        // Resolved exactly once: either at once for a missing dashboard, or after all embedded
        // sub-dashboards have resolved.
        FetchResult<Pair<String, DashboardValidationInformation>> result = new FetchResult<>();

        // Filled with the embedded sub-dashboards' information first and this dashboard's own
        // entries last.
        DashboardValidationInformation validationInfo = new DashboardValidationInformation();

        loadDashboard.apply(dashboardId)
                .errorsBubbleTo(errorsBubbleTo)
                .consume(dashboard -> {
                    // A missing dashboard still resolves, with an empty name and empty
                    // information, so the result never stays pending and adds nothing to its
                    // parent.
                    if (dashboard != null) {
                        JSONObject dashboardConfigurationJSON = new JSONObject(dashboard.getConfiguration());
                        DashboardConfiguration dashboardConfiguration = DashboardConfigurationFactory.parseDashboardWithoutMigration(dashboardConfigurationJSON);
                        List<DashboardConfiguration.SubDashboard> subDashboards = DashboardConfiguration.getSubDashboardsForValidation(dashboardConfiguration);
                        DashboardVisisibilityScriptDependencies dependencies = DashboardValidationInformationLoaderUtil.calculateDashboardVisibilityScriptsDependencies(dashboardConfiguration, dashboardId);
                        // Dependencies inherited from the block that embeds this dashboard. They
                        // are null for a top-level dashboard.
                        dependencies.setParentVisibilityScriptDependencies(parentVisibilityScriptDependencies);

                        fh.all(subDashboards.stream()
                                .map(subdashboard -> {
                                    // The embedding block's dependencies become the
                                    // sub-dashboard's parent dependencies. Every item inside it
                                    // then also depends on the visibility scripts of the blocks
                                    // around it.
                                    return getValidationInfoForDashboard(subdashboard.dashboardId, errorsBubbleTo, DashboardValidationInformationLoaderUtil.getDashboardVisibilityScriptDependenciesForBlockId(dependencies, subdashboard.parentBlockId));
                                })
                                // for the fetch result to trigger
                                .collect(Collectors.toList()))
                                .errorsBubbleTo(errorsBubbleTo)
                                .consume(results -> {
                                    // Sorting by dashboard name makes the merge order independent
                                    // of the order in which fetches complete. A missing
                                    // dashboard's empty name sorts first.
                                    results.sort((d1, d2) -> d1.getLeft().compareTo(d2.getLeft()));
                                    for (Pair<String, DashboardValidationInformation> subValidationInfo : results) {
                                        validationInfo.addAll(subValidationInfo.getRight());
                                    }

                                    // This dashboard's own entries are added after all
                                    // sub-dashboard entries.
                                    validationInfo.addAll(getRequiredFieldsAndScripts(dashboardConfiguration, dependencies, dashboardId));

                                    result.resolve(new Pair<String, DashboardValidationInformation>(dashboard.getName(), validationInfo));
                                });
                    } else {
                        result.resolve(new Pair<String, DashboardValidationInformation>("", validationInfo));
                    }
                });

        return result;
    }

    /**
     * Gets the required fields and scripts data for a given dashboard configuration and also checks for used sub-dashboards (with different search context) of the current dashboard.
     * Any found required fields, scripts and sub-dashboards occurrence is registered with the dashboard visibility script dependencies of its view.
     * This method does not perform any db requests (like other methods above).
     *
     * @param dashboardConfiguration
     * @param dashboardVisibilityScriptDependencies
     * @param dashboardId
     * @return the required fields and scripts of a dashboard configuration
     */
    private DashboardValidationInformation getRequiredFieldsAndScripts(DashboardConfiguration dashboardConfiguration, DashboardVisisibilityScriptDependencies dashboardVisibilityScriptDependencies, String dashboardId) {
        // Builds the entries for one dashboard from its configuration alone; no fetch is queued
        // here.
        DashboardValidationInformation validationInfo = new DashboardValidationInformation();

        Map<String, JSONObject> itemDisplayContexts = dashboardConfiguration.getDisplayContextMap();

        // Visibility scripts are added once per dashboard, not once per display context.
        validationInfo.addDashboardVisibilityScripts(dashboardVisibilityScriptDependencies.getDashboardVisibilityScripts());


        for (JSONObject itemDisplayContext : itemDisplayContexts.values()) {

            // A configuration without a version is read as FRONTEND-origin data; otherwise it is
            // read as STORAGE data.
            SetupInfoCluster searchSetupCluster = SearchModelReadWriteUtilShared.readSearchSetupInfoClusterFromJson(searchInformationFactory, itemDisplayContext, dashboardConfiguration.getVersion() == null ? SearchDataEntryOriginEnum.FRONTEND : SearchDataEntryOriginEnum.STORAGE);
            SearchFields fields = searchInformationFactory.getSearchInformationProvider(searchSetupCluster.getSetup().getSearchType()).getFields();
            SearchLabelItems labelItems = searchSetupCluster.getSetup().getLabelItems();

            SearchInstancedFieldConfiguration instancedFieldConfiguration = searchSetupCluster.getSetup().getInstancedFieldConfiguration();

            // The left side of each pair is the block's renderfwId; the right side is its block
            // configuration.
            List<Pair<String, BlockSearchInstanceConfig>> blockConfigurations = instancedFieldConfiguration.ofType(BlockSearchInstanceConfig.class);

            //register all required fields occurrences
            Set<RFDataValue> requiredBlocks = DashboardValidationInformationLoaderUtil.getRequiredBlocks(blockConfigurations, fields, labelItems, dashboardId, dashboardVisibilityScriptDependencies, instancedFieldConfiguration);
            validationInfo.addRequiredFields(requiredBlocks);

            // get all validation scripts
            List<RFDataValue> validationScripts = DashboardValidationInformationLoaderUtil.getScriptsOfType(DashboardScriptType.VALIDATION, blockConfigurations, fields, labelItems, dashboardId, dashboardVisibilityScriptDependencies, instancedFieldConfiguration);
            validationInfo.addValidationScripts(validationScripts);

            // get all before-validation scripts
            List<RFDataValue> beforeValidationScrips = DashboardValidationInformationLoaderUtil.getScriptsOfType(DashboardScriptType.BEFOREVALIDATION, blockConfigurations, fields, labelItems, dashboardId, dashboardVisibilityScriptDependencies, instancedFieldConfiguration);
            validationInfo.addBeforeValidationScripts(beforeValidationScrips);

            // get all visibility scripts
            List<RFDataValue> visibilityScripts = DashboardValidationInformationLoaderUtil.getScriptsOfType(DashboardScriptType.VISIBILITY, blockConfigurations, fields, labelItems, dashboardId, dashboardVisibilityScriptDependencies, instancedFieldConfiguration);
            validationInfo.addVisibilityScripts(visibilityScripts);

            //register all sub-dashboards with different context as well
            for (Pair<String, BlockSearchInstanceConfig> pair : blockConfigurations) {
                BlockSearchInstanceConfig block = pair.getRight();
                String fieldId = block.getBlockFieldId();
                String renderfwId = pair.getLeft();
                // Dependencies are looked up by renderfwId, the same way getRequiredBlocks and
                // getScriptsOfType do.
                Set<String> dependencies = DashboardValidationInformationLoaderUtil.getDashboardVisibilityScriptDependencies(dashboardVisibilityScriptDependencies, renderfwId);
                // A field configuration that is not an ItemListsSearchInstanceConfig throws
                // ClassCastException at the cast. The empty catch then skips only that block.
                try {
                    ItemListsSearchInstanceConfig fieldConfig = (ItemListsSearchInstanceConfig) searchSetupCluster.getSetup().getInstancedFieldConfiguration().getFieldInstanceConfiguration(fieldId);
                    if (fieldConfig != null) {
                        String setupId = fieldConfig.getSetupid();

                        // A non-blank setupId with a matching child setup means the item list
                        // carries its own search setup. Otherwise only the "dashboard" display
                        // mode is checked.
                        if (StringUtils.checkForValue(setupId) && searchSetupCluster.getChildSetups().get(setupId) != null) {

                            SearchSetupInformation setup = searchSetupCluster.getChildSetups().get(setupId);
                            boolean isDocRefAdded = false;

                            // register required fields of a sub-dashboard as well
                            Set<RFDataValue> requiredColumns = DashboardValidationInformationLoaderUtil.getRequiredColumns(setup, searchInformationFactory);
                            // A required-columns entry is added only when at least one column is
                            // required.
                            if (requiredColumns.size() > 0) {
                                RFDataValue requiredFieldsDocRef = DashboardValidationRFDataValueFactory.createRFDataRequiredColumns(fieldId, dashboardId, dependencies, requiredColumns);
                                validationInfo.addRequiredField(requiredFieldsDocRef);
                            }

                            String initialResultsStyle = DashboardValidationInformationLoaderUtil.getStringLayoutOption(setup, SearchLayoutOptions.Setting.OPTION_INITIALRESULTSSTYLE);
                            SearchDisplayStyleEnum displayStyle = SearchDisplayStyleEnum.lookupByStringId(initialResultsStyle);
                            // An unknown style id yields null and falls through to the blank-id
                            // entry below.
                            if (displayStyle != null) {
                                switch (displayStyle) {
                                    case LIST:
                                        Set<RFDataValue> listLayoutExternalDashboardReferences = DashboardValidationInformationLoaderUtil.getSubDashboardsOfListLayout(setup, fieldId, dashboardId, dependencies);
                                        validationInfo.addSubDashboardsWithDifferentContext(listLayoutExternalDashboardReferences);
                                        // Set even when the returned set is empty, so a LIST
                                        // layout never gets the blank-id entry.
                                        isDocRefAdded = true;
                                        break;
                                    default:
                                        break;
                                }
                            }

                            //if no sub-dashboard with different context is used by the sub-dashboard, add it to the set of dashboards with different context to be validated.
                            if(!isDocRefAdded){
                                // An empty dashboard id marks a reference that has no drill-down
                                // dashboard.
                                RFDataValue documentReferenceWithoutDrilldown = DashboardValidationRFDataValueFactory.createRFDataForSubDashboard(fieldId, dashboardId, dependencies, "");
                                validationInfo.addSubDashboardWithDifferentContext(documentReferenceWithoutDrilldown);
                            }

                        } else if ("dashboard".equals(fieldConfig.getDisplayModus())) {
                            // Reached only when setupId is blank or has no child setup. The id is
                            // kept only if isCorrectDashboardId accepts it.
                            String dashboardResultLayoutDashboardId = fieldConfig.getDashboardLayoutDashboard();
                            if(DashboardValidationInformationLoaderUtil.isCorrectDashboardId(dashboardResultLayoutDashboardId))
                            {
                                RFDataValue dashboardRFData = DashboardValidationRFDataValueFactory.createRFDataForSubDashboard(fieldId, dashboardId, dependencies, dashboardResultLayoutDashboardId);
                                validationInfo.addSubDashboardWithDifferentContext(dashboardRFData);
                            }
                        }
                    }

                } catch (ClassCastException e) {
                }
            }

        }

        return validationInfo;
    }


}

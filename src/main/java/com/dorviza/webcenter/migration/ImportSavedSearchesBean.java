/*
 * Imports saved searches from a self-contained project, handling each search in its own
 * sub-transaction, and returns an XML report. For each item, importItemsImpl first stores the
 * item's project statuses through ImportProjectsBean, then calls addSavedSearchToDatabase. That
 * method remaps the search criteria's external references to target IDs, then either updates a
 * global search with the same name or inserts a new one. It then attaches visibility filters
 * through importSavedSearchVisibilityObject. If an item fails, only that item's sub-transaction is
 * rolled back and an error element replaces its partial report, so later items are still imported.
 * Each create or update publishes an event on the event bus.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.savedsearch.SavedSearchCreatedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityDB;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.io.SearchModelReadWriteUtilShared;
import com.dorviza.webcenter.search.model.io.SearchModelXmlReader;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;
import com.dorviza.webcenter.search.model.utils.SearchExternalReferenceUtils;
import com.dorviza.webcenter.src.migration.ImportDashboardFeedback;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.xml.SavedSearchXml;
import com.valvonex.wc.ejb.ErrorTag;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportSavedSearchesBean extends GenericImportBean<ImportSavedSearch> {

    private static final Logger _logger = LogMgr.getLogger(ImportSavedSearchesBean.class);
    private static final String  SSEARCH_MIGRATED       = "saved_search_migrated";

    /**
     * Used to write the project statuses an imported search relies on before the search itself is
     * stored.
     */
    @EJB private  ImportProjectsBean importProjectsBean;
    @EJB private EventBusBean eventbus;

    @Override
    protected Logger getLogger() {
        return _logger;
    }

    @Override
    protected List<ImportSavedSearch> getImportItems(ImportSelfContainedProject selfContainedProject) {
        return selfContainedProject.getSavedSearches();
    }

    @Override
    protected String importItemsImpl(AppContext ctx, Operator operator, final MigrationChangeComment comment,
                                     List<ImportSavedSearch> items, ImportSelfContainedProject selfContainedProject)
            throws SQLException, NameConflictException, Exception {

        // Collects the report for every item. An item's fragment is added only after its commit
        // succeeds, so a failed item contributes just its error element.
        StringBuilder resultBuffer = new StringBuilder();

        for (ImportSavedSearch importSavedSearch : items) {
            // Each search gets its own sub-transaction on the context's connection. It is
            // committed on success, rolled back on any exception, and closed in the finally block
            // in every case.
            SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
            try {
                StringBuilder sSearchBuffer = new StringBuilder();
                // This element wraps both the project status output and the saved search output
                // for the item.
                sSearchBuffer.append(Xml.getBeginTag(SSEARCH_MIGRATED));

                //Add the project status to the database
                sSearchBuffer.append(importProjectsBean.addProjectStatusesToDatabase(ctx, operator, comment,importSavedSearch.getProjectStatusList(), Optional.empty()));
                //Add the saved search to the database
                sSearchBuffer.append(addSavedSearchToDatabase(ctx, operator, comment, importSavedSearch, selfContainedProject.getExportDepObjectMap()));

                sSearchBuffer.append(Xml.getEndTag(SSEARCH_MIGRATED));
                // The commit comes before the fragment is appended, so the report lists only items
                // that were stored.
                t.commit();
                resultBuffer.append(sSearchBuffer);
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "Import of Saved Search Failed", e);
                resultBuffer.append(Xml.getBeginTag(SSEARCH_MIGRATED));
                // The SQL message is XML-encoded because it is embedded in the report text; the
                // generic exception branch below reports a fixed text without details.
                resultBuffer.append(generateImportErrorMessage("SQL Exception thrown. Import of Saved Search Failed. Details: "+XMLUtils.encodeXml(e.getMessage())));
                resultBuffer.append(Xml.getEndTag(SSEARCH_MIGRATED));

                // A rollback failure is only logged, so the loop can go on with the next search.
                try {
                    t.rollback(); // rollback any changes we did to break out of the method with no side-effects.
                } catch (Exception ex) {
                    _logger.log(Level.SEVERE, ex.getMessage());
                }
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Import of Saved Search Failed", e);
                resultBuffer.append(Xml.getBeginTag(SSEARCH_MIGRATED));
                resultBuffer.append(generateImportErrorMessage("Unknown Exception thrown. Import of Saved Search Failed."));
                resultBuffer.append(Xml.getEndTag(SSEARCH_MIGRATED));

                try {
                    t.rollback(); // rollback any changes we did to break out of the method with no side-effects.
                } catch (Exception ex) {
                    _logger.log(Level.SEVERE, ex.getMessage());
                }
            } finally {
                // Closing happens after either commit or rollback, so every item releases its
                // sub-transaction.
                t.close();
            }
        }

        return resultBuffer.toString();
    }

    /**
     * Remaps, stores and reports a single saved search. If the remap check, or the reading and
     * remapping of the criteria, publishes any error, the method returns only the collected
     * messages and writes nothing to the database for this search. Otherwise the returned XML
     * holds any warnings and messages, followed by the stored search as reloaded from the
     * database.
     */
    private String addSavedSearchToDatabase(AppContext ctx, Operator operator, final MigrationChangeComment comment, ImportSavedSearch importSavedSearch,
                                            Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> dependencyMap)
            throws SQLException, Exception {

        // The imported search is always assigned to the importing operator, whatever user it had
        // in the export.
        String curUserID = operator.getUserID();
        StringBuilder resultXML = new StringBuilder();

        // Prepare the saved search from ImportSearch
        SavedSearch savedSearchForImport = importSavedSearch.getSavedSearch();

        // The information provider chosen by the search type drives both the parsing and the
        // rewriting of the criteria XML below.
        SearchInformationProviderFactory factory = SearchPagesInfoCollectionApp.getInstance(ctx);
        SearchInformationProvider info = factory.getSearchInformationProvider(savedSearchForImport.getType());

        // get the actual query xml
        String searchCriteriaXml = savedSearchForImport.getXmlCriteria();

        //remapping - remap the external references (metadata fields, role groups, quartz batches, saved references etc.)
        final boolean[] hasError = new boolean[1];
        // Errors set the flag through a one-element array, because the anonymous class can only
        // capture effectively final locals. Errors and warnings are both appended to the result,
        // but only errors stop the import.
        RemapErrorHandler errorHandler = new RemapErrorHandler() {
            @Override
            public void publishError(ErrorTag error) {
                hasError[0] = true;
                resultXML.append(generateImportErrorMessage(error.render(null)));
            }
            @Override
            public void publishWarning(ErrorTag warning) {
                resultXML.append(generateImportWarningMessage(warning.render(null)));
            }
        };

        SearchTypeCheckInfo typeCheckData = savedSearchForImport.getTypeCheckData();
        // This first pass checks the type information exported with the search and builds the
        // remap data used by both later steps.
        SearchDependenciesRemapData remapData =  SearchExternalReferenceUtils.checkAndLoadRemapData(info, typeCheckData, errorHandler);

        // This exit stops before the criteria XML is parsed when the remap data could not be built
        // cleanly.
        if (hasError[0]) {
            return resultXML.toString();
        }

        // The criteria are parsed while references are replaced with target IDs; remapDependencies
        // then applies the same remap data to the parsed setup through a SetupInfoCluster.
        SearchSetupInformation searchSetup = SearchModelXmlReader.readWithRemapping(info, searchCriteriaXml, remapData, errorHandler);
        SearchExternalReferenceUtils.remapDependencies(factory, new SetupInfoCluster(searchSetup), remapData, errorHandler);

        // A dashboard attached to the search is passed through
        // ImportDashboardFeedback.prepareForImport and put back before the XML is written out.
        if(searchSetup.getDashboardConfiguration().hasDashboard()) {
            DashboardConfiguration dashboardConfiguration = searchSetup.getDashboardConfiguration().getDashboard();
            dashboardConfiguration = ImportDashboardFeedback.prepareForImport(ctx, dashboardConfiguration);
            searchSetup.getDashboardConfiguration().setDashboard(dashboardConfiguration);
        }
        // The criteria text is regenerated from the remapped model, so the stored XML holds target
        // references rather than exported ones.
        searchCriteriaXml = SearchModelReadWriteUtilShared.writeSearchSetupInformationToXml(info, searchSetup);

        // This second check catches errors published while reading and remapping, and returns
        // before any database write.
        if (hasError[0]) {
            return resultXML.toString();
        }

        // remap to the correct ID's of the target

        savedSearchForImport.setXmlCriteria(searchCriteriaXml);
        savedSearchForImport.setUserID(curUserID);

        // Check if there exists a saved search by that name in the target
        SavedSearchDB ssDB = new SavedSearchDB();
        // The finder's return value is ignored. Whether a match exists is decided below from the
        // state of the filled object.
        SavedSearch existingSavedSearch = new SavedSearch();
        ssDB.findGlobalSavedSearchByName(ctx, savedSearchForImport.getName(), existingSavedSearch);

        String sSearchID = existingSavedSearch.getObjectID();
        // A record counts as existing if it was loaded or if its object ID has a valid ID format.
        if (existingSavedSearch.isLoaded() || IdGenerator.isIDFormat(sSearchID)) {
            // check type
            if(!existingSavedSearch.getType().equalsIgnoreCase(savedSearchForImport.getType()) || existingSavedSearch.getScopeType() != 0) {
                resultXML.append(generateImportErrorMessage("Found a matching saved search but it is of a different type or it is a personal search."));
            }
            else {
                sSearchID = existingSavedSearch.getObjectID();
                // Taking the existing object ID makes update overwrite the stored record in place
                // instead of creating a second search with the same name.
                savedSearchForImport.setObjectID(sSearchID);
                SearchModelReadWriteUtilShared.updateSavedSearchInfo(info, savedSearchForImport);
                ssDB.update(ctx, savedSearchForImport);
                importSavedSearch.modify();
                // The event receives the existing record as the before state and the imported
                // search as the after state.
                eventbus.submitEvent(new SavedSearchChangedByImportEvent(ctx, operator, existingSavedSearch, savedSearchForImport, comment));
            }
        }
        else {
            // A new search gets its ID from the site's ID generator. updateSavedSearchInfo runs
            // before both the insert and the update.
            sSearchID = ctx.getIdGenerator().getNextSavedSearchID(ctx.getSiteID());
            SearchModelReadWriteUtilShared.updateSavedSearchInfo(info, savedSearchForImport);
            ssDB.insert(ctx, sSearchID, savedSearchForImport);
            eventbus.submitEvent(new SavedSearchCreatedByImportEvent(ctx, operator, savedSearchForImport, comment));
        }

        //Now import the Saved Search Visibility objects
        Vector<SavedSearchVisibilityView> visList = importSavedSearch.getVisibilityList();
        // A null or empty visibility list adds no filters. Each filter may append a warning but
        // does not stop the import.
        if (!VectorUtils.isEmptyOrNull(visList)) {
            for (SavedSearchVisibilityView curVisObj : visList) {
                resultXML.append(importSavedSearchVisibilityObject(ctx, sSearchID, curVisObj, dependencyMap));
            }
        }

        // The search is reloaded under sSearchID so that the reported XML reflects what is
        // actually stored, including the generated ID.
        ssDB.load(ctx, sSearchID, savedSearchForImport);

        SavedSearchXml ssXml = new SavedSearchXml();
        // The search's XML follows any error or warning messages collected above.
        resultXML.append(ssXml.getInXml(savedSearchForImport));
        return resultXML.toString();
    }

    /**
     * Import Saved Search Visibility Objects
     * @param ctx
     * @param ssID
     * @param targetVisObj
     * @param dependencyMap
     * @return warning messages for visibility filters that could not be created
     * @throws SQLException
     * @throws Exception
     */
    private String importSavedSearchVisibilityObject(AppContext ctx, String ssID, SavedSearchVisibilityView targetVisObj, Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> dependencyMap)
            throws SQLException, Exception {
        StringBuilder sb = new StringBuilder();
        SavedSearchVisibilityDB ssVisDB = new SavedSearchVisibilityDB();
        String groupName = targetVisObj.getGroupName();
        String companyName = targetVisObj.getCompanyName();
        String locationName = targetVisObj.getLocationName();

        // All three target IDs start as null. If neither a group name nor a company name has a
        // value, the lookup and insert below run with no group, company or location.
        boolean doUpdateDB = true;
        String targetGroupID = null;
        String targetCompanyID = null;
        String targetLocationID = null;

        // A group name takes precedence, so company and location names are only looked at when the
        // group name has no value.
        if(StringUtils.checkForValue(groupName)) {
            //The visibility filter specified is a group.
            Set<ExportDependencyMapping> groupsDepMapSetOfGroups = dependencyMap.get(ExternalReferenceTypeEnum.ROLE_GROUP);

            // The dependency map from the export is checked first, under ROLE_GROUP by group name,
            // to find the group ID mapped onto the target.
            if (groupsDepMapSetOfGroups != null) {
                ExportDependencyMapping targetEDMObj = ExportDependencyMapping.getEDMFromSetByName(groupsDepMapSetOfGroups, groupName);
                if (targetEDMObj != null) {
                    targetGroupID = targetEDMObj.getTargetID();
                }
            }

            // If the map yields no value in ID format, the group is looked up by name on the
            // target system instead.
            if(!IdGenerator.isIDFormat(targetGroupID)) {

                //Not found in dependency map, fallback, try the name
                Group existingGroup = new Group();
                GroupDB groupDB = new GroupDB();

                if(groupDB.findGroupByName(ctx, groupName, existingGroup)) {
                    targetGroupID = existingGroup.getObjectID();
                } // If no Group is found, we just ignore it - we will issue a warning about it.
            }

            // A group that cannot be found produces a warning rather than an error, so the saved
            // search import itself still succeeds without this filter.
            if(!IdGenerator.isIDFormat(targetGroupID)) {
                //Desired Group (with the name specified in the search query) not found on the target system.
                doUpdateDB = false;
                sb.append(generateImportWarningMessage("Group with the name "+groupName+" was not found. Could not create a Visibility filter for this Group."));
            }
        } else if(StringUtils.checkForValue(companyName)) {
            //The visibility filter is on a company. Check if the company exists
            Company company = new Company();
            CompanyDB companyDB = new CompanyDB();
            // The finder's result is ignored; the company counts as found only if the filled
            // object's ID has ID format.
            companyDB.findCompanyByName(ctx, companyName, company);
            targetCompanyID = company.getObjectID();

            if(IdGenerator.isIDFormat(targetCompanyID)) {
                //The company with that name was found.
                if(StringUtils.checkForValue(locationName)) {
                    //The visibility filter is also on a location - Check if the location exists.
                    LocationDB locationDB = new LocationDB();
                    Location location = new Location();
                    // The location is searched only within the company just found, so the same
                    // location name under another company does not match.
                    locationDB.findLocationByNameAndCompany(ctx, locationName, targetCompanyID, location);
                    targetLocationID = location.getObjectID();

                    if(!IdGenerator.isIDFormat(targetLocationID)) {
                        //Desired Company Location (with the name specified in the search query) not found on the target system.
                        doUpdateDB = false;
                        // As with groups, a missing location only skips this filter and reports a
                        // warning.
                        sb.append(generateImportWarningMessage("Location with the name "+locationName+" associated to the Company "+companyName+"was not found. Could not create a Visibility filter for this Company Location."));
                    }
                }
            } else {
                //Desired Company (with the name specified in the search query) not found on the target system.
                doUpdateDB = false;
                sb.append(generateImportWarningMessage("Company with the name "+companyName+" was not found. Could not create a Visibility filter for this Company."));
            }
        }

        if(doUpdateDB) {
            // Any existing record is matched on the search ID together with all three target IDs,
            // so a filter for a company alone differs from one for that company and a location.
            SavedSearchVisibility existingVisRecord = ssVisDB.findByFKReferenceID(ctx, ssID, targetGroupID,
                    targetCompanyID, targetLocationID, false);

            // A live matching record is left untouched and a soft-deleted one is restored, so
            // importing the same search again does not create duplicate visibility records.
            if(existingVisRecord != null && existingVisRecord.isLoaded() ) {
                //There is an already existing Saved Search Visibility record in the database. Check if it is soft-deleted?
                if(existingVisRecord.isDeleted()) {
                    //Un-delete the record.
                    existingVisRecord.setDeleted(false);
                    ssVisDB.update(ctx, existingVisRecord);
                }
            } else {
                //Otherwise, if it does not exist we create it.
                SavedSearchVisibility newSSVisObj = new SavedSearchVisibility();
                newSSVisObj.setSavedSearchID(ssID);
                newSSVisObj.setGroupID(targetGroupID);
                newSSVisObj.setCompanyID(targetCompanyID);
                newSSVisObj.setLocationID(targetLocationID);

                // The new record's index comes from the site's ID generator.
                String ID = ctx.getIdGenerator().getNextSavedSearchVisibilityIndex(ctx.getSiteID());
                ssVisDB.insert(ctx, ID , newSSVisObj);
            }
        }
        // Only warnings are returned; an empty string means the filter was found, restored or
        // created.
        return sb.toString();
    }
}

/*
 * Builds display data for the facet values of a search result. The facets sit under the "db_facet"
 * entry of the result's additional field map, with one sub-list of values per facet ID, and each
 * facet's field definition decides how its values are read. A first pass scans the facet values,
 * collects the user, group, company, project, folder and element type IDs they name, and loads
 * those objects in batches into a holder created for each call. A second pass walks the same
 * facets and writes labels, object types, colors and names onto each value, using that holder or
 * translation keys. collectSearchFacetData runs the two passes in that order, so the second pass
 * can read the lists the first pass loaded.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.dataplugins.impl.user.DPUserResultFormatter;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueAttributeCategoryName;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.documentversionsubdata.CheckAndRegStatusEnum;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyMgrDB;
import com.dorviza.webcenter.src.root.ContentListTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this bean collects all facet related data required to generate generic facet and sorting filter box data
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DisplayDataFacetsBean {

    /**
     * Shared logger. Most load and label errors are logged here instead of thrown, so one failing
     * lookup leaves its list empty or its value unlabeled rather than ending the whole facet
     * build.
     */
    private static final Logger log = LogMgr.getLogger( DisplayDataFacetsBean.class );

    /**
     * Container-injected bean that loads all collected facet users in one batch call for the given
     * session ID.
     */
    @EJB
    UserTMBean userTMBean = null;

    /**
     * simple bean which combines the results from all database based facet loads
     */
    private static class FacetDbData {
        /**
         * Users whose IDs appeared in USER or USER_OR_GROUP facets. It starts null, but the user
         * step of the first pass always replaces it with an empty set or the loaded set, so the
         * second pass sees a non-null value.
         */
        Set<User> users = null;
        /**
         * Groups named by "group_" values. The first pass sets it to an empty vector before
         * loading and replaces it only when the load reports success.
         */
        Vector<Group> groups;
        /**
         * Companies from COMPANY_OR_LOCATION values. Each loaded company also carries the location
         * list that the second pass uses to resolve location IDs.
         */
        Vector<Company> companies;
        /**
         * Projects named by the "local" folder sub-facet, taken from both root entries and folder
         * entries.
         */
        Vector<Project> projects;
        /**
         * Folders for "local" folder entries. Unlike the users, groups, companies and projects,
         * this field is never reset to an empty collection: it stays null when no folder ID was
         * collected or when the folder load throws.
         */
        Collection<Folder> folders;
        /**
         * All element types keyed by map key, loaded in full once at least one element type code
         * was collected, and null otherwise. The second pass matches codes against the map's
         * values, not its keys.
         */
        Map<String, ElementType> textContentElemTypesList;
    }

    /**
     * loads general db data from the facet index lists like users, groups, companies, ...
     * only the displayed data subset for facets is loaded.
     */
    private void loadFacetResultData(AppContext ctx,
                                     String userSessionId,
                                     String userID,
                                     SearchInformationProvider info,
                                     SearchResultsData resultsData,
                                     FacetDbData globalData,
                                     SearchTimingInfo timings) {
        // Outer timer around the ID collection and all loads. Each load step below starts and
        // stops its own nested timer inside it.
        timings.startTimer("loadFacetResultData");

        // There is one set per kind of object. Using sets merges duplicate IDs, so a user that
        // appears in several facets or values is loaded only once.
        Set<String> userIDs = new HashSet<>();
        Set<String> groupIDs = new HashSet<>();
        Set<String> companyIDs = new HashSet<>();
        Set<String> elementTypesIDs = new HashSet<>();
        Set<String> projectIDs = new HashSet<>();
        Set<String> folderIDs = new HashSet<>();

        //collect list ids from facets
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
            RFDataValue allFacetData = resultsData.getAdditionalFieldDataMap().get("db_facet");
            Set<String> facetedIDs = allFacetData.getKeysOfSubLists();
            for (String facetID: facetedIDs) {
                // A facet ID can carry a sub-facet suffix besides the field ID. The split returns
                // the field ID used for the field lookup and the suffix used by the folder branch.
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
                // Facets with an unknown field, or with a field that has no facet configuration,
                // are skipped here and in the second pass.
                if (null != facetedField && facetedField.hasFacetInfo()) {
                    // do facet extra handling against facet definitions
                    SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();
                    List<RFDataValue> facetVals = allFacetData.getSubList(facetID);
                    if( facetVals != null ) {
                        if (SearchFieldFacetConfig.FacetValueFormat.USER == valueFormat) {
                            // fill user list with source data
                            for (RFDataValue curFacetVal : facetVals) {
                                // USER values hold the bare user ID, which is added unchanged.
                                String indexedValue = curFacetVal.getString("id");
                                // in case of user, we can directly get the required information
                                userIDs.add(indexedValue);
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP == valueFormat) {
                            // fill user list with source data
                            for (RFDataValue curFacetVal : facetVals) {
                                // For example, "user_42" adds "42" to the user IDs and "group_7"
                                // adds "7" to the group IDs. Values with neither prefix are
                                // ignored.
                                String indexedValue = curFacetVal.getString("id");
                                // user_xyz or group_xyx as data source
                                if (indexedValue.startsWith("user_")) {
                                    // user part
                                    userIDs.add(indexedValue.substring("user_".length()));
                                }
                                else if (indexedValue.startsWith("group_")) {
                                    // group part
                                    groupIDs.add(indexedValue.substring("group_".length()));
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION == valueFormat) {
                            // fill company list with source data
                            for (RFDataValue curFacetVal : facetVals) {
                                // Only the text before the first comma is the company ID. For
                                // "15,3", company "15" is collected, and the location part is
                                // resolved later from that company's own location list.
                                String indexedValue = curFacetVal.getString("id");
                                // split company and location id
                                if( StringUtils.checkForValue(indexedValue) ) {
                                    String[] companyLocationSplit = indexedValue.split(",");
                                    String companyId = companyLocationSplit[0];
                                    companyIDs.add(companyId);
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.FOLDERORROOT == valueFormat) {
                            // folder or root access: need to differentiate between folder ids, root folders and global root folders
                            for (RFDataValue curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getString("id");
                                // Only values of the "local" sub-facet name projects or folders to
                                // load. Values of "global" or any other suffix add nothing here.
                                if( StringUtils.checkForValue(indexedValue) && facetIdData.getOptSubFacetSuffix().equals("local")) {
                                    // "local" folders may still have a local root entry or a real folder id entry
                                    // split is done via letter "p" as indexed prefix for project id
                                    if( indexedValue.startsWith("p") ) {
                                        // local root folder entry, only project id is left
                                        projectIDs.add(indexedValue.substring(1));
                                    }
                                    else {
                                        // fully qualified path with folder and project id
                                        int pIndex = indexedValue.indexOf("p");
                                        // The first character is dropped and the value is split at
                                        // its first "p". For example, "x12p34" gives folder "12"
                                        // in project "34", while a value such as "p34" took the
                                        // branch above and gives only project "34".
                                        folderIDs.add(indexedValue.substring(1, pIndex));
                                        projectIDs.add(indexedValue.substring(pIndex + 1));
                                    }
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE == valueFormat) {
                            // fill content element type list with source data
                            for (RFDataValue curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getString("id");
                                // Only non-empty codes are collected, so empty values never
                                // trigger the element type load.
                                if( StringUtils.checkForValue(indexedValue) ) {
                                    elementTypesIDs.add(indexedValue);
                                }
                            }
                        } else if (SearchFieldFacetConfig.FacetValueFormat.ATTRIBUTECAT == valueFormat) {
                            // Code to load actual category names
                            for (RFDataValue curFacetVal : facetVals) {
                                // ATTRIBUTECAT labels are set here in the first pass, straight
                                // from the ID through a function value, without collecting any ID
                                // for a batch load.
                                if (curFacetVal.getString("id") != null) {
                                    String id = curFacetVal.getString("id");
                                    // load the name corresponding to the ID
                                    curFacetVal.setFunctionValue("label", FunctionValueAttributeCategoryName.fromId(id));
                                }
                            }
                        }
                    }
                }
            }
        }

        //load users
        globalData.users = new HashSet<>();
        // The user set is always reset to empty first. The batch load runs only when IDs were
        // collected and is not inside a try, so its exceptions go to the caller and the later
        // steps do not run.
        if( ! userIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Users");
            globalData.users = userTMBean.loadUsersByIDs(userSessionId, userIDs);
            timings.stopTimer("Facets - Load Users");
        }

        //load groups
        globalData.groups = new Vector<>();
        if( ! groupIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Groups");
            // The group manager fills objectList and reports success as a boolean. If it returns
            // false or throws, the empty vector set above is kept.
            GroupMgrDB groupMgrDb = new GroupMgrDB();
            Vector<String> groupIDsVect = new Vector<>();
            // The loader takes a vector, so the ID set is copied into one. The order of the copied
            // IDs follows the hash set and is not fixed.
            groupIDsVect.addAll(groupIDs);
            Vector<Group> objectList = new Vector<>();
            try {
                if (groupMgrDb.loadSpecifiedGroupList(ctx, groupIDsVect, objectList)) {
                    globalData.groups = objectList;
                }
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Could not load groups for facets.", e);
            }
            timings.stopTimer("Facets - Load Groups");
        }

        //load companies
        globalData.companies = new Vector<>();
        if( ! companyIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Companies");

            Vector<String> companyIDsVect = new Vector<>();
            companyIDsVect.addAll(companyIDs);
            Vector<Company> companyList = new Vector<>();

            try {
                CompanyMgrDB companyMgrDB = new CompanyMgrDB();
                // This follows the same pattern as the group step: the filled list is adopted only
                // when the loader returns true, and otherwise the empty vector stays.
                if( companyMgrDB.loadSpecifiedCompanyList(ctx, companyIDsVect, companyList, true) ) {
                    globalData.companies = companyList;
                }
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Could not load companies for facets.", e);
            }
            timings.stopTimer("Facets - Load Companies");
        }

        //load project
        globalData.projects = new Vector<>();
        if( ! projectIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Projects");

            Vector<String> projectIDsVect = new Vector<>();
            projectIDsVect.addAll(projectIDs);
            Vector<Project> projectList = new Vector<>();

            try {
                ProjectMgrDB projectMgrDB = new ProjectMgrDB();
                // This loader takes the result list before the ID vector, the reverse of the group
                // and company loaders. A false return or an exception keeps the empty project
                // vector.
                if( projectMgrDB.loadListByIDs(ctx, projectList, projectIDsVect) ) {
                    globalData.projects = projectList;
                }
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Could not load projects for facets.", e);
            }
            timings.stopTimer("Facets - Load Projects");
        }

        //load folders
        if( ! folderIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Folders");

            try {
                // The folder load returns a map keyed by ID. Only its values are kept, because the
                // second pass finds folders by ID through BaseObject.
                HashMap<String, Folder> folders = new FolderMgrDB().loadListByIDs(ctx, folderIDs);
                globalData.folders = folders.values();
            }
            catch (Exception e) {
                log.log(Level.SEVERE, "Could not load folder for facets.", e);
            }
            timings.stopTimer("Facets - Load Folders");
        }

        //load element types
        if( ! elementTypesIDs.isEmpty() ) {
            timings.startTimer("Facets - Load Element Types");

            // The element types are fetched in full from a looked-up bean, not filtered by the
            // collected codes. The second pass picks out the matching entries. This step has no
            // try, so failures reach the caller.
            ContentListTMBean contentListTMBean = LocalBeanFinder.find(ContentListTMBean.class);
            globalData.textContentElemTypesList = contentListTMBean.getElementTypes();

            timings.stopTimer("Facets - Load Element Types");
        }

        // Closes the outer timer. It is reached only when the user and element type loads did not
        // throw.
        timings.stopTimer("loadFacetResultData");
    }

    /**
     * generates the additional label data for the facet values from the loaded db data.
     */
    private void generateAdditionalSearchFacetData(SearchResultsData resultsData,
                                                   SearchInformationProvider info,
                                                   FacetDbData globallistdata,
                                                   SearchExecutionContext executionContext) {
        // The second pass walks the same facets with the same field lookup and value formats as
        // the first pass, so the IDs it looks up are the ones collected there.
        if (resultsData.getAdditionalFieldDataMap().containsKey("db_facet")) {
            RFDataValue allFacetData = resultsData.getAdditionalFieldDataMap().get("db_facet");


            Set<String> facetedIDs = allFacetData.getKeysOfSubLists();
            for (String facetID: facetedIDs) {
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);

                // Same skip rule as in the first pass: unknown fields, and fields without facet
                // configuration, get no extra data.
                if( null != facetedField && facetedField.hasFacetInfo() ) {
                    // do facet extra handling against facet definitions
                    SearchFieldFacetConfig.FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();

                    List<RFDataValue> facetVals = allFacetData.getSubList(facetID);
                    if( facetVals != null ) {
                        if (SearchFieldFacetConfig.FacetValueFormat.USER == valueFormat && globallistdata.users != null) {
                            for (RFDataValue curFacetVal : facetVals) {

                                // A value whose user was not loaded keeps whatever label it
                                // already had. "obj_type" records which kind of object the label
                                // belongs to.
                                User facetUserObj = BaseObject.getObjectByID(globallistdata.users, curFacetVal.getString("id"));
                                if (facetUserObj != null) {
                                    curFacetVal.setValue("obj_type", "user");
                                    curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP == valueFormat) {
                            for (RFDataValue curFacetVal : facetVals) {
                                // The same "user_" and "group_" prefixes as in the first pass are
                                // stripped here before looking up the ID in the loaded users or
                                // groups.
                                String indexVal = curFacetVal.getString("id");

                                // user or group access: need to differentiate between user and group ids
                                if( indexVal.startsWith("user_") ) {
                                    User facetUserObj = BaseObject.getObjectByID(globallistdata.users, indexVal.substring("user_".length()));
                                    if( facetUserObj != null ) {
                                        curFacetVal.setValue("obj_type", "user");
                                        curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                    }
                                }
                                else if( indexVal.startsWith("group_") ) {
                                    Group facetGroupObj = BaseObject.getObjectByID(globallistdata.groups, indexVal.substring("group_".length()));
                                    if( facetGroupObj != null ) {
                                        curFacetVal.setValue("obj_type", "group");
                                        // Groups are labeled with their name alone, while users
                                        // get their display name together with their user ID.
                                        curFacetVal.setValue("label", facetGroupObj.getName());
                                    }
                                }
                            }
                        }
                        else if( SearchFieldFacetConfig.FacetValueFormat.PROJECT_STATUS == valueFormat ) {

                            // DUMMY (new project status not implemented yet)
                            for (RFDataValue curFacetVal : facetVals) {

                                curFacetVal.setValue("translation", "UNKNOWN");
                                curFacetVal.setValue("color_rgb", "UNKNOWN");
                            }
                        }
                        else if( SearchFieldFacetConfig.FacetValueFormat.TASK_STATUS == valueFormat ) {
                            // DUMMY (new task status not implemented yet)
                            for (RFDataValue curFacetVal : facetVals) {
                                curFacetVal.setValue("value", "UNKNOWN");
                                curFacetVal.setValue("translation", "UNKNOWN");
                            }
                        }
                        else if( SearchFieldFacetConfig.FacetValueFormat.TASK_TYPE == valueFormat ) {
                            // DUMMY (new task type not implemented yet)
                            for (RFDataValue curFacetVal : facetVals) {
                                curFacetVal.setValue("translation", "UNKNOWN");
                            }
                        }
                        else if( SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION == valueFormat ) {
                            for (RFDataValue curFacetVal : facetVals) {
                                // Values are split at commas as in the first pass. A company that
                                // was not loaded leaves the value untouched.
                                String indexVal = curFacetVal.getString("id");
                                // split company and location id
                                if (StringUtils.checkForValue(indexVal)) {
                                    String[] companyLocationSplit = indexVal.split(",");
                                    Company facetCompanyObj = BaseObject.getObjectByID(globallistdata.companies, companyLocationSplit[0]);
                                    if (facetCompanyObj != null) {
                                        String companyName = facetCompanyObj.getName();
                                        curFacetVal.setValue("company_name", companyName);
                                        // With only one part, just the company name and the label
                                        // are set. A second part is the location ID.
                                        if (companyLocationSplit.length > 1) {
                                            // "??" is the fallback location name, kept only when a
                                            // real location ID cannot be found in the company's
                                            // list.
                                            curFacetVal.setValue("location_name", "??");
                                            // company id with location id
                                            String locationid = companyLocationSplit[1];
                                            // "noloc" marks a company without a location. The
                                            // location name and the label become translated
                                            // function values, and the label joins the company
                                            // name, ", " and the EMPTY_LOCATION text from the
                                            // JSP_Strings bundle.
                                            if( "noloc".equals(locationid) ) {
                                                // company exists, but not assigned to a location
                                                String locationName = curFacetVal.getString("location_id", null);
                                                curFacetVal.setFunctionValue("location_name", FunctionValueTranslated.translate("EMPTY_LOCATION"));
                                                FunctionValueTranslated labellabelFuncValue = new FunctionValueTranslated(
                                                        LabelEntry.makeStaticStringLabelEntry(companyName),
                                                        LabelEntry.makeStaticStringLabelEntry(", "),
                                                        LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "EMPTY_LOCATION"));
                                                curFacetVal.setFunctionValue("label", labellabelFuncValue);
                                            }
                                            else {
                                                // company and location exists
                                                Location facetLocationObj = BaseObject.getObjectByID(facetCompanyObj.getLocationList(), locationid);
                                                if( facetLocationObj != null ) {
                                                    curFacetVal.setValue("location_name", facetLocationObj.getName());
                                                    curFacetVal.setValue("label", companyName + ", " + facetLocationObj.getName());
                                                }
                                                else {
                                                    curFacetVal.setValue("label", companyName + ", ?");
                                                }
                                            }
                                        }
                                        else {
                                            // company_name was already set above, so this branch
                                            // only adds the company name as the label.
                                            curFacetVal.setValue("company_name", companyName);
                                            curFacetVal.setValue("label", companyName);
                                        }
                                    }
                                }
                            }
                        }
                        else if( facetedField.getFacetInfo().getDataType() == SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION ) {
                            for (RFDataValue curFacetVal : facetVals) {
                                String indexVal = curFacetVal.getString("id");

                                // " @ " separates the label parts
                                if (StringUtils.checkForValue(indexVal)) {
                                    // A limit of -1 keeps trailing empty parts. For example,
                                    // "Damaged @ Transport" gives "Damaged (Transport)" and
                                    // "Damaged @ " gives "Damaged ()". Three or more parts set no
                                    // label.
                                    String [] split = indexVal.split(" @ ", -1);
                                    if( split.length == 1 ) {
                                        curFacetVal.setValue("label", split[0]);
                                    }
                                    else if( split.length == 2 ) {
                                        curFacetVal.setValue("label", split[0] + " (" + split[1] + ")");
                                    }
                                }
                            }
                        }
                        else if( facetedField.getFacetInfo().getDataType() == SearchFieldFacetConfig.FacetDataType.FOLDERORROOT ) {
                            for (RFDataValue curFacetVal : facetVals) {

                                String indexVal = curFacetVal.getString("id");
                                // The count is compared as a string. Values with a count of "0"
                                // get the muted color and are still labeled below.
                                String count = curFacetVal.getString("count");

                                // folder or root access: need to differentiate between folder ids, root folders and global root folders
                                if (StringUtils.checkForValue(indexVal)) {
                                    if( "0".equals(count) ) {
                                        // no content -> special color
                                        curFacetVal.setValue("color_rgb", "#c5d3d3");
                                    }


                                    // Only the "local" and "global" sub-facets are labeled. Values
                                    // with any other suffix get at most the zero-count color.
                                    if( facetIdData.getOptSubFacetSuffix().equals("local") ) {

                                        // The current project from the search context decides
                                        // whether a project name is shown. Entries from other
                                        // projects name their project, and entries from the
                                        // current project do not.
                                        String contextProjectID = executionContext.getContextInfo(SearchExecutionContext.ContextType.projectID);

                                        // "local" folders may still have a local root entry or a real folder id entry
                                        // split is done via letter "p" as indexed prefix for project id
                                        if (indexVal.startsWith("p")) {

                                            // For example, "p34" looks up project "34". If that
                                            // project was not loaded, continue skips the value and
                                            // leaves it without a new label.
                                            Project project = BaseObject.getObjectByID(globallistdata.projects, indexVal.substring(1));
                                            if( project == null ) {
                                                continue;
                                            }
                                            // A root entry from another project gets "projectname"
                                            // and a label from ROOT_FOLDER_DISPLAY_LOCAL filled
                                            // with the project name. The current project's own
                                            // root is labeled like the global root.
                                            if( ! project.getObjectID().equals(contextProjectID) ) {
                                                curFacetVal.setValue("projectname", project.getName());
                                                curFacetVal.setFunctionValue("label", new FunctionValueTranslated(
                                                        LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ROOT_FOLDER_DISPLAY_LOCAL", project.getName())));
                                            }
                                            else {
                                                // local top-level folder inside current project ->display as global root
                                                curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate("ROOT_FOLDER_DISPLAY_GLOBAL"));
                                            }

                                            // All root entries, whether local or the global
                                            // "$rootfolder$", share this color.
                                            curFacetVal.setValue("color_rgb", "#6e9191");
                                        } else {
                                            // folder-ref is a folder id and project id of containing project

                                            // split folder and project id
                                            int pIndex = indexVal.indexOf("p");
                                            // The split matches the first pass: "x12p34" names
                                            // folder "12" in project "34". Both must have been
                                            // loaded, or the value is skipped without a label.
                                            Project project = BaseObject.getObjectByID(globallistdata.projects, indexVal.substring(pIndex + 1));
                                            Folder folder = BaseObject.getObjectByID(globallistdata.folders, indexVal.substring(1, pIndex));
                                            if( project == null || folder == null ) {
                                                continue;
                                            }

                                            // A folder in another project gets "projectname" and a
                                            // label from STD_FOLDER_DISPLAY_LOCAL with the folder
                                            // and project names. A folder in the current project
                                            // is labeled with its plain name.
                                            if( ! project.getObjectID().equals(contextProjectID) ) {
                                                curFacetVal.setValue("projectname", project.getName());
                                                curFacetVal.setFunctionValue("label", new FunctionValueTranslated(
                                                    LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "STD_FOLDER_DISPLAY_LOCAL", folder.getName(), project.getName())));
                                            }
                                            else {
                                                curFacetVal.setValue("label", folder.getName());
                                            }

                                            // "foldername" is set in both cases, while
                                            // "projectname" is set only for other projects.
                                            curFacetVal.setValue("foldername", folder.getName());
                                        }
                                    }
                                    else if( facetIdData.getOptSubFacetSuffix().equals("global") && "$rootfolder$".equals(indexVal) ) {
                                        curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate("ROOT_FOLDER_DISPLAY_GLOBAL"));
                                        curFacetVal.setValue("color_rgb", "#6e9191");
                                    }
                                }
                            }
                        }
                        else if( SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {
                                String indexedValue = curFacetVal.getString("id");

                                // content element type: need to map to full element type name
                                if( StringUtils.checkForValue(indexedValue) ) {
                                    // This is a linear search over all element types. The first
                                    // type whose code equals the value supplies its readable form
                                    // as the label, and no match leaves the label unset. The map
                                    // was loaded because the first pass collected this same
                                    // non-empty code.
                                    for (ElementType elementType : globallistdata.textContentElemTypesList.values()) {
                                        String code = elementType.getCode();
                                        if ( indexedValue.equals(code) ) {
                                            String label = elementType.getReadableForm();
                                            curFacetVal.setValue("label", label);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.APPROVALSTATUS == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {
                                //define doc status label
                                if (curFacetVal.getString("id")!= null) {
                                    try {
                                        String id = curFacetVal.getString("id");
                                        String status = "??";
                                        // The status ID is mapped to a language tag. A tag that is
                                        // present gives a translated label, and a missing or empty
                                        // tag gives the plain label "??". The color is replaced
                                        // only when a color is defined for the ID.
                                        String langtag = IndexConstants.getLabelConstantForDocApprovalStatus(id);

                                        if( StringUtils.checkForValue(langtag) ) {
                                            curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate(langtag));
                                        }
                                        else {
                                            curFacetVal.setValue("label", status);
                                        }

                                        //overwrite color
                                        String color = IndexConstants.getColorForDocApprovalStatus(id);
                                        if (color != null) {
                                            curFacetVal.setValue("color_rgb", color);
                                        }
                                    }
                                    catch(RuntimeException ex) {
                                        // A runtime error is logged for that one value, and the
                                        // loop goes on labeling the remaining values.
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - approval status for id \"" + curFacetVal.getString("id") + "\"", ex);
                                    }
                                }
                            }

                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.USER_TYPE == valueFormat) {
                            //map code for user type to language label key
                            for (RFDataValue curFacetVal : facetVals) {
                                if (curFacetVal.getString("id") != null) {
                                    try {
                                        String id = curFacetVal.getString("id");
                                        String type = "??";
                                        // This works like the approval status branch: a known user
                                        // type gives a translated label and an unknown one gives
                                        // "??". User types get no color.
                                        String langTag = IndexConstants.getLabelConstantForUserType(id);
                                        if (StringUtils.checkForValue(langTag)) {
                                            curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate(langTag));
                                        } else {
                                            curFacetVal.setValue("label", type);
                                        }
                                    } catch (RuntimeException e) {
                                        log.log(Level.SEVERE, "SearchUtils failed to generate data facet label - User Type for id \"" + curFacetVal.getString("id") + "\"", e);
                                    }
                                }
                            }

                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.START_PAGE == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {
                                if (curFacetVal.getString("id")!= null) {
                                    // Start page labels are built by the helper below, which is
                                    // called only for non-null IDs.
                                    addTranslatedStartPageName(curFacetVal);
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTDOCUMENTSTATUS == valueFormat) {

                            for (RFDataValue curFacetVal : facetVals) {
                                //map the facet code value to its translated label
                                if (curFacetVal.getString("id")!= null) {
                                    String id = curFacetVal.getString("id");
                                    // The status code is mapped to a label key. A missing or empty
                                    // key gives the plain label "??".
                                    String label = IndexConstants.getTextContentDocumentStatus(id);

                                    if( StringUtils.checkForValue(label) ) {
                                        curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate(label));
                                    }
                                    else {
                                        curFacetVal.setValue("label", "??");
                                    }
                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.VERSIONUSEDTYPE == valueFormat) {
                            for (RFDataValue curFacetVal : facetVals) {
                                if (curFacetVal.getString("id") != null) {
                                    String id = curFacetVal.getString("id");
                                    // For example, the ID "draft" gives the key
                                    // "SEARCH_VERSIONUSEDIN_RESULTS_DRAFT". Every non-null ID gets
                                    // a label this way, and whether the key exists is not checked
                                    // here.
                                    curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate("SEARCH_VERSIONUSEDIN_RESULTS_" + id.toUpperCase()));

                                }
                            }
                        }
                        else if (SearchFieldFacetConfig.FacetValueFormat.DOC_CHECK_AND_REGISTER_STATUS == valueFormat) {
                            for (RFDataValue curFacetVal : facetVals) {
                                String id = curFacetVal.getString("id");

                                if (id != null) {  // set the label to the translated status
                                    // An ID the enum does not recognize yields null, and the
                                    // value's label is left unchanged.
                                    CheckAndRegStatusEnum status = CheckAndRegStatusEnum.fromId(id);

                                    if (status != null) {
                                        curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate(status.getStatusLangStr()));
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }
    /**
     * Finds the start page whose page name equals the value's ID. A known page gets a translated
     * label from its page tag, and an unknown name gets the plain label "??".
     */
    private void addTranslatedStartPageName (RFDataValue curFacetVal) {
        String id = curFacetVal.getString("id");
        DPUserResultFormatter.StartPage startPage = DPUserResultFormatter.StartPage.fromPageName(id);

        if (startPage != null) {
            String label = startPage.getPageTag();
            curFacetVal.setFunctionValue("label", FunctionValueTranslated.translate(label));
        }
        else {
            curFacetVal.setValue("label", "??");
        }

    }

    /**
     * loads search facet data as required to generate the search facet and sort box data:
     * first the db data referenced by the facet values is loaded, then the facet values
     * get their additional label data.
     */
    public void collectSearchFacetData(AppContext ctx,
                                       String userSessionId,
                                       String userID,
                                       SearchInformationProvider info,
                                       SearchResultsData searchResultsReturnData,
                                       SearchExecutionContext executionContext,
                                       SearchTimingInfo timings) {

        // db based data for users, groups, companies, projects, folders and element types
        FacetDbData facetData = new FacetDbData();

        // process main data
        loadFacetResultData(ctx, userSessionId, userID, info, searchResultsReturnData, facetData, timings);

        // facet special post processing
        generateAdditionalSearchFacetData(searchResultsReturnData, info, facetData, executionContext);
    }
}

/*
 * Turns search results that are already loaded into data holders (document versions, projects and
 * tasks) into rows of nested ValueData, putting each row into the caller's map under its object
 * id. Each of the three public row generators walks its result list, gives every kept row a
 * result_index counted up from startSearchIndex, and hands the row to addDocumentColumns,
 * addProjectColumns or addTaskColumns. Each of these adds a fixed info entry and then one list
 * entry per matching configured SearchField. Document and task rows are extended with project
 * columns through addProjectColumns, so they read the same ResultsProjectDbData as project rows.
 * generateAdditionalSearchFacetData writes labels into facet values in place, and
 * generateDropdownListData fills value lists; no data is kept between calls apart from the
 * injected CrawlSingleton.
 */
package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.DeliverablesSummaryView;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig.FacetValueFormat;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView.GroupRoleAssignmentView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.xml.DocVersionXml;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.dorviza.webcenter.src.xml.RoleAssignmentDataViewXml;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Builds the nested table structure data for document, project and task search results.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class SearchDataTableStructureBean {

    /**
     * Shared by every instance of the bean; each column or list builder below catches
     * RuntimeException, logs it here at SEVERE and goes on, so a failure shows up in this log
     * rather than at the caller.
     */
    private static final Logger log = LogMgr.getLogger(SearchDataTableStructureBean.class);

    /**
     * Generate the table data for document search.
     * @param docdata collection of information that's needed for document search rows
     * @param projdata project data will be needed for related projects column
     * @param outputDataMap result map
     */
    public void generateDocumentSearchResultsTableData(
            ResultsDocumentDbData docdata,
            ResultsProjectDbData projdata,
            Map<String,ValueData> outputDataMap
        ){
        // A null version list produces no rows and leaves outputDataMap exactly as the caller
        // passed it.
        if ( docdata.docVersionViewList == null ){
            return;
        }
        // The index is raised only after a row is stored, so skipped entries use no number: with
        // startSearchIndex 20 and the second of three views dropped, the rows get 20 and 21.
        int resultIndex = docdata.startSearchIndex;
        // The list order decides the index order; because rows are keyed by version id, a repeated
        // id replaces the earlier row in outputDataMap but still uses up an index.
        for ( DocVersionView docVerView : docdata.docVersionViewList ){
            // Null views and views without a version are skipped before a ValueData is created, so
            // they neither take an index nor reach the map.
            if ( docVerView == null ){
                continue;
            }
            if ( docVerView.getDocVersion() == null ){
                continue;
            }
            // The same version id is the key into outputDataMap and the lookup key for every
            // docdata map read in addDocumentColumns.
            String docVersionId = docVerView.getDocVersion().getObjectID();
            ValueData itemInfo = new ValueData();
            // Like every value in these rows, the index is stored as a string, built here by
            // concatenating it with an empty string.
            itemInfo.setValue("result_index", "" + resultIndex);
            // When addDocumentColumns returns false, the partly filled itemInfo is dropped and the
            // loop moves on without storing it or raising the index.
            boolean validDoc = addDocumentColumns(docVersionId, itemInfo, docdata);
            if ( ! validDoc ){
                continue;
            }
            // Only the first project that addProjectColumns accepts gets firstProjectInRow true
            // and so fills the per-project columns (description, customer, manager, dates and so
            // on); later projects add only their projectinfo, name, template and category entries.
            boolean first = true;
            // The project list is iterated with no null check and outside any try block, so every
            // DocVersionView reaching this point must return a list.
            for ( Project project : docVerView.getProjectList() ){
                // Template projects are left out entirely and do not use up the first-project
                // slot.
                if ( project.isTemplate() ){
                    continue;
                }
                // extended is true, so the document's own db_name cell stays the only name cell,
                // while a configured project db_name field still adds one id/name entry per
                // project.
                boolean validProj = addProjectColumns(project.getObjectID(), itemInfo, projdata, true, first, true);
                // first flips only after a project found in projdata.projectViews, so if the first
                // listed project is unknown there, the next known project fills the per-project
                // columns.
                if ( validProj ){
                    first = false;
                }
            }
            // A document row is stored even when none of its projects could be added.
            outputDataMap.put(docVersionId, itemInfo);
            resultIndex++;
        }
    }

    /**
     * Generate the table data for project search.
     * @param projdata collection of information for project view rows
     * @param outputDataMap result map
     */
    public void generateProjectSearchResultsTableData(
            ResultsProjectDbData projdata,
            Map<String,ValueData> outputDataMap
        ){
        // A null project list produces no rows and leaves outputDataMap untouched.
        if ( projdata.projectViewList == null ){
            return;
        }
        // Numbering works as in document search: the index starts at startSearchIndex and grows
        // only for stored rows.
        int resultIndex = projdata.startSearchIndex;
        for ( ProjectView projectView : projdata.projectViewList ){
            // Null views or views without a project are skipped without using an index.
            if ( projectView == null ){
                continue;
            }
            if ( projectView.getProject() == null ){
                continue;
            }
            String projectId = projectView.getProject().getObjectID();
            ValueData itemInfo = new ValueData();
            itemInfo.setValue("result_index", "" + resultIndex);
            // In a project search each row holds one project, so it is treated as the first
            // project in its row (all columns) and not extended (it adds its own db_name cell).
            boolean validProj = addProjectColumns(projectId, itemInfo, projdata, false, true, false);
            if ( ! validProj ){
                continue;
            }
            // Rows are keyed by project id; a later duplicate id replaces the earlier row.
            outputDataMap.put(projectId, itemInfo);
            resultIndex++;
        }
    }

    /**
     * Generate the table data for task search.
     * @param taskdata collection of information for task view rows
     * @param projdata project data will be needed for related projects column (and permission checks)
     * @param outputDataMap result map
     */
    public void generateTaskSearchResultsTableData(
            ResultsTaskDbData taskdata,
            ResultsProjectDbData projdata,
            Map<String,ValueData> outputDataMap
        ){
        // A null task list produces no rows.
        if ( taskdata.tasks == null ){
            return;
        }
        // Tasks are numbered the same way: only stored rows raise the index.
        int resultIndex = taskdata.startSearchIndex;
        for ( ProjectWcTaskView taskView : taskdata.tasks ){
            // Null views and views without a project task are skipped before any lookup.
            if ( taskView == null ){
                continue;
            }
            if ( taskView.getProjTask() == null ){
                continue;
            }
            // The task id keys both outputDataMap and taskdata.tasksMap inside addTaskColumns.
            String taskId = taskView.getProjTask().getObjectID();
            // tasks with invalid project are not displayed:
            ProjectView projectView = projdata.projectViews.get(taskView.getProjectID());
            // The task is dropped unless its project view was loaded into projdata.projectViews
            // and the permission value at position 1 of that project is true; the check runs
            // before the row is built, so a dropped task uses no index.
            if ( (projectView == null) || (!projectView.getProjectPermission().getValueByPosition((short)1)) ){
                continue;
            }
            ValueData itemInfo = new ValueData();
            itemInfo.setValue("result_index", "" + resultIndex);
            // addTaskColumns returns false only when the task is missing from tasksMap or its
            // basic info fails to build; in both cases the row is discarded.
            boolean validTask = addTaskColumns(taskId, itemInfo, taskdata, projdata);
            if ( ! validTask ){
                continue;
            }
            // Project columns are appended with extended true, so the task name stays the only
            // db_name cell, and with firstProjectInRow true, so all project fields are filled; the
            // return value is ignored because the task row is kept either way.
            if ( taskView.getProjectID() != null ){
                addProjectColumns(taskView.getProjectID(), itemInfo, projdata, false, true, true);
            }
            // Task rows are keyed by task id, so the same id met twice replaces the earlier row.
            outputDataMap.put(taskId, itemInfo);
            resultIndex++;
        }
    }

    /**
     * Generate the additional facet data (labels for users, groups, companies, locations and reasons for rejection).
     * @param resultsData additional search data
     * @param info needed for processing database ids
     * @param globallistdata needed for translating user ids to the actual names
     */
    public void generateAdditionalSearchFacetData(SearchResultsData resultsData, SearchInformationProvider info, GlobalSystemListDbData globallistdata){
        // Nothing happens unless the additional data carries a "db_facet" entry, which must be a
        // ValueData whose sub-lists hold the values of each faceted field.
        if ( resultsData.getAdditionalFieldDataMap().containsKey("db_facet") ){
            ValueData allFacetData =  (ValueData)resultsData.getAdditionalFieldDataMap().get("db_facet");
            // Each sub-list key is a facet id; splitFacetIdString turns it into the actual field
            // id that is then looked up among the configured search fields.
            Set<String> facetedIDs = allFacetData.getSubListKeys();
            for (String facetID : facetedIDs){
                FacetIdData facetIdData = info.getFields().splitFacetIdString(facetID);
                String fieldId = facetIdData.getActualFieldId();
                SearchField facetedField = info.getFields().findFieldInformationByFieldId(fieldId);
                // Facets whose field is unknown or has no facet configuration are left exactly as
                // they came.
                if ( null != facetedField && facetedField.hasFacetInfo() ){
                    // The facet value format decides how each value's "id" is resolved; every
                    // label is written back into the same ValueData objects, so the caller sees
                    // the changes through resultsData.
                    FacetValueFormat valueFormat = facetedField.getFacetInfo().getFacetValueType();
                    List<ValueData> facetVals = allFacetData.getSubList(facetID);
                    if ( facetVals != null ){
                        // Plain user facets are resolved only when the cached user list is
                        // present; a value whose id matches no user keeps no label or obj_type.
                        if ( FacetValueFormat.USER == valueFormat && globallistdata.users != null ){
                            for (ValueData curFacetVal : facetVals){
                                //this is a User:
                                User facetUserObj = (User)BaseObject.getObjectByID(globallistdata.users, curFacetVal.getValue("id"));
                                if ( facetUserObj != null ){
                                    //put relevant info:
                                    curFacetVal.setValue("obj_type" , "user");
                                    curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                }
                            }
                        }else if ( FacetValueFormat.USER_OR_GROUP == valueFormat ){
                            // Mixed facets prefix each id with "user_" or "group_", and the prefix
                            // is cut off before the lookup, so "user_42" is looked up as "42"
                            // among the users; ids with any other prefix are left unlabelled.
                            for (ValueData curFacetVal : facetVals){
                                String indexVal = curFacetVal.getValue("id");
                                if ( indexVal.startsWith("user_") ){
                                    //this is a User:
                                    User facetUserObj = (User)BaseObject.getObjectByID(globallistdata.users, indexVal.substring("user_".length()));
                                    if ( facetUserObj != null ){
                                        //put relevant info:
                                        curFacetVal.setValue("obj_type" , "user");
                                        curFacetVal.setValue("label", facetUserObj.getDisplayNameAndUserId());
                                    }
                                }else if ( indexVal.startsWith("group_") ){
                                    //this is a group:
                                    Group facetGroupObj = (Group)BaseObject.getObjectByID(globallistdata.groups, indexVal.substring("group_".length()));
                                    if ( facetGroupObj != null ){
                                        //put relevant info:
                                        curFacetVal.setValue("obj_type" , "group");
                                        curFacetVal.setValue("label", facetGroupObj.getName());
                                    }
                                }
                            }
                        }else if ( FacetValueFormat.PROJECT_STATUS == valueFormat ){
                            // Status and task type facets receive the fixed text "UNKNOWN" in the
                            // keys shown, whatever their id.
                            for (ValueData curFacetVal : facetVals){
                                //TODO: not yet implemented
                                curFacetVal.setValue("translation" , "UNKNOWN");
                                curFacetVal.setValue("color_rgb" , "UNKNOWN");
                            }
                        }else if ( FacetValueFormat.TASK_STATUS == valueFormat ){
                            for (ValueData curFacetVal : facetVals){
                                //TODO: not yet implemented
                                curFacetVal.setValue("value" , "UNKNOWN");
                                curFacetVal.setValue("translation" , "UNKNOWN");
                            }
                        }else if ( FacetValueFormat.TASK_TYPE == valueFormat ){
                            for (ValueData curFacetVal : facetVals){
                                //TODO: not yet implemented
                                curFacetVal.setValue("translation" , "UNKNOWN");
                            }
                        }else if ( FacetValueFormat.COMPANY_OR_LOCATION == valueFormat ){
                            // Company and location facets use ids of the form company id,
                            // optionally followed by a comma and either a location id or "noloc";
                            // values with an empty id are skipped.
                            for (ValueData curFacetVal : facetVals){
                                String indexVal = curFacetVal.getValue("id");
                                if ( StringUtils.checkForValue(indexVal) ){
                                    // Examples: "C1,L7" looks up C1 among the companies and L7
                                    // among that company's locations; "C1,noloc" sets location_id
                                    // to "noloc"; "C1" alone sets only company_name.
                                    String[] companyLocationSplit = indexVal.split(",");
                                    //this is a company:
                                    Company facetCompanyObj = (Company)BaseObject.getObjectByID(globallistdata.companies, companyLocationSplit[0]);
                                    if ( facetCompanyObj != null ){
                                        String companyName = facetCompanyObj.getName();
                                        curFacetVal.setValue("company_name" , companyName);
                                        if ( companyLocationSplit.length > 1 ){
                                            // "??" is written first, so location_name is still
                                            // present when the location id is not found in the
                                            // company's location list.
                                            curFacetVal.setValue("location_name" , "??");
                                            String locationid = companyLocationSplit[1];
                                            if ( "noloc".equals(locationid) ){
                                                curFacetVal.setValue("location_id" , "noloc");
                                            }else{
                                                //AND location:
                                                Location facetLocationObj = (Location)BaseObject.getObjectByID(facetCompanyObj.getLocationList(), locationid);
                                                if ( facetLocationObj != null ){
                                                    curFacetVal.setValue("location_name" , facetLocationObj.getName());
                                                }
                                            }
                                        }else{
                                            curFacetVal.setValue("company_name", companyName);
                                        }
                                    }
                                }
                            }
                        }else if ( facetedField.getFacetInfo().getDataType() == SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION ){
                            for (ValueData curFacetVal : facetVals){
                                String indexVal = curFacetVal.getValue("id");
                                if ( StringUtils.checkForValue(indexVal) ){
                                    // A limit of -1 keeps trailing empty parts: "Late @ QA"
                                    // becomes "Late (QA)", "Late" stays "Late", "Late @ " becomes
                                    // "Late ()", and three or more parts give no label at all.
                                    String[] split = indexVal.split(" @ ", -1);
                                    if ( split.length == 1 ){
                                        curFacetVal.setValue("label", split[0]);
                                    }else if ( split.length == 2 ){
                                        curFacetVal.setValue("label", split[0] + " (" + split[1] + ")");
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
     * Append the core user data to a specific column entry.
     * @param user user object
     * @param columnentry column entry
     */
    private void putUserInColumnEntry(User user, ValueData columnentry){
        // The user must be non-null; the project, task and role builders check for null before
        // calling, except in the salesperson column.
        columnentry.setValue("obj_type", "user");
        columnentry.setValue("id", user.getObjectID());
        columnentry.setValue("user_lastname", user.getLastName());
        columnentry.setValue("user_firstname", user.getFirstName());
        columnentry.setValue("user_loginname", user.getName());
        // Concatenating the boolean with an empty string gives "true" or "false", unlike the
        // "1"/"0" flags used elsewhere in these rows.
        columnentry.setValue("user_is_active", "" + user.isActiveUser());
    }

    /**
     * Append the core group data to a specific column entry.
     * @param group group object
     * @param columnentry column entry
     */
    private void putGroupInColumnEntry(Group group, ValueData columnentry){
        // The entry counts as a role only when the group has its role flag set and that flag is
        // true; otherwise it is a group.
        columnentry.setValue("obj_type", group.isIsRoleSet() && group.isRole() ? "role" : "group");
        columnentry.setValue("id", group.getObjectID());
        columnentry.setValue("group_name", group.getName());
    }

    /**
     * Append the assignment data for a particular role. Don't forget: the interface
     * uses the same values between groups and roles often in this respect.
     * @param roleAssignmentDataView role assignment data
     * @param columnentry column entry
     */
    private void putRoleAssignmentInColumnEntry(RoleAssignmentDataView roleAssignmentDataView, ValueData columnentry){
        // The role is written with the group fields (id, group_name), and then obj_type is
        // overwritten with "roleassignments" so the row can tell assignment entries from plain
        // roles.
        putGroupInColumnEntry(roleAssignmentDataView.getRole(), columnentry);
        columnentry.setValue("obj_type", "roleassignments");
        columnentry.setValue("inline_value", RoleAssignmentDataViewXml.getInlineRoleAssignmentStringValue(roleAssignmentDataView));
        // Each directly assigned user becomes a nested "assignee" item, and the group assignments
        // are appended after them, so users always come first in that list.
        Vector<User> assignedUsers = roleAssignmentDataView.getAssignedUsers();
        for ( User user : assignedUsers ){
            ValueData assignee = columnentry.addNewItemToList("assignee");
            putUserInColumnEntry(user, assignee);
        }
        Vector<GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews();
        // A group assignee is written as a group entry; when the assignment also names a user
        // inside that group, the user is nested one level deeper under "userassignee".
        for ( GroupRoleAssignmentView groupRoleAssignmentView : assignedGroupRoleAssignmentViews ){
            ValueData assignee = columnentry.addNewItemToList("assignee");
            //group:
            Group group = groupRoleAssignmentView.getGroup() ;
            putGroupInColumnEntry(group, assignee);
            //user inside the group:
            User userInGroup = groupRoleAssignmentView.getUserAssignee();
            if ( userInGroup != null ){
                ValueData userassignee = assignee.addNewItemToList("userassignee");
                putUserInColumnEntry(userInGroup, userassignee);
            }
        }
    }

    /**
     * Append the DB company and location to a specific column entry.
     * @param company company object
     * @param location location object
     * @param columnentry column entry
     */
    private void putCompanyLocationInColumnEntry(Company company, Location location, ValueData columnentry){
        // Either argument may be null, and the matching keys are then left out; company_name uses
        // the legal name, whereas the facet labels above use getName.
        if ( location != null ){
            columnentry.setValue("location_id", location.getObjectID());
            columnentry.setValue("location_name", location.getName());
        }
        if ( company != null ){
            columnentry.setValue("company_name", company.getLegalName());
        }
    }

    /**
     * Append a DB date to a specific column entry.
     * @param date date object
     * @param columnentry column entry
     */
    private void putDateInColumnEntry(Timestamp date, ValueData columnentry){
        // The date is stored as epoch milliseconds in a string; a null date leaves the entry,
        // which callers have already added, without a "value".
        if ( date != null ){
            columnentry.setValue("value" , "" + date.getTime());
        }
    }

    /**
     * One value can contain multiple values (document references).
     * @param value column entry
     * @param row generic data row (content finds it way to the results)
     * @param columnid column id
     */
    private void putAttributeEntries(BaseAttrValue value, ValueData row, String columnid){
        // A document reference attribute produces one entry per referenced document, each carrying
        // the document name and its docversionid; an empty reference list adds nothing.
        if ( value.isDocRefValueType() ){
            Vector<DocumentReferenceAttributeView> refs = value.getDocReferences();
            for ( DocumentReferenceAttributeView ref : refs ){
                ValueData columnentry = row.addNewItemToList(columnid);
                columnentry.setValue("value", ref.getDocumentName());
                columnentry.setValue("docversionid", ref.getDocVersionID());
            }
        }else{
            // Any other attribute type gives exactly one entry holding its string form.
            ValueData columnentry = row.addNewItemToList(columnid);
            columnentry.setValue("value", value.getValueAsString());
        }
    }

    /**
     * For each related project put a related project table cell.
     * @param itemInfo main row element
     * @param columnid column id
     * @param projectList related project list
     */
    private void putRelatedProjectInfoInColumnEntry(ValueData itemInfo, String columnid, List<Project> projectList){
        // A null list adds nothing; otherwise each project adds one entry with its id and name, in
        // list order.
        if ( projectList != null ){
            for ( Project project : projectList ){
                ValueData columnentry = itemInfo.addNewItemToList(columnid);
                columnentry.setValue("id", project.getObjectID());
                columnentry.setValue("value", project.getName());
            }
        }
    }

    /**
     * Add all reasons for rejection to table cells
     * @param itemInfo main row element
     * @param columnid column id
     * @param reasons reasons for rejection list
     */
    private void putReasonsForRejectionInfoInColumnEntry(ValueData itemInfo, String columnid, List<Pair<String,String>> reasons){

        // pairing STRING (the reason itself) and STRING (the primary category it belongs to):
        Set<String> uniqueReasons = new HashSet<>();

        // Duplicates are found by the combined text, so the same reason under two categories is
        // kept twice, while a repeated reason and category pair is kept once; the set is new on
        // each call, so the "all" and "latest" columns are deduplicated separately.
        for(Pair<String, String> reasonPair : reasons) {
            final String category = reasonPair.getRight();
            final String reason = reasonPair.getLeft();
            // Example: ("Late", "QA") gives "Late (QA)"; when checkForValue rejects the category,
            // the bare reason is used and no "category" key is written.
            final String fullReason = StringUtils.checkForValue(category) ? reason + " (" + category + ")" : reason;

            if (uniqueReasons.add(fullReason)) {
                ValueData columnentry = itemInfo.addNewItemToList(columnid);
                columnentry.setValue("value", fullReason);

                if (StringUtils.checkForValue(category)) {
                    columnentry.setValue("category", category);
                }

                columnentry.setValue("reason", reason);

            }
        }
    }

    /**
     * Add document data to a single search result row.
     * @param versionid document version id
     * @param itemInfo main row element
     * @param docdata collection of information that's needed for document search rows
     * @return true if successful, false otherwise
     */
    private boolean addDocumentColumns(String versionid, ValueData itemInfo, ResultsDocumentDbData docdata){
        // Column lists are keyed by field id, so the field order matters only within a column when
        // several fields share an id.
        final List<SearchField> fields = docdata.fields;
        //basic data:
        final DocVersionView docVerView = docdata.docVersionViewMap.get(versionid);
        if ( docVerView == null ){
            //basic version view data not found
            return false;
        }
        final DocVersion docVersion = docVerView.getDocVersion();
        if ( docVersion == null ){
            //probably not possible, but let's be safe
            return false;
        }
        final Document doc = docVerView.getDoc();
        if ( doc == null ){
            //should be impossible, but let's be safe
            return false;
        }
        // Missing attribute or reference property maps are replaced with empty ones, so those
        // columns simply get no entries instead of failing.
        Map<String,BaseAttrValue> attrs = docdata.attrValueMap.get(versionid);
        if ( attrs == null ){
            //should be impossible, but let's be safe
            attrs = new HashMap<String,BaseAttrValue>();
        }
        Map<String,BaseAttrValue> refprops = docdata.refPropValueMap.get(versionid);
        if ( refprops == null ){
            //should be impossible, but let's be safe
            refprops = new HashMap<String,BaseAttrValue>();
        }
        //create a new nested data entry for METADATA:
        try{
            //basic document information is always included (the front end needs everything here)
            ValueData basicdocinfo = itemInfo.addNewItemToList("docversioninfo");
            basicdocinfo.setValue("id", versionid);
            basicdocinfo.setValue("document_id", docVersion.getDocumentID());
            basicdocinfo.setValue("document_name", doc.getName());
            basicdocinfo.setValue("name", doc.getName());
            basicdocinfo.setValue("document_checkout_owner_id", doc.getCheckedOwnerID());
            basicdocinfo.setValue("doctype_id", docVersion.getDocTypeID());
            // Boolean flags in the info entry are written as "1" or "0".
            basicdocinfo.setValue("has3dview", docVersion.getHas3DView() ? "1" : "0");
            basicdocinfo.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(docVersion.getApprovalCycle()));
            basicdocinfo.setValue("approval_state", docVersion.getApprovalStatus());
            basicdocinfo.setValue("thumbnail_url", "UNKNOWN");
            basicdocinfo.setValue("doc_encoded_thumb_url", doc.getEncodedThumbnailUrl());
            basicdocinfo.setValue("document_is_url", doc.isUrl() ? "1" : "0");

            //document name is also always present separately in a table cell:
            ValueData namecolumn = itemInfo.addNewItemToList("db_name");
            namecolumn.setValue("value", doc.getName());

        }catch(RuntimeException ex){
            log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - basic document information", ex);
            return false;
        }
        // Each field is built inside its own try block, so an exception in one column is logged
        // with the field and version ids and the loop carries on.
        for ( SearchField field : fields ){
            final String localfieldid = field.getSectionSpecificFieldId();
            final String columnid = field.getFieldId();
            try{
                // The branches are tried in order: named local field ids come first, then the ROMD
                // tag, db_attrcategory, and the ATTRIBUTE and REFERENCEPROP tags, so a field
                // matching an earlier branch never reaches a later one.
                if ( localfieldid.equals("db_name") ){
                    //the name cell is already added above:
                    continue;

                }else if ( localfieldid.equals("db_author") ){
                    // The author is found through docVerAuthors by author id; an unknown author or
                    // a view without a user adds no entry.
                    final String authorId = docVersion.getAuthorID();
                    final UserView userView = docdata.docVerAuthors.get(authorId);
                    if ( userView == null ){
                        continue;
                    }
                    final User author = userView.getUser();
                    if ( author == null ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putUserInColumnEntry(author, columnentry);

                }else if ( localfieldid.equals("db_author_location") ){
                    // The author location comes from the same author view; when the author or the
                    // location view is absent, the column gets no entry.
                    final String authorId = docVersion.getAuthorID();
                    final UserView userView = docdata.docVerAuthors.get(authorId);
                    if ( userView == null ){
                        continue;
                    }
                    final LocationView authorlocation = userView.getLocationView();
                    if ( authorlocation == null ){
                        continue;
                    }

                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putCompanyLocationInColumnEntry(authorlocation.getCompany(), authorlocation.getLocation(), columnentry);
                }else if ( localfieldid.equals("db_description") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", doc.getDescription());

                }else if ( localfieldid.equals("db_realDocCreateDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(docVersion.getCreatedDate(), columnentry);

                }else if ( localfieldid.equals("db_createDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(docVersion.getModTimeStamp(), columnentry);

                }else if ( localfieldid.equals("db_approval") ){
                    // The user counts as approver when userToDoList holds an entry for this
                    // version; the other flags come from precomputed id sets and from the
                    // version's own permission object.
                    boolean isApprover = docdata.userToDoList.get(docVersion.getObjectID()) != null;
                    boolean isApprovalOwner = docdata.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
                    boolean hasChangeApprovalPerm = docVerView.getPerm().isChangeApproval();
                    boolean isProjMgrInOneOfProjects = docdata.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID());
                    boolean defApprovalSetupExists = false;

                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("is_doc_approver", isApprover ? "1" : "0");
                    columnentry.setValue("is_approval_owner", isApprovalOwner ? "1" : "0");
                    columnentry.setValue("has_change_approval_permission", hasChangeApprovalPerm ? "1" : "0");
                    columnentry.setValue("is_project_manager_current_project", isProjMgrInOneOfProjects ? "1" : "0");
                    columnentry.setValue("def_approval_setup_exists", defApprovalSetupExists ? "1" : "0");

                }else if ( localfieldid.equals("db_approvalstage") ){
                    // The approval stage entry is added only for versions found in
                    // approvalInfoMap.
                    if ( docdata.approvalInfoMap.containsKey(docVersion.getObjectID()) ){
                        final DocVersionApprovalInfo docVersionApprovalInfo = docdata.approvalInfoMap.get(docVersion.getObjectID());
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("value", docVersionApprovalInfo.getStageName());
                    }

                }else if (localfieldid.equals("db_approval_reasonsforrejection_all")) {
                    // The "all" variant looks up rejection reasons by document id (every version),
                    // and the "latest" variant by version id.
                    if ( docdata.submittedApprovalsMapDocs.containsKey(docVersion.getDocumentID()) ){
                        final List<Pair<String,String>> reasons = docdata.submittedApprovalsMapDocs.get(docVersion.getDocumentID());
                        putReasonsForRejectionInfoInColumnEntry(itemInfo, columnid, reasons);
                    }
                }else if (localfieldid.equals("db_approval_reasonsforrejection_latest")) {
                    if ( docdata.submittedApprovalsMapDocVersions.containsKey(docVersion.getObjectID()) ){
                        final List<Pair<String,String>> reasons = docdata.submittedApprovalsMapDocVersions.get(docVersion.getObjectID());
                        putReasonsForRejectionInfoInColumnEntry(itemInfo, columnid, reasons);
                    }
                }else if ( localfieldid.equals("db_revision") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    // The numeric revision is turned into its display form by
                    // DocVersion.getRevisionLetter.
                    columnentry.setValue("value", DocVersion.getRevisionLetter(docVersion.getRevision()));

                }else if ( localfieldid.equals("db_version") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", "" + docVersion.getVersionCounter());

                }else if ( localfieldid.equals("db_approval_versions_count") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    // The count of approval versions is looked up by document id and written as a
                    // decimal string.
                    columnentry.setValue("value", "" + docdata.approvalVersions.get(docVersion.getDocumentID()));

                }else if ( localfieldid.equals("db_versioncomment") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", docVersion.getComments());

                }else if ( localfieldid.equals("db_char") ){
                    // Characteristics are keyed by the document's object id, not the version id,
                    // and each one adds a separate entry holding its name.
                    final List<Characteristic> docChars = docdata.documentCharacteristics.get(doc.getObjectID());
                    if ( docChars == null ){
                        continue;
                    }
                    for (Characteristic ch : docChars){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("value", ch.getName());
                    }

                }else if ( localfieldid.equals("db_docsize") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    // The (long) cast drops any fractional part before the size is written as a
                    // string.
                    columnentry.setValue("value", String.valueOf((long)docVersion.getFileSize()));

                }else if ( localfieldid.equals("db_deliverables_count") ){
                    // Generate deliverables count button column based on project level BOM Structure definition
                    if(docVerView.getProjectList()!=null && docVerView.getProjectList().size()>0 && docVerView.getProjectList().get(0).getDocBomDefinitionList()!=null && docVerView.getProjectList().get(0).getDocBomDefinitionList().size()>0){
                        // Only the first project of the version, and only that project's first BOM
                        // definition, supplies the count, which is cast to int; when either list
                        // is null or empty, no entry is added.
                        final String value = "" + (int)((ProjectDocBOM)docVerView.getProjectList().get(0).getDocBomDefinitionList().get(0)).getCount();
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("value", value);
                    }

                }else if ( field.getFieldTag() == SearchFieldGroupTag.ROMD ){
                    //romd information is processed after the column loop, so nothing here

                }else if ( localfieldid.equals("db_attrcategory") ){
                    // A category id that checkForValue rejects adds no entry.
                    final String categoryID = docVerView.getDocVersion().getAttributeCategoryID();
                    if ( StringUtils.checkForValue(categoryID) ){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("id", categoryID);
                        //value is a translation of id - not yet implemented
                        columnentry.setValue("value", "UNKNOWN");
                    }

                }else if ( field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE ){
                    // The attribute id comes from the field's ATTRIBUTE external reference, and a
                    // version with no value for it gets no entry.
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    final BaseAttrValue value = attrs.get(attrId);
                    if ( value == null ){
                        continue;
                    }
                    //one value can contain multiple entries (document reference)
                    putAttributeEntries(value, itemInfo, columnid);

                }else if ( field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP ){
                    //the code is the same as for attributes for now, but it might change
                    final String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    final BaseAttrValue value = refprops.get(attrId);
                    if ( value == null ){
                        continue;
                    }

                    //one value can contain multiple entries (document reference)
                    putAttributeEntries(value, itemInfo, columnid);
                }
            }catch(RuntimeException ex){
                log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - column \"" + field.getFieldId() + "\" for document \"" + versionid + "\"", ex);
            }
        }
        //this has to be last:
        if ( docdata.hasRomdFields ){
            try{
                LucenePerspectiveData luceneData = docdata.romdData.get(versionid);
                if ( luceneData != null ){
                    for (NameValuePair displayPair : luceneData.getDisplayValues()){
                        ValueData columnentry = itemInfo.addNewItemToList(displayPair.getName());
                        columnentry.setValue("value", displayPair.getValue());

                        //this is only one for now, but maybe it's better to do a case list...
                        if ( docdata.isFieldVisible("ElementType") && "ElementType".equals(displayPair.getName()) ){
                            columnentry.setValue("humanreadable", docdata.elementTypeHumanReadableMap.get(displayPair.getValue()));
                        }
                    }
                }
            }catch(RuntimeException ex){
                log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - ROMD information for document \"" + versionid + "\"", ex);
            }
        }
        // true is returned once the basic info was built, even if some columns failed and were
        // only logged.
        return true;
    }


    /**
     * Add project data to a single search result row.
     * @param id project id
     * @param itemInfo main row element
     * @param projdata results table data
     * @param multipleProjectsPerRow true if multiple projects need to be added to this row
     * (this should not be used with projects view)
     * @param firstProjectInRow false when adding second... projects
     * @param extended true when the project columns extend another row type (no separate name cell is added)
     * @return true if successful, false otherwise
     */
    private boolean addProjectColumns(String id, ValueData itemInfo, ResultsProjectDbData projdata, boolean multipleProjectsPerRow, boolean firstProjectInRow, boolean extended){
        final List<SearchField> fields = projdata.fields;
        //basic data:
        final ProjectView projectView = projdata.projectViews.get(id);
        if ( projectView == null ){
            //basic project view data not found
            return false;
        }
        final Project project = projectView.getProject();
        if ( project == null ){
            //probably not possible, but let's be safe
            return false;
        }
        // A missing attribute map becomes an empty one, so attribute columns are skipped instead
        // of failing.
        Map<String,BaseAttrValue> attrs = projdata.attrValueMap.get(id);
        if ( attrs == null ){
            //should be impossible, but let's be safe
            attrs = new HashMap<String,BaseAttrValue>();
        }
        // Role assignments are indexed by the role's object id so that ROLE fields can be matched
        // through their ROLE external reference; if two assignments share a role, the later one
        // wins.
        Map<String,RoleAssignmentDataView> roleAssignmentMap = new HashMap<String,RoleAssignmentDataView>();
        if ( projectView.getRoleAssignments() != null ){
            for ( RoleAssignmentDataView roleAssignmentDataView : projectView.getRoleAssignments() ){
                RoleAssignmentDataViewXml.getInlineRoleAssignmentStringValue(roleAssignmentDataView);
                roleAssignmentMap.put(roleAssignmentDataView.getRole().getObjectID(), roleAssignmentDataView);
            }
        }

        //create a new nested data entry for METADATA:
        try{
            //basic project information is always included:
            ValueData basicprojinfo = itemInfo.addNewItemToList("projectinfo");
            basicprojinfo.setValue("id", id);
            basicprojinfo.setValue("name", project.getName());
            basicprojinfo.setValue("status_id", project.getStatusID());
            basicprojinfo.setValue("is_active", "UNKNOWN");
            basicprojinfo.setValue("is_template", project.isTemplate() ? "1" : "0");
            basicprojinfo.setValue("thumbnail_url", "UNKNOWN");
            basicprojinfo.setValue("proj_encoded_thumb_url", projectView.getProject().getEncodedThumbnailUrl());
            basicprojinfo.setValue("category_id", project.getCategoryID());
            // A project without a due date gets no "due_date" value.
            if ( project.getDueDate() != null ){
                basicprojinfo.setValue("due_date", "" +project.getDueDate().getTime());
            }

            // Only a standalone project row adds its own db_name cell; document and task rows
            // already have one.
            if ( ! extended ){
                //project name is also always present separately in a table cell:
                ValueData namecolumn = itemInfo.addNewItemToList("db_name");
                namecolumn.setValue("value", project.getName());
            }
        }catch(RuntimeException ex){
            log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - basic project information", ex);
            return false;
        }

        for ( SearchField field : fields ){
            final String localfieldid = field.getSectionSpecificFieldId();
            final String columnid = field.getFieldId();
            try{
                // This branch is not limited to the first project, so in a document row every
                // related project adds an id/name entry to this column.
                if ( localfieldid.equals("db_name") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("id", project.getObjectID());
                    columnentry.setValue("value", project.getName());

                }else if ( localfieldid.equals("db_description") ){
                    // The columns limited to the first project are filled once per row: for a
                    // document linked to projects P1 and P2, P2 shows up only in the name,
                    // template and category columns and in its projectinfo.
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", project.getDescription());

                }else if ( localfieldid.equals("db_customer") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    //optional location:
                    String locationId = projectView.getProject().getLocationID();
                    Company company = projectView.getCompany();
                    Location location = null;
                    if ( StringUtils.checkForValue(locationId) ){
                        Vector<Location> locationList = company.getLocationList();
                        if ( locationList != null ){
                            for (Location loc : locationList){
                                // There is no break, so if several locations share the id, the
                                // last one in the list is used.
                                if ( loc.getObjectID().equals(locationId) ){
                                    location = loc;
                                }
                            }
                        }
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putCompanyLocationInColumnEntry(company, location, columnentry);

                }else if ( localfieldid.equals("db_projMgr") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // The manager is either a group or a user depending on isPMGroup; a missing
                    // manager adds no entry.
                    if ( projectView.isPMGroup() ){
                        Group pm = projectView.getProjectGroupManager();
                        if ( pm == null ){
                            continue;
                        }
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        putGroupInColumnEntry(pm, columnentry);
                    }else{
                        User pm = projectView.getProjectUserManager();
                        if ( pm == null ){
                            continue;
                        }
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        putUserInColumnEntry(pm, columnentry);
                    }

                }else if ( localfieldid.equals("db_modDate") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(project.getModifiedDate(), columnentry);

                }else if ( localfieldid.equals("db_createDate") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(project.getCreatedDate(), columnentry);

                }else if ( localfieldid.equals("db_dueDate") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(project.getDueDate(), columnentry);
                    //TODO: which status is completed?

                }else if ( localfieldid.equals("db_status") ){
                    // Only the status id is real data in this entry; the remaining keys receive
                    // the fixed text "UNKNOWN".
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    //status details are not filled in here:
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("id", project.getStatusID());
                    columnentry.setValue("translation_tag", "UNKNOWN");
                    columnentry.setValue("translation", "UNKNOWN");
                    columnentry.setValue("status_name", "UNKNOWN");
                    columnentry.setValue("value", "UNKNOWN");
                    columnentry.setValue("icon_url", "UNKNOWN");
                    columnentry.setValue("color_rgb", "UNKNOWN");

                }else if ( localfieldid.equals("db_projcalendar") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // The calendar column carries only the project's status id.
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("statusid", project.getStatusID());

                }else if ( localfieldid.equals("db_char") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // Each project characteristic becomes a separate entry holding its name; a
                    // null list adds nothing.
                    Vector<ProjectCharacteristic> characteristics = project.getCharacteristicList();
                    if ( characteristics == null ){
                        continue;
                    }
                    for (ProjectCharacteristic ch : characteristics){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("value", ch.getName());
                    }

                }else if ( localfieldid.equals("db_salesPerson") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    User salesRep = projectView.getProjectSalesperson();
                    //Should always be present, no need to test for null unless we get a crash
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putUserInColumnEntry(salesRep, columnentry);

                }else if ( localfieldid.equals("db_projMgrLocation") ){
                    // The manager location is shown only for the first project and only when the
                    // manager is a user; group managers get no entry.
                    if ( ! firstProjectInRow || projectView.isPMGroup() ){
                        continue;
                    }
                    LocationView location = projectView.getProjectUserManagerLocation();
                    if ( location == null ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putCompanyLocationInColumnEntry(location.getCompany(), location.getLocation(), columnentry);

                }else if ( localfieldid.equals("db_projTemplate") ){
                    // The template column is not limited to the first project, so every project in
                    // a document row adds its template when it has one.
                    final Project template = projectView.getProjectTemplate();
                    if ( template != null ){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("id", template.getObjectID());
                        columnentry.setValue("value", template.getName());
                    }

                }else if ( localfieldid.equals("db_parentProjects") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // Parent and child project lists are turned into one id/name entry per related
                    // project.
                    putRelatedProjectInfoInColumnEntry(itemInfo, columnid, projectView.getParentProjectList());

                }else if ( localfieldid.equals("db_childProjects") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    putRelatedProjectInfoInColumnEntry(itemInfo, columnid, projectView.getChildProjectList());

                }else if ( localfieldid.equals("db_deliverables") ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // A null summary adds nothing; otherwise one column entry holds a nested
                    // "deliverables" item per approval status.
                    Vector<DeliverablesSummaryView> summary = projectView.getDeliverablesSummaryViewList();
                    if ( summary == null ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    // The total is the sum of all status counts: counts 3 and 5 give
                    // deliverables_total "8", and show_all is "1" because there are two entries,
                    // while a single entry gives "0".
                    int deliverablesTotal = 0;
                    for (DeliverablesSummaryView entry : summary){
                        deliverablesTotal += entry.getApprovalStatusCount();
                        ValueData deliverableItem = columnentry.addNewItemToList("deliverables");
                        deliverableItem.setValue("name", entry.getApprovalStatus());
                        deliverableItem.setValue("status_id", entry.getApprovalStatusId());
                        deliverableItem.setValue("count", "" + entry.getApprovalStatusCount());
                        deliverableItem.setValue("icon", entry.getIcon());
                        deliverableItem.setValue("approval_cycle", "" + entry.getApprovalCycle());
                        deliverableItem.setValue("label_tag", entry.getLabelTag());
                        //Translation for tag is not yet implemented:
                        deliverableItem.setValue("label", "UNKNOWN");
                    }
                    columnentry.setValue("deliverables_total", "" + deliverablesTotal);
                    columnentry.setValue("show_all", summary.size() > 1 ? "1" : "0");

                }else if ( localfieldid.equals("db_attrcategory") ){
                    // Like the template, the category column is filled for every project in the
                    // row when checkForValue accepts the id.
                    final String categoryID = projectView.getProject().getCategoryID();
                    if ( StringUtils.checkForValue(categoryID) ){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("id", categoryID);
                        //value is a translation of id - not yet implemented
                        columnentry.setValue("value", "UNKNOWN");
                    }

                }else if ( field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE ){
                    // Project attributes are taken only from the first project, by the field's
                    // ATTRIBUTE external reference id.
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    final BaseAttrValue value = attrs.get(attrId);
                    if ( value == null ){
                        continue;
                    }

                    //one value can contain multiple entries (document reference)
                    putAttributeEntries(value, itemInfo, columnid);

                }else if ( field.getFieldTag() == SearchFieldGroupTag.ROLE ){
                    if ( ! firstProjectInRow ){
                        continue;
                    }
                    // The role id from the field's ROLE reference selects the assignment built
                    // above; a project without that role gets no entry.
                    String roleId = field.getExternalReferenceId(SearchFieldDatabaseReference.ROLE);
                    final RoleAssignmentDataView roleAssignmentDataView = roleAssignmentMap.get(roleId);
                    if ( roleAssignmentDataView == null ){
                        continue;
                    }

                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putRoleAssignmentInColumnEntry(roleAssignmentDataView, columnentry);

                }
            }catch(RuntimeException ex){
                log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - column \"" + field.getFieldId() + "\" for project \"" + id + "\"", ex);
            }
        }
        // true is returned once the basic info was built, even if single columns failed.
        return true;
    }


    /**
     * Add task data to a single search result row
     * @param id task id
     * @param itemInfo main row element
     * @param taskdata results table data
     * @param projdata project results table data (not used here)
     * @return true if successful, false otherwise
     */
    private boolean addTaskColumns(String id, ValueData itemInfo, ResultsTaskDbData taskdata, ResultsProjectDbData projdata){
        final List<SearchField> fields = taskdata.fields;
        //basic data:
        final ProjectWcTaskView taskView = taskdata.tasksMap.get(id);
        if ( taskView == null ){
            //basic task view data not found
            return false;
        }
        // A missing attribute map becomes an empty one, so attribute columns are skipped.
        Map<String,BaseAttrValue> attrs = taskdata.attrValueMap.get(id);
        if ( attrs == null ){
            //should be impossible, but let's be safe
            attrs = new HashMap<String,BaseAttrValue>();
        }
        //create a new nested data entry for METADATA:
        try{
            //basic task information is always included (the front end needs everything here)
            ValueData basicdocinfo = itemInfo.addNewItemToList("taskinfo");
            basicdocinfo.setValue("id", id);
            basicdocinfo.setValue("name", taskView.getProjTask().getName());
            basicdocinfo.setValue("task_icon", ProjectWcTaskViewXml.getTaskIcon(taskView));

            //task name is also always present separately in a table cell:
            ValueData namecolumn = itemInfo.addNewItemToList("db_name");
            namecolumn.setValue("value", taskView.getProjTask().getName());

        }catch(RuntimeException ex){
            log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - basic task information", ex);
            return false;
        }
        // Each field has its own try block, so an exception (for example from a task without a
        // task type) loses only that column.
        for ( SearchField field : fields ){
            final String localfieldid = field.getSectionSpecificFieldId();
            final String columnid = field.getFieldId();
            try{
                if ( localfieldid.equals("db_name") ){
                    //the name cell is already added above:
                    continue;

                }else if ( localfieldid.equals("db_description") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", taskView.getDescription());

                }else if ( localfieldid.equals("db_taskType") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", taskView.getTaskType().getTaskTypeName());

                }else if ( localfieldid.equals("db_taskType_desc") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("value", taskView.getTaskType().getDescription());

                }else if ( localfieldid.equals("db_taskStatus") ){
                    // The status is resolved through the system-wide status map by status id; an
                    // unknown status adds no entry.
                    final WcStatus taskStatus = taskdata.systemwideData.statusMap.get(taskView.getStatusID());
                    if ( taskStatus == null ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    columnentry.setValue("id", taskView.getStatusID());
                    columnentry.setValue("value", taskStatus.getStatusName() );
                    columnentry.setValue("icon_name", taskStatus.getIconName() );

                    //not yet implemented:
                    columnentry.setValue("icon_available", "UNKNOWN");

                }else if ( localfieldid.equals("db_startDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(taskView.getStartedDate(), columnentry);

                }else if ( localfieldid.equals("db_dueDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(taskView.getDueDate(), columnentry);
                    //status id of a completed task:
                    columnentry.setValue("completed", "00001_0000000003".equals(taskView.getStatusID()) ? "1" : "0");

                }else if ( localfieldid.equals("db_completedDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);

                    putDateInColumnEntry(taskView.getActualCompletedDate(), columnentry);

                }else if ( localfieldid.equals("db_estimatedDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(taskView.getEstimatedDate(), columnentry);

                }else if ( localfieldid.equals("db_modDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(taskView.getModTimeStamp(), columnentry);

                }else if ( localfieldid.equals("db_createDate") ){
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putDateInColumnEntry(taskView.getCreatedDate(), columnentry);

                }else if ( localfieldid.equals("db_creator") ){
                    // A task without a creator adds no entry.
                    if ( taskView.getTaskCreator() == null ){
                        continue;
                    }
                    ValueData columnentry = itemInfo.addNewItemToList(columnid);
                    putUserInColumnEntry(taskView.getTaskCreator(), columnentry);

                }else if ( localfieldid.equals("db_owner") ){
                    ProjectWCTaskOwner taskOwner = taskView.getTaskOwner();
                    if ( taskOwner == null ){
                        continue;
                    }
                    // An owner is written in one of four ways: a user, a plain group, a role with
                    // its assignment data, or a role with no assignment data, which is written as
                    // a plain role entry.
                    if ( ! taskView.isOwnerGroup() ){
                        //user
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        putUserInColumnEntry(taskOwner.getUserOwner(), columnentry);
                    }else{
                        //group
                        if ( ! taskOwner.getGroupOwner().isRole() ){
                            ValueData columnentry = itemInfo.addNewItemToList(columnid);
                            putGroupInColumnEntry(taskOwner.getGroupOwner(), columnentry);
                        }else{
                            //role: use the assignment data when available, otherwise the role itself
                            if ( taskOwner.getOwnerRoleAssignmentData() != null ){
                                ValueData columnentry = itemInfo.addNewItemToList(columnid);
                                putRoleAssignmentInColumnEntry(taskOwner.getOwnerRoleAssignmentData(), columnentry);
                            }else{
                                ValueData columnentry = itemInfo.addNewItemToList(columnid);
                                putGroupInColumnEntry(taskOwner.getGroupOwner(), columnentry);
                            }
                        }
                    }

                }else if ( localfieldid.equals("db_owner_location") ){
                    // The owner location is filled only for user owners; group or role owners
                    // never get an entry in this column.
                    if ( ! taskView.isOwnerGroup() ){
                        LocationView taskOwnerLocation = taskView.getTaskOwnerLocation();
                        if ( taskOwnerLocation == null ){
                            continue;
                        }

                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        putCompanyLocationInColumnEntry(taskOwnerLocation.getCompany(), taskOwnerLocation.getLocation(), columnentry);
                    }
                }else if ( localfieldid.equals("db_docNames") ){
                    // Linked documents are looked up by task id, and each one adds an entry with
                    // its name and docversionid, the same shape as document reference attributes.
                    if ( taskdata.projectTaskDocuments == null ){
                        continue;
                    }
                    Vector<ProjectWcTaskDocVersionView> taskDocs = taskdata.projectTaskDocuments.get(id);
                    if ( taskDocs == null ){
                        continue;
                    }
                    for ( ProjectWcTaskDocVersionView taskDoc : taskDocs ){
                        ValueData columnentry = itemInfo.addNewItemToList(columnid);
                        columnentry.setValue("value", taskDoc.getDoc().getName());
                        columnentry.setValue("docversionid", taskDoc.getDocVersion().getObjectID());
                    }

                }else if ( field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE ){
                    // Task attributes are found by the field's ATTRIBUTE external reference, as in
                    // document and project rows.
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    final BaseAttrValue value = attrs.get(attrId);
                    if ( value == null ){
                        continue;
                    }

                    //one value can contain multiple entries (document reference)
                    putAttributeEntries(value, itemInfo, columnid);

                }
            }catch(RuntimeException ex){
                log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate data - column \"" + field.getFieldId() + "\" for task \"" + id + "\"", ex);
            }
        }
        // true is returned once the basic info was built, even if some columns failed.
        return true;
    }

    /**
     * The container injects this singleton; it is read only while building the task type list, to
     * check the current indexing setting.
     */
    @EJB
    private CrawlSingleton crawlSingleton = null;

    /**
     * SVL_* list dependencies:
     * Generate the per-request row specific data for any value lists that depend on export/facet/search dependencies.
     * @param globallistdata system wide value lists that are cached
     * @param valueListDependencies value list "ids"
     * @param listData map that will contain all fetched/generated list entries
     */
    public void generateDropdownListData(GlobalSystemListDbData globallistdata, Set<String> valueListDependencies,  Map<String,List<SearchFieldDropdownEntry>> listData){
        // Each requested list id is built in its own try block, so one failing list is logged and
        // the others are still filled.
        for (String valueListId : valueListDependencies){
            try{
                //some fixed lists:
                if ( valueListId.equals("SVL_TASK_TYPE") ){
                    // --- if workflow indexing disabled, then we need to remove WF entries from the list:
                    final boolean wfTasksIndexingDisabled = crawlSingleton.getCurrentSetting() != null && !crawlSingleton.getCurrentSetting().isIndexWorkflowTasks();

                    // The cached map values are copied into a new Vector before sorting, so the
                    // shared cache keeps its order; sorting ignores case, so "alpha", "Beta",
                    // "gamma" stay in that order.
                    Vector<WcTaskTypeView> sortedList = new Vector<>(globallistdata.taskTypeMap.values());
                    Collections.sort(sortedList, new Comparator<WcTaskTypeView>(){
                        public int compare(WcTaskTypeView t1, WcTaskTypeView t2){
                            return t1.getTaskType().getTaskTypeName().compareToIgnoreCase(t2.getTaskType().getTaskTypeName());
                        }
                    });
                    List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();
                    for (WcTaskTypeView taskType : sortedList){
                        // only when indexing of workflow tasks not disabled or when task is not WF type:
                        final boolean enabled = !wfTasksIndexingDisabled || !taskType.getTaskType().isWorkflow();
                        // The entry's label and text are the task type name, its key is the task
                        // type object id, and the enabled flag is passed as an extra name/value
                        // pair.
                        SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(taskType.getTaskType().getTaskTypeName())
                                , taskType.getTaskType().getTaskTypeName(), taskType.getTaskType().getObjectID(), new String[]{"enabled", enabled ? "1" : "0"});
                        list.add(entry);
                    }
                    listData.put("SVL_TASK_TYPE", list);

                //with prefix: SVL_RESTRICTED_SET_
                }else if ( valueListId.startsWith("SVL_RESTRICTED_SET_") ){

                //and non-prefix item:
                }else if ( valueListId.equals("SVL_TEXTCONTENT_ELEMENTTYPES") ){
                    List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();
                    for (Properties elemType : globallistdata.textContentElemTypesList){
                        final String label = elemType.getProperty("HUMAN_READABLE_FORM");
                        // The code is trimmed and every underscore is removed, so " A_B " becomes
                        // "AB"; a missing ELEMENT_TYPES property throws, and that whole list is
                        // then logged and left out.
                        final String code = elemType.getProperty("ELEMENT_TYPES").trim().replaceAll("_", "");

                        SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(label)
                                , label, code, new String[0]);
                        list.add(entry);
                    }
                    listData.put("SVL_TEXTCONTENT_ELEMENTTYPES", list);
                }
            }catch(RuntimeException ex){
                log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate list data - \"" + valueListId + "\"", ex);
            }
        }
        //all restricted sets:
        if ( ! VectorUtils.isEmptyOrNull(globallistdata.restrictedsets) ){
            for ( RestrictedSet set : globallistdata.restrictedsets ){
                try{
                    List<SearchFieldDropdownEntry> list = new ArrayList<SearchFieldDropdownEntry>();
                    // Each restricted set value serves as the label, the text and the key of its
                    // entry.
                    for (RestrictedSetValue restrictedSetValue : set.getValuesList()){
                        String rsetValue = restrictedSetValue.getValueAsString();
                        SearchFieldDropdownEntry entry = new SearchFieldDropdownEntry(LabelEntry.makeStaticStringLabelEntry(rsetValue)
                            , restrictedSetValue.getValueAsString(), restrictedSetValue.getValueAsString(), new String[0]);
                        list.add(entry);
                    }
                    // Lists are stored as "SVL_RESTRICTED_SET_" followed by the set's object id,
                    // the same prefix the loop above accepts without building anything.
                    listData.put("SVL_RESTRICTED_SET_" + set.getObjectID(), list);
                }catch(RuntimeException ex){
                    // A failing set is logged with its id and skipped, so the other sets are still
                    // listed.
                    log.log(Level.SEVERE, "SearchDataTableStructureBean failed to generate restricted set data - \"" + (set == null ? "unkwnown" : set.getObjectID()) + "\"", ex);
                }
            }
        }
    }
}

/*
 * Turns bulk-loaded project data into search result rows. For one project id it writes a basic
 * projectinfo cell, then walks the requested search fields and fills one cell per column from the
 * project view and the lookup maps held in DPProjectBulkData. A row may hold several items: when
 * the item type differs from the row type the project counts as extended, and only the first
 * project in a row fills columns other than the name. Each column is filled in its own try block,
 * so a failing column is logged and skipped while the rest of the row is still built. Editability
 * travels as cell metadata and drops to read-only with a context-specific marker when the id
 * carries the forced-read-only wrapper.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.bom.DeliverablesSummaryView;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueAttributeCategoryName;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueFolderThumbnail;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueProjectStatusData;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.RoleAssignmentDataViewXml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Project-specific formatter plugged into the base result formatter. All data comes from a
 * DPProjectBulkData that is loaded before rows are filled; this class only reads from it and
 * writes into rows and cells.
 */
class DPProjectResultFormatter extends DPBaseResultFormatter<DPProjectBulkData> {

    private static final Logger log = LogMgr.getLogger(DPProjectResultFormatter.class);

    /**
     * Section-specific field id of the column that lists every role assignment of the project in
     * one flat cell, as opposed to the per-role columns tagged ROLE.
     */
    private static final String FIELD_ROLE_ASSIGNMENTS_COPY = "db_roleAssignments";

    /**
     * View permission depends only on the project id as judged by the bulk data; the type, row
     * type and extended-items flag are ignored.
     */
    @Override
    public boolean hasViewPermission(String id, DPProjectBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {
        return bulkData.canViewProject(id);
    }

    /**
     * Returns null for every id without consulting the type or bulk data, so this formatter
     * reports no extended ids of its own.
     */
    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPProjectBulkData bulkData, RFDataObjectTypeEnum type) {
        return null;
    }

    /**
     * Fills the row for one project and returns false when the project cannot be shown: no project
     * view, a view without a project, or a failure while writing the basic info. Failures inside
     * single columns are logged and still end in true. Note that uid, primaryinfo metadata and the
     * project uid link may already be on the row when false is returned.
     */
    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPProjectBulkData bulkData, RFDataObjectTypeEnum type,
                                RFDataObjectTypeEnum rowType, int indexInRow) {
        // A project shown inside a row of another type is extended. Extended projects neither set
        // the row uid nor get an actionsdata cell.
        boolean extended = type != rowType;
        boolean firstProjectInRow = indexInRow == 0;

        // The uid is built from the id as received, before any forced-read-only unwrapping below,
        // so a wrapped id keeps its wrapper in the uid while lookups use the plain project id.
        String uid = type.toTypedId(id);

        if (!extended) {
            row.setUid(uid);
            row.putMetaData("primaryinfo", "projectinfo");
        }

        boolean forceReadonly = false;
        // A forced-read-only id wraps the real project id; after extraction every lookup uses the
        // plain id, and forceReadonly switches each editable branch to write is_editable 0 plus
        // the context-specific marker instead of 1.
        if (ItemUidUtils.isForcedReadOnlyProject(id)) {
            id = ItemUidUtils.extractId(id, "projectId");
            forceReadonly = true;
        }

        // Only the first project in a row links the row to a project, using the unwrapped id;
        // later projects in the same row add no link.
        if (firstProjectInRow) {
            row.putUidLink("project", type.toTypedId(id));
        }

        List<SearchField> fields = bulkData.fields;

        // Both the view and its project must be present; a missing one ends the method with false
        // before any cell is added.
        ProjectView projectView = bulkData.projectViews.get(id);
        if (projectView == null) {
            return false;
        }
        Project project = projectView.getProject();
        if (project == null) {
            return false;
        }
        Map<String, BaseAttrValue> attrs = bulkData.attrValueMap.get(id);
        if (attrs == null) {
            attrs = new HashMap<>(); // when project has no attributes values or attribute category
        }

        // Role assignments keyed by role object id, used by the ROLE-tagged columns. If two
        // assignments share a role id, the later one replaces the earlier in the map.
        Map<String, RoleAssignmentDataView> roleAssignmentMap = new HashMap<>();
        if (projectView.getRoleAssignments() != null) {
            for (RoleAssignmentDataView roleAssignmentDataView : projectView.getRoleAssignments()) {
                // The returned value of this call is not kept; only the map insertion on the next
                // line affects the row.
                RoleAssignmentDataViewXml.getInlineRoleAssignmentStringValue(roleAssignmentDataView);
                roleAssignmentMap.put(roleAssignmentDataView.getRole().getObjectID(), roleAssignmentDataView);
            }
        }

        Map<String, Vector<Group>> manageableRoles = bulkData.manageableRoles;
        // Role id to allow-multiple flag from the project's creation role setups. Roles without a
        // setup are looked up later with a default of false, so their cells get allow_multiple 0.
        Map<String,Boolean> roleIdToAllowMultiple = new HashMap<>();
        Vector<ProjectCreationRolesSetup> projectRoleSetups = bulkData.creationRolesSetupByProjectId.get(id);
        if (projectRoleSetups != null) {
            for (ProjectCreationRolesSetup setup : projectRoleSetups) {
                roleIdToAllowMultiple.put(setup.getRoleID(), setup.getAllowMultiple());
            }
        }

        // For ids that are not in the plain ID format the typed project id is passed on as the
        // copier of document references; for plain ids this stays null.
        String docRefsCopiedByProjectUid = IdGenerator.isIDFormat(id) ? null : type.toTypedId(id);
        // Document reference attributes are placed under the project itself as parent, using the
        // same type and the unwrapped id.
        RFDataObjectTypeEnum docsReferenceParentType = type;
        String docsReferenceParentId = id;

        try {
            // The projectinfo cell is written for every project, extended or not.
            // supports_big_thumbnail is 1 only when the encoded thumbnail URL has a value, and
            // due_date is the due date in epoch milliseconds as text, or empty when there is no
            // due date; is_active and thumbnail_url are written as the literal UNKNOWN.
            RFDataValue basicinfo = row.addCell("projectinfo").addValue();
            basicinfo.setValue("uid", uid);
            // The plain id is exposed only when it has the standard ID format; the uid is always
            // set.
            if (IdGenerator.isIDFormat(id)) {
                basicinfo.setValue("id", id);
            }

            basicinfo.setValue("name", project.getName());
            basicinfo.setValue("status_id", project.getStatusID());
            basicinfo.setValue("is_active", "UNKNOWN");
            basicinfo.setValue("is_template", project.isTemplate() ? "1" : "0");
            basicinfo.setValue("thumbnail_url", "UNKNOWN");
            basicinfo.setValue("proj_encoded_thumb_url", projectView.getProject().getEncodedThumbnailUrl());
            basicinfo.setValue("supports_big_thumbnail",
                    StringUtils.checkForValue(projectView.getProject().getEncodedThumbnailUrl()) ? "1" : "0");
            basicinfo.setValue("proj_thumb_project_id", projectView.getProject().getObjectID());
            basicinfo.setValue("category_id", project.getCategoryID());
            basicinfo.setValue("due_date", project.getDueDate() != null ? "" + project.getDueDate().getTime() : "");

            if (!extended) {
                // Action tags are joined with semicolons; with the single tag added here the value
                // is just type_proj.
                RFDataValue actionsinfo = row.addCell("actionsdata").addValue();
                List<String> actiontags = new ArrayList<>();
                actiontags.add("type_proj");
                actionsinfo.setValue("tags", org.apache.commons.lang3.StringUtils.join(actiontags, ";"));
            }
        } catch (RuntimeException ex) {
            log.log(Level.SEVERE, "Failed to generate data - basic project information", ex);
            return false;
        }

        // The column id names the cell in the row, while the section-specific id picks the branch
        // below.
        for (SearchField field : fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();

            /*
             * because some data might be added before an exception is thrown!
             * this will result in partial data being added to a row
             */
            try {
                // The cell is added before the branch runs, so a branch that adds no value or
                // leaves via continue still leaves an empty cell for that column.
                RFDataCell cell = row.addCell(columnid);

                // The name column is the one column filled for every project in the row; every
                // other column is filled only by the first project.
                if (localfieldid.equals("db_name")) {
                    // Editable only for a project manager and only when the project is not
                    // auto-named; a project missing from isAutoNamed counts as not auto-named.
                    if (!bulkData.isAutoNamed.getOrDefault(id, false) && projectView.getProjectPermission().isProjectManager()) {
                        if (!forceReadonly) {
                            cell.putMetaData("is_editable", "1");
                        } else {
                            cell.putMetaData("is_editable", "0");
                            cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                        }
                    }
                    // If addCell hands back a cell that already holds values, the cell is flagged
                    // as context specific, since its content then comes from more than one entry.
                    if (cell.getValues().size() >= 1) {
                        cell.putMetaData("is_context_specific_data", "1");
                        // multiple entries should have this field
                    }

                    // Each project in the row adds its own entry to the name cell, carrying uid,
                    // optional plain id, template flag and the name.
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("uid", type.toTypedId(id));
                    if (IdGenerator.isIDFormat(id)) {
                        columnentry.setValue("id", id);
                    }
                    columnentry.setValue("is_template", project.isTemplate());
                    columnentry.setValue("value", project.getName());
                } else if (firstProjectInRow) {
                    // One value per creation role setup whose default assignee resolves to a group
                    // id; setups whose assignee does not resolve are skipped with a fine-level
                    // log, so the cell can hold fewer values than there are setups.
                    if (localfieldid.equals("db_defaultGroupAssignees")) {
                        Vector<ProjectCreationRolesSetup> setups = bulkData.creationRolesSetupByProjectId.get(id);
                        if (setups != null) {
                            // the data is taken from the resolved version which will have group ids or empty values
                            Map<String, String> resolvedGroupIds = bulkData.resolvedDefaultAssigneeGroupIdByProjectId.getOrDefault(id, Collections.emptyMap());

                            for (ProjectCreationRolesSetup setup : setups) {
                                String defaultAssignee = setup.getDefaultAssignee();
                                // Resolved ids are keyed by the raw default assignee of the setup,
                                // not by role id; a project with no resolved map uses an empty
                                // map, so nothing resolves.
                                String resolvedGroupId = resolvedGroupIds.get(defaultAssignee);

                                if (StringUtils.checkForValue(resolvedGroupId)) {
                                    RFDataValue val = cell.addValue();
                                    val.setValue("role_id", setup.getRoleID());
                                    val.setValue("group_id", resolvedGroupId);
                                } else {
                                    if (log.isLoggable(Level.FINE)) {
                                        log.log(Level.FINE, "Unable to resolve default group assignee ''{0}'' to group id for project ''{1}'' and role ''{2}''", new Object[] {
                                                defaultAssignee, id, setup.getRoleID()
                                        });
                                    }
                                }
                            }
                        }
                    } else if (localfieldid.equals(FIELD_ROLE_ASSIGNMENTS_COPY)) {
                        if (projectView.getRoleAssignments() != null) {
                            for (RoleAssignmentDataView roleAssignmentDataView : projectView.getRoleAssignments()) {
                                String roleId = roleAssignmentDataView.getRole().getObjectID();

                                Vector<User> assignedUsers = roleAssignmentDataView.getAssignedUsers();
                                if (assignedUsers != null) {
                                    for (User user : assignedUsers) {
                                        RFDataValue assignee = cell.addValue();
                                        assignee.setValue("role_id", roleId);
                                        assignee.setValue("assignee_type", "user");
                                        assignee.setValue("assignee_id", user.getObjectID());
                                    }
                                }

                                Vector<RoleAssignmentDataView.GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews();
                                if (assignedGroupRoleAssignmentViews != null) {
                                    for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : assignedGroupRoleAssignmentViews) {
                                        RFDataValue assignee = cell.addValue();

                                        Group group = groupRoleAssignmentView.getGroup();
                                        assignee.setValue("role_id", roleId);
                                        assignee.setValue("assignee_type", "group");
                                        assignee.setValue("assignee_id", group.getObjectID());

                                        User userInGroup = groupRoleAssignmentView.getUserAssignee();
                                        if (userInGroup != null) {
                                            assignee.setValue("userassignee_id", userInGroup.getObjectID());
                                        }
                                    }
                                }
                            }
                        }
                    } else if (localfieldid.equals("scripts")) {
                        // add attribute restriction scripts
                        putAttributeValueRestrictionScripts(type, row,
                                bulkData.attributeCategoriesInformation.cascadingListConfigurationsMap.get(id),
                                bulkData.attributeCategoriesInformation.restrictedByAttributesInSameContextMap.get(id),
                                bulkData.attributeCategoriesInformation.restrictedAttributesToCorrectMap.get(id));

                        // The last map passed is not keyed by project id and is handed over whole.
                        putRestrictedRemoveScriptsForAllDocumentReferenceAttributes(type, row,
                                bulkData.attributeCategoriesInformation.documentReferenceAttributesMap.get(id),
                                bulkData.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap);
                    } else if (localfieldid.equals("db_description")) {
                        // Description is editable for project managers; the value entry is added
                        // only when the description has content, so an empty description leaves
                        // the cell without values.
                        if (projectView.getProjectPermission().isProjectManager()) {
                            if (!forceReadonly) {
                                cell.putMetaData("is_editable", "1");
                            } else {
                                cell.putMetaData("is_editable", "0");
                                cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                            }
                        }

                        if (StringUtils.checkForValue(project.getDescription())) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("value", project.getDescription());
                        }
                    } else if (localfieldid.equals("db_customer")) {
                        // A customer entry is written only when the customer id has ID format. The
                        // location is resolved only when the location id also has ID format, by
                        // scanning the company's location list; if several match, the last one
                        // wins, and if none matches, a null location is passed on with the
                        // company.
                        String locationId = projectView.getProject().getLocationID();
                        String customerId = projectView.getProject().getCustomerID();

                        Company company = projectView.getCompany();

                        Location location = null;

                        if (IdGenerator.isIDFormat(customerId)) {
                            if (IdGenerator.isIDFormat(locationId)) {
                                Vector<Location> locationList = company.getLocationList();
                                if (locationList != null) {
                                    for (Location loc : locationList) {
                                        if (loc.getObjectID().equals(locationId)) {
                                            location = loc;
                                        }
                                    }
                                }
                            }

                            RFDataValue columnentry = cell.addValue();
                            putCompanyLocationInColumnEntry(company, location, columnentry);
                        }
                    } else if (localfieldid.equals("db_projMgr")) {
                        // The manager column shows either a group or a user depending on
                        // isPMGroup, and only when that manager object is loaded; otherwise the
                        // cell stays empty.
                        if (projectView.getProjectPermission().isProjectManager()) {
                            if (!forceReadonly) {
                                cell.putMetaData("is_editable", "1");
                            } else {
                                cell.putMetaData("is_editable", "0");
                                cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                            }
                        }

                        if (projectView.isPMGroup()) {
                            Group pm = projectView.getProjectGroupManager();
                            if (pm != null && pm.isLoaded()) {
                                RFDataValue columnentry = cell.addValue();
                                putGroupInColumnEntry(pm, columnentry);
                            }
                        } else {
                            User pm = projectView.getProjectUserManager();
                            if (pm != null && pm.isLoaded()) {
                                RFDataValue columnentry = cell.addValue();
                                putUserInColumnEntry(pm, columnentry);
                            }
                        }
                    } else if (localfieldid.equals("db_modDate")) {
                        // Modified and created dates are always written through the shared date
                        // helper, which receives whatever the project returns.
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(project.getModifiedDate(), columnentry);
                    } else if (localfieldid.equals("db_createDate")) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(project.getCreatedDate(), columnentry);
                    } else if (localfieldid.equals("db_dueDate")) {
                        // Editable only for a project manager, and then only if the due date is
                        // not linked to an attribute, unless the searching user is an admin. When
                        // editable, the project's attribute category id goes along in the
                        // metadata.
                        if (projectView.getProjectPermission().isProjectManager() &&
                                (!project.hasDueDateAttributeLink() || bulkData.isSearchUserAdmin)) {
                            //hiding edit dueDate when project has a category and an attribute is linked to this project's due date
                            if (!forceReadonly) {
                                cell.putMetaData("is_editable", "1");
                                cell.putMetaData("project_att_category_id", project.getCategoryID());
                            } else {
                                // this should pass incorrect data to client and force the cell to be read-only
                                cell.putMetaData("is_editable", "0");
                                cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                            }
                        }
                        // The attribute link id and offset are always written; the date and
                        // completed flag are added only for a due date with a positive time, so a
                        // due date at epoch 0 shows no date.
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("linkedtoattr_id", project.getDueDateAttributeID());
                        columnentry.setValue("linkedtoattr_offset", "" + project.getDueDateOffset());
                        if (project.getDueDate() != null && project.getDueDate().getTime() > 0) {
                            putDateInColumnEntry(project.getDueDate(), columnentry);
                            // Completed stays false when the project has no status object.
                            boolean completed = false;
                            if (project.getProjectStatus() != null) {
                                completed = project.getProjectStatus().isCompleted();
                            }
                            columnentry.setValue("completed", completed ? "1" : "0");
                        }
                    } else if (localfieldid.equals("db_startDate")) {
                        // Every duration whose event id equals the overall duration key adds one
                        // start date value; if none match, the cell stays empty.
                        List<Duration> durations = projectView.getProject().getDurationList();
                        durations.forEach(d -> {
                            if (d.getEventID().equals(Duration.OVERALL_DURATION)) {
                                RFDataValue columnentry = cell.addValue();
                                putDateInColumnEntry(d.getInitalDate(), columnentry);
                            }
                        });
                    } else if (localfieldid.equals("db_completedDate")) {
                        // Same scan as the start date column, but writes the end date of each
                        // overall duration.
                        List<Duration> durations = projectView.getProject().getDurationList();
                        durations.forEach(d -> {
                            if (d.getEventID().equals(Duration.OVERALL_DURATION)) {
                                RFDataValue columnentry = cell.addValue();
                                putDateInColumnEntry(d.getEndDate(), columnentry);
                            }
                        });
                    } else if (localfieldid.equals("db_status")) {
                        // A project missing from the lock map is treated as locked, so a plain
                        // project manager then cannot edit the status; only an admin can. Example:
                        // no entry, user is PM but not admin, so no editable metadata.
                        boolean projectStatusLocked = bulkData.isprojectStatusLockByProjectId.getOrDefault(id, true);
                        // for admin user, status field will not be read-only
                        // for project-manager, status field will not be read-only, if project status is not locked
                        if (bulkData.isSearchUserAdmin || (projectView.getProjectPermission().isProjectManager() && !projectStatusLocked)) {
                            if (!forceReadonly) {
                                cell.putMetaData("is_editable", "1"); // project's field editable
                                // When editable, the filter metadata hands the client the field
                                // db_projstatus_proj_id with this project's id as query, but only
                                // for ids in ID format.
                                if (IdGenerator.isIDFormat(project.getObjectID())) {
                                    cell.putMetaData("filter_field_id", "db_projstatus_proj_id");
                                    cell.putMetaData("filter_query", project.getObjectID());
                                }
                            } else {
                                cell.putMetaData("is_editable", "0");
                                cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                            }
                        }

                        RFDataValue columnentry = cell.addValue();
                        // The status is written as a function value built from the status id
                        // rather than as resolved text.
                        columnentry.setFunctionValue("id", new FunctionValueProjectStatusData(project.getStatusID()));
                    } else if (localfieldid.equals("db_projcalendar")) {
                        // this is status id
                        RFDataValue columnentry = cell.addValue();
                        // The calendar column carries only the project's status id under the key
                        // statusid.
                        columnentry.setValue("statusid", project.getStatusID());
                    } else if (localfieldid.equals("db_char")) {
                        // No characteristics list means no values; otherwise each characteristic
                        // adds a value with its name and id.
                        project.getCharacteristicList().ifPresent(characteristics -> {
                            for (ProjectCharacteristic ch : characteristics) {
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("value", ch.getName());
                                columnentry.setValue("id", ch.getObjectID());
                            }
                        });
                    } else if (localfieldid.equals("db_salesPerson")) {
                        // Same editability rule as the description: project managers only,
                        // downgraded under forced read-only. The salesperson value is added only
                        // if loaded.
                        if (projectView.getProjectPermission().isProjectManager()) {
                            if (!forceReadonly) {
                                cell.putMetaData("is_editable", "1");
                            } else {
                                cell.putMetaData("is_editable", "0");
                                cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                            }
                        }

                        User salesRep = projectView.getProjectSalesperson();
                        if (salesRep != null && salesRep.isLoaded()) {
                            RFDataValue columnentry = cell.addValue();
                            putUserInColumnEntry(salesRep, columnentry);
                        }
                    } else if (localfieldid.equals("db_projectCreator")) {
                        // The creator entry is added only for a loaded creator; the delegate is
                        // passed as returned by the view and may be null.
                        User creator = projectView.getProjectCreator();
                        if (creator != null && creator.isLoaded()) {
                            RFDataValue columnentry = cell.addValue();
                            User projectCreatorDelegate = projectView.getProjectCreatorDelegate();
                            putUserAndDelegateInColumnEntry(creator, projectCreatorDelegate, columnentry);
                        }
                    } else if (localfieldid.equals("db_projMgrLocation")) {
                        // A group manager has no user location, so the column is skipped, leaving
                        // its empty cell.
                        if (projectView.isPMGroup()) {
                            continue;
                        }

                        LocationView location = projectView.getProjectUserManagerLocation();
                        if (location != null && location.isLoaded()) {
                            RFDataValue columnentry = cell.addValue();
                            putCompanyLocationInColumnEntry(location.getCompany(), location.getLocation(), columnentry);
                        }
                    } else if (localfieldid.equals("db_projTemplate")) {
                        // The template entry uses a PROJECTS typed uid regardless of this row's
                        // type, and exposes the plain id only when it has ID format.
                        Project template = projectView.getProjectTemplate();
                        if (template != null) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("uid", TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.PROJECTS, template.getObjectID()));
                            if (IdGenerator.isIDFormat(template.getObjectID())) {
                                columnentry.setValue("id", template.getObjectID());
                            }
                            columnentry.setValue("value", template.getName());
                        }
                    } else if (localfieldid.equals("db_parentProjects")) {
                        // Parent and child project columns share one helper that turns the related
                        // project list into values.
                        putRelatedProjectInfoInColumnEntry(cell, projectView.getParentProjectList());
                    } else if (localfieldid.equals("db_childProjects")) {
                        putRelatedProjectInfoInColumnEntry(cell, projectView.getChildProjectList());
                    } else if (localfieldid.equals("db_deliverables")) {
                        // Without a summary list the cell stays empty. Otherwise one value holds a
                        // deliverables list with one item per approval status, the total count,
                        // and show_all. Example: counts 3 and 2 give deliverables_total 5 and
                        // show_all 1; a single entry gives show_all 0.
                        Vector<DeliverablesSummaryView> summary = projectView.getDeliverablesSummaryViewList();
                        if (summary == null) {
                            continue;
                        }
                        RFDataValue columnentry = cell.addValue();
                        int deliverablesTotal = 0;
                        for (DeliverablesSummaryView entry : summary) {
                            deliverablesTotal += entry.getApprovalStatusCount();
                            RFDataValue deliverableItem = columnentry.addNewItemToList("deliverables");
                            deliverableItem.setValue("name", entry.getApprovalStatus());
                            deliverableItem.setValue("status_id", entry.getApprovalStatusId());
                            deliverableItem.setValue("count", "" + entry.getApprovalStatusCount());
                            deliverableItem.setValue("icon", entry.getIcon());
                            deliverableItem.setValue("approval_cycle", "" + entry.getApprovalCycle());
                            deliverableItem.setValue("label_tag", entry.getLabelTag());
                            // The label goes out as a translation function value of the label tag,
                            // next to the raw tag itself.
                            deliverableItem.setFunctionValue("label", FunctionValueTranslated.translate(entry.getLabelTag()));
                        }
                        columnentry.setValue("deliverables_total", "" + deliverablesTotal);
                        columnentry.setValue("show_all", summary.size() > 1 ? "1" : "0");
                    } else if (localfieldid.equals("db_attrcategory")) {
                        // The category id is written with a function value that yields the
                        // category name; a project without a category gets no value.
                        String categoryID = projectView.getProject().getCategoryID();
                        if (StringUtils.checkForValue(categoryID)) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("id", categoryID);
                            columnentry.setFunctionValue("value", FunctionValueAttributeCategoryName.fromId(categoryID));
                        }
                    } else if (localfieldid.equals("db_duration")) {
                        // Only overall durations with an initial date are written, as the duration
                        // number turned into text, for example 3.5 becomes 3.5 and 2 becomes 2.0.
                        List<Duration> durations = projectView.getProject().getDurationList();
                        durations.forEach(d -> {
                            if (d.getEventID().equals(Duration.OVERALL_DURATION)) {
                                if (d.getInitalDate() != null) {
                                    RFDataValue columnentry = cell.addValue();
                                    columnentry.setValue("value", new Double(d.getDuration()).toString());
                                }
                            }
                        });
                    } else if (localfieldid.equals("db_timeLeft")) {
                        // Time left reads the overall overdue duration and, unlike db_duration,
                        // does not check for an initial date.
                        List<Duration> durations = projectView.getProject().getDurationList();
                        durations.forEach(d -> {
                            if (d.getEventID().equals(Duration.OVERALL_DURATION_OVERDUE)) {
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("value", new Double(d.getDuration()).toString());
                            }
                        });
                    } else if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                        // Attribute columns map to an attribute id. attrs holds the values of the
                        // project's attribute category, so containsKey means the attribute belongs
                        // to that category; editability and restriction metadata are added only in
                        // that case.
                        String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                        if (attrs.containsKey(attrId)) {
                            // Editable only if the attribute is among the editable attribute ids
                            // and the bulk data allows attribute edits for this project.
                            if (bulkData.attrIdsEditable.contains(attrId)) {
                                if (bulkData.canEditProjectAttributes(id)) {
                                    if (!forceReadonly) {
                                        cell.putMetaData("is_editable", "1");
                                    } else {
                                        cell.putMetaData("is_editable", "0");
                                        cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                                    }
                                }
                            }

                            // add metadata for attributes restricted by other attributes on the same context
                            String restricedBy = bulkData.attributeCategoriesInformation
                                    .restrictedByAttributesInSameContextMap.getOrDefault(id, Collections.emptyMap()).get(attrId);
                            // The restricting column id is derived by replacing every occurrence
                            // of this attribute id in the field id with the restricting attribute
                            // id. Example: field x_A for attribute A restricted by B becomes x_B.
                            if (restricedBy != null) {
                                String restrictedByField = field.getFieldId().replace(attrId, restricedBy);
                                addRestrictedByAttributeInMeta(cell, restrictedByField);
                            }

                            // add configuration on cascading list
                            CascadingListConfig cascadingListConfig = bulkData.attributeCategoriesInformation
                                    .getCascadingListConfigurationMapByAttributeId()
                                    .getOrDefault(id, Collections.emptyMap()).get(attrId);
                            // Cascading list configuration is looked up per project and attribute;
                            // the helper receives the whole attribute value map and the db_attr_
                            // prefix, and may receive a null configuration.
                            addCascadingConfigurationInMeta(cell, attrId, cascadingListConfig, attrs, "db_attr_");

                            // att_is_multivalue is always written for attributes in the category,
                            // 1 or 0; only multi-value attributes also get the dropdown editor.
                            boolean isMultiValue = bulkData.attributeCategoriesInformation.isMultiValueAttribute(id, attrId);
                            if (isMultiValue) {
                                // multi-value dropdown, so there is a default editor
                                setMultiValueDropdownEditor(cell, field.getJSEditorPluginForInlineEditingUI());
                            }
                            cell.getMetaData().setValue("att_is_multivalue", isMultiValue ? "1" : "0");

                            // add migrate information
                            if (bulkData.attributeCategoriesInformation.hasMigratedAttributeCategory(id)) {
                                cell.getMetaData().setFunctionValue("acat_needmigrate", FunctionValueAttributeCategoryName.fromId(project.getCategoryID()));
                                cell.getMetaData().setValue("acat_needmigrate_id", project.getCategoryID());
                            }
                        }

                        // Under forced read-only, attributes of the category also force their
                        // child values read-only.
                        if (attrs.containsKey(attrId) && forceReadonly) {
                            cell.putMetaData("force_children_readonly", "1");
                            cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                        }

                        // Unless the feature flag keeps dashboards partly editable on completed
                        // projects, a project status that blocks attribute edits forces children
                        // read-only, whether or not the attribute is in the category.
                        if (!FeatureFlag.DASHBOARD_STILL_PARTIALLY_EDITABLE_ON_COMPLETED.value() && bulkData.cannotEditProjectAttributesBecauseOfProjectStatus(id)) {
                            cell.putMetaData("force_children_readonly", "1");
                        }

                        // att_in_attcategory tells the client whether the attribute belongs to the
                        // project's category, and is written only when the selection has editable
                        // attribute fields.
                        if (bulkData.hasEditableAttributeFields) {
                            // only add att_in_attcategory if there are editable attribute fields in selection
                            cell.putMetaData("att_in_attcategory", attrs.containsKey(attrId) ? "1" : "0");
                        }

                        // The document reference mapping metadata is set up for every attribute
                        // cell, while entries are written only for a present value that
                        // isEmptyValue(true) reports as not empty.
                        RFDataValue referenceMap = initDocRefMappingInMeta(cell, field);
                        BaseAttrValue value = attrs.get(attrId);
                        if (value != null && !value.isEmptyValue(true)) {
                            putAttributeEntries(value, cell, docsReferenceParentType, docsReferenceParentId, id, docRefsCopiedByProjectUid, referenceMap);
                        }
                    } else if (field.getFieldTag() == SearchFieldGroupTag.ROLE) {
                        // Role columns always get project id, role name, restricted flag and
                        // allow_multiple metadata, even when the project has no assignment for the
                        // role; then the branch stops without values and without exists 1.
                        String roleId = field.getExternalReferenceId(SearchFieldDatabaseReference.ROLE);
                        RoleAssignmentDataView roleAssignmentDataView = roleAssignmentMap.get(roleId);
                        String roleName = field.getCustomProperty("roleName");

                        boolean isRestrictedRole = bulkData.roleToIsRestricted.getOrDefault(roleId, false);
                        cell.putMetaData("project_id", id);
                        cell.putMetaData("role_name", roleName);
                        cell.putMetaData("is_role_restricted", isRestrictedRole ? "1" : "0");

                        boolean allowMultiple = roleIdToAllowMultiple.getOrDefault(roleId, false);
                        cell.putMetaData("allow_multiple", allowMultiple ? "1" : "0");

                        if (roleAssignmentDataView == null) {
                            continue;
                        }

                        cell.putMetaData("exists", "1");

                        // A role cell is editable only when the project's manageable roles contain
                        // this role id.
                        Vector<Group> editableRoles = manageableRoles.get(id);

                        if (!VectorUtils.isEmptyOrNull(editableRoles)) {
                            if (VectorUtils.findObjectInList(editableRoles, roleId) != null) {
                                if (!forceReadonly) {
                                    cell.putMetaData("is_editable", "1");
                                } else {
                                    cell.putMetaData("is_editable", "0");
                                    cell.putMetaData("is_context_specific_data", "1"); // marker to indicate if cell is edit state refers to context specific information
                                }
                            }
                        }

                        // Users are written with the shared user helper. A group value nests its
                        // picked user as a separate RFDataValue under userassignee, unlike the
                        // flat userassignee_id in the copy column.
                        Vector<User> assignedUsers = roleAssignmentDataView.getAssignedUsers();
                        if (assignedUsers != null) {
                            for (User user : assignedUsers) {
                                RFDataValue assignee = cell.addValue();
                                putUserInColumnEntry(user, assignee);
                            }
                        }

                        Vector<RoleAssignmentDataView.GroupRoleAssignmentView> assignedGroupRoleAssignmentViews = roleAssignmentDataView.getAssignedGroupRoleAssignmentViews();
                        if (assignedGroupRoleAssignmentViews != null) {
                            for (RoleAssignmentDataView.GroupRoleAssignmentView groupRoleAssignmentView : assignedGroupRoleAssignmentViews) {
                                RFDataValue assignee = cell.addValue();

                                Group group = groupRoleAssignmentView.getGroup();
                                putGroupInColumnEntry(group, assignee);

                                User userInGroup = groupRoleAssignmentView.getUserAssignee();
                                if (userInGroup != null) {
                                    RFDataValue userassignee = new RFDataValue();
                                    assignee.setValue("userassignee", userassignee);
                                    putUserInColumnEntry(userInGroup, userassignee);
                                }
                            }
                        }
                    } else if (field.getFieldTag() == SearchFieldGroupTag.STARTDATE_PROJSTATUS) {
                        // The start date of a status column is the initial date of the duration
                        // stored under that status id; no such duration leaves the cell empty.
                        String statusId = field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS);
                        Optional<Duration> duration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), statusId);
                        if (duration.isPresent()) {
                            RFDataValue columnentry = cell.addValue();
                            putDateInColumnEntry(duration.get().getInitalDate(), columnentry);
                        }

                    } else if (field.getFieldTag() == SearchFieldGroupTag.DUEDATE_PROJSTATUS) {
                        // The due date of a status column is the initial date of the status's
                        // overdue duration; completed is 1 when the plain status duration exists
                        // and has an end date.
                        String statusId = field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS);
                        Optional<Duration> overdueDuration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), Duration.overdueDurationKey(statusId));
                        if (overdueDuration.isPresent()) {
                            RFDataValue columnentry = cell.addValue();
                            putDateInColumnEntry(overdueDuration.get().getInitalDate(), columnentry);
                            Optional<Duration> duration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), statusId);
                            boolean completed = duration.isPresent() && duration.get().getEndDate() != null;
                            columnentry.setValue("completed", completed ? "1" : "0");
                        }
                    } else if (field.getFieldTag() == SearchFieldGroupTag.COMPLETEDDATE_PROJSTATUS) {
                        // Completed date of a status is the end date of the duration under its
                        // status id.
                        String statusId = field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS);
                        Optional<Duration> duration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), statusId);
                        if (duration.isPresent()) {
                            RFDataValue columnentry = cell.addValue();
                            putDateInColumnEntry(duration.get().getEndDate(), columnentry);
                        }
                    } else if (field.getFieldTag() == SearchFieldGroupTag.DURATION_PROJSTATUS) {
                        // Duration and time left of a status read the duration number from the
                        // plain and the overdue key respectively, written as text through Double.
                        String statusId = field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS);
                        Optional<Duration> duration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), statusId);
                        if (duration.isPresent()) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("value", new Double(duration.get().getDuration()).toString());
                        }
                    } else if (field.getFieldTag() == SearchFieldGroupTag.DURATION_TIMELEFT_PROJSTATUS) {
                        String statusId = field.getExternalReferenceId(SearchFieldDatabaseReference.PROJECT_STATUS);
                        Optional<Duration> duration = Duration.getDurationOfKey(projectView.getProject().getDurationList(), Duration.overdueDurationKey(statusId));
                        if (duration.isPresent()) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("value", new Double(duration.get().getDuration()).toString());
                        }
                    } else if (field.getFieldId().equals("db_update_permission")) {
                        // The empty key holds the project-level flag; each folder name becomes its
                        // own key. During project creation every folder flag is forced to 1 while
                        // the project-level flag still follows the project permission.
                        boolean isProjectCreation = bulkData.creationIds.contains(id);

                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("", projectView.getProjectPermission().isUpdate() ? "1" : "0");
                        if (projectView.getFolderPermissionList() != null) {
                            for (FolderUserPermission folderPerm : projectView.getFolderPermissionList()) {
                                columnentry.setValue(folderPerm.getFolderName(), isProjectCreation || folderPerm.getPerm().isUpdate() ? "1" : "0");
                            }
                        }
                    } else if (field.getFieldId().equals("db_add_permission")) {
                        // Same layout as the update permission, using the add right.
                        boolean isProjectCreation = bulkData.creationIds.contains(id);

                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("", projectView.getProjectPermission().isAdd() ? "1" : "0");
                        if (projectView.getFolderPermissionList() != null) {
                            for (FolderUserPermission folderPerm : projectView.getFolderPermissionList()) {
                                columnentry.setValue(folderPerm.getFolderName(), isProjectCreation || folderPerm.getPerm().isAdd() ? "1" : "0");
                            }
                        }
                    } else if (field.getFieldId().equals("db_view_permission")) {
                        // Same layout as the update permission, using the view right.
                        boolean isProjectCreation = bulkData.creationIds.contains(id);

                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("", projectView.getProjectPermission().isView() ? "1" : "0");
                        if (projectView.getFolderPermissionList() != null) {
                            for (FolderUserPermission folderPerm : projectView.getFolderPermissionList()) {
                                columnentry.setValue(folderPerm.getFolderName(), isProjectCreation || folderPerm.getPerm().isView() ? "1" : "0");
                            }
                        }
                    } else if (field.getFieldId().equals("db_changetask_permission")) {
                        // Only a project-level flag under the empty key, forced to 1 while the
                        // project is being created.
                        boolean isProjectCreation = bulkData.creationIds.contains(id);
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("",
                                (isProjectCreation || projectView.getProjectPermission().isChangeTask()) ? "1" : "0");
                    } else if (field.getFieldId().equals("db_tasks")) {
                        // pair<taskName, taskUid>
                        List<Pair<String, String>> projTasks = bulkData.projTasks.get(id);
                        // Each task pair gives the task name as value, the task uid as id, and the
                        // project id as projid; a project with no task list leaves the cell empty.
                        if (projTasks != null) {
                            for (Pair<String, String> projTask : projTasks) {
                                String taskName = projTask.getLeft(), taskId = projTask.getRight();
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("value", taskName);
                                columnentry.setValue("id", taskId);
                                columnentry.setValue("projid", id);
                            }
                        }
                    } else if ("db_projectdocs".equals(field.getFieldId())) {
                        // The project documents cell is marked editable without any permission or
                        // forced-read-only check.
                        cell.putMetaData("is_editable", "1");
                        List<Pair<String, List<DocVersionPair>>> docs = bulkData.projectDocsMap.get(id);
                        // One value per document version, grouped by folder: docuid is the typed
                        // document id, uid is the version id wrapped with this project as context,
                        // and folder is the name of the folder holding it.
                        for (Pair<String, List<DocVersionPair>> folderToDocs : docs) {
                            String foldername = folderToDocs.getLeft();
                            for (DocVersionPair doc : folderToDocs.getRight()) {
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("docuid", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(doc.getDocID()));
                                columnentry.setValue("uid", ItemUidUtils.wrapDocVersionUIDWithContext(doc.getVersionID(), id, RFDataObjectTypeEnum.PROJECTS));
                                columnentry.setValue("folder", foldername);
                            }
                        }
                    } else if ("db_project_folders".equals(field.getFieldId())) {
                        // One value per project folder with its name and a thumbnail function
                        // value; no folder list leaves the cell empty.
                        List<Folder> folders = bulkData.projectToFoldersMap.get(id);
                        if (folders != null) {
                            for (Folder folder : folders) {
                                RFDataValue columnentry = cell.addValue();
                                columnentry.setValue("value", folder.getName());
                                columnentry.setFunctionValue("thumbnail_url", FunctionValueFolderThumbnail.generate(folder));
                            }
                        }
                    }
                }
            } catch (RuntimeException ex) {
                // Logs the failing column and project id, then moves on to the next field; values
                // added before the failure remain in the cell.
                log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for project \"" + id + "\"", ex);
            }
        }

        // Reached even if some columns failed, since only the basic info failure or a missing
        // project leads to false.
        return true;
    }

}

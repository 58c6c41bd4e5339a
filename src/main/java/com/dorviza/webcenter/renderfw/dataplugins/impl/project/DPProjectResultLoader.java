/*
 * Loads the data behind project search-result rows as a stateless bean and returns it in one
 * DPProjectBulkData object. Incoming item ids are sorted into projects to load and creation rows,
 * and the projects are fetched through ProjectMgrTMBean. Each optional part (attribute categories,
 * tasks, documents, folders, default assignees, folder names, edit permissions, status locks) is
 * loaded only when a visible or editable column needs it. Batched lookups queue work on a
 * FetchHandler and run it with loadAllAndGet, and failures are logged instead of aborting the
 * load. Creation rows are built last because they copy maps already filled for their source
 * project.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.project;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategoryDB;
import com.dorviza.webcenter.src.root.AttributeTMBean;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetupDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectListViewType;
import com.dorviza.webcenter.src.root.ProjectLoadCriteria;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.TemplateConfigSetupDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.group.GroupMgrTM;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless local bean with bean-managed transactions, so the container opens no transaction
 * around load. All per-call results live in the DPProjectBulkData that load returns, not in bean
 * fields.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DPProjectResultLoader extends DPBaseResultLoader<DPProjectBulkData>
{
  private static final Logger log = LogMgr.getLogger(DPProjectResultLoader.class);

  /**
   * Fills and returns one DPProjectBulkData for the given item ids in a fixed order: classify the
   * ids, load the project views, add the optional per-project data, and finally build the creation
   * rows. Most sub-steps catch and log their own exceptions, so a failing part leaves its map
   * empty or partial while the rest is still returned.
   */
  @Override
  public DPProjectBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended, SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException
  {
    timings.startTimer("loadProjectData");

    DPProjectBulkData data = new DPProjectBulkData();

    data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

    // Each id falls into one of three cases. A plain object id is loaded directly. A forced
    // read-only uid loads the id held in its "projectId" part. Anything else is a creation row:
    // the template from getTemplate, if any, is loaded so the row can copy from it, and the raw id
    // goes into creationIds.
    for (String id : itemsToLoad)
    {
      if (IdGenerator.isIDFormat(id))
      {
        data.itemIdsToLoad.add(id);
      }
      else if (ItemUidUtils.isForcedReadOnlyProject(id))
      {
        data.itemIdsToLoad.add(ItemUidUtils.extractId(id, "projectId"));
      }
      else
      {
        String itemToLoad = ItemUidUtils.getTemplate(id);
        if (itemToLoad != null)
        {
          data.itemIdsToLoad.add(itemToLoad);
        }

        if (id != null && !IdGenerator.isIDFormat(id))
        {
          data.creationIds.add(id);
        }
      }
    }

    boolean editingEnabled = data.editingEnabled;

    // With no search user the admin flag keeps whatever value the data object starts with.
    if (searchuser != null)
    {
      data.isSearchUserAdmin = searchuser.isAdmin();
    }

    // Populating all Attributes and Attribute-Categories information data
    if (data.isFieldVisible("scripts") || data.attrIdsEditable.size() > 0 || data.isFieldWithPrefixVisible("db_attr"))
    {
      // Category data is needed only when scripts are shown, some attribute is editable, or any
      // column with the db_attr prefix is visible.
      timings.startTimer("Projects - cascading attributes");

      // Keyed by the original item id, not the resolved project id, so a creation row gets its
      // source's parsed category under its own uid.
      Map<String, CascadingDropdownsCache.ParsedCategory> itemIdToParsedCategoryXmlMap = new HashMap<>();

      ProjectDB projectDB = new ProjectDB();
      FetchResult<Void> cascAttReturnValue = FetchResult.nop();
      FetchHandler casAttfh = new FetchHandler();
      // Resolves each item id the same way as the loop above, except that creation rows resolve
      // through getSourceId. A row whose source is not an object id (a project made from scratch)
      // is skipped; the return only leaves this lambda.
      itemsToLoad.forEach(projectId ->
      {
        String loadProjectId = projectId;
        if (ItemUidUtils.isForcedReadOnlyProject(projectId))
        {
          loadProjectId = ItemUidUtils.extractId(projectId, "projectId");
        }
        else if (!IdGenerator.isIDFormat(projectId))
        {
          loadProjectId = ItemUidUtils.getSourceId(projectId);

          if (!IdGenerator.isIDFormat(loadProjectId))
          {
            return;
          }
        }

        // Only queues the category lookup on casAttfh. The map entry is written by the consumer
        // once the batch runs, and the parsed category comes from the shared
        // CascadingDropdownsCache.
        projectDB.getProjectCategoryId(casAttfh, ctx, loadProjectId).errorsBubbleTo(cascAttReturnValue).consume(value -> {
          itemIdToParsedCategoryXmlMap.put(projectId, CascadingDropdownsCache.getInstance().getParsedAttributeCategoryAndCache(ctx, userSessionId, value));
        });
      });

      try
      {
        // Runs every queued category lookup. A failure is logged and the map may be only partly
        // filled, but parsing below still runs on what was collected.
        casAttfh.loadAllAndGet(cascAttReturnValue);
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE, "DPProjectResultLoader failed to load cascading attributes", e);
      }
      data.attributeCategoriesInformation = parseAndLoadAttributeCategoriesInformation(ctx, itemIdToParsedCategoryXmlMap);

      try
      {
        // A failure is logged and does not stop the rest of the load.
        data.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap = loadRestrictingAttributesForReferencePropertiesRestrictedByParentContext(ctx, data.attributeCategoriesInformation.getAllDocumentReferenceAttributes());
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE, "Failed to load \"RestrictingAttributesForReferencePropertiesRestrictedByParentContext\" information to display in search results", e);
      }

      Set<String> cascadingAttributeIdsToLoad = new HashSet<>();

      // Preparing collection of all attributes involved in cascaded dropdowns.
      for (Map.Entry<String, Map<String, CascadingListConfig>> entry : data.attributeCategoriesInformation.getCascadingListConfigurationMapByAttributeId().entrySet())
      {
        // Edited attribute id
        Set<String> attributeIds = entry.getValue().keySet();

        // If any attribute of a cascading group is editable, the whole group is pulled in so the
        // linked dropdowns have values. For example, a group {A, B, C} with only B editable adds
        // A, B and C.
        if (attributeIds.stream().anyMatch(data.attrIdsEditable::contains))
        {
          cascadingAttributeIdsToLoad.addAll(attributeIds);
        }
      }

      // Adding all (editable) attributes involved in cascading to attributeIds
      for (String attId : cascadingAttributeIdsToLoad)
      {
        // attributeIds is a list, so this check keeps it free of duplicates.
        if (!data.attributeIds.contains(attId))
        {
          data.attributeIds.add(attId);
        }
      }

      timings.stopTimer("Projects - cascading attributes");
    }

    // Defaults to an empty vector, so loadListViewByIDs never gets null for attributes, while
    // rolesDisplayList below stays null when no roles are requested.
    Vector<Attribute> attributeDisplayList = new Vector<>();
    if (data.attributeIds != null && !data.attributeIds.isEmpty())
    {
      timings.startTimer("Projects - getAttributeDisplayList");
      attributeDisplayList = getAttributeDisplayList(userSessionId, data.attributeIds);
      timings.stopTimer("Projects - getAttributeDisplayList");
    }

    Vector<Group> rolesDisplayList = null;

    if (!VectorUtils.isEmptyOrNull(data.roleIds))
    {
      timings.startTimer("Projects - getRoleDisplayList");
      rolesDisplayList = getRoleDisplayList(data.roleIds);
      timings.stopTimer("Projects - getRoleDisplayList");
    }

    timings.startTimer("Projects - Basic Info");

    // Copies the collected ids into the Vector that loadListViewByIDs takes; duplicates collected
    // above are passed on as they are.
    Vector<String> projIDsList = new Vector<>(data.itemIdsToLoad);

    // Customer, manager location, salesperson and creator data are requested only when their
    // columns are visible.
    ProjectLoadCriteria criteria = new ProjectLoadCriteria();
    criteria.setLoadCustomer(data.isFieldVisible("db_customer"));
    criteria.setLoadMgrLocation(data.isFieldVisible("db_projMgrLocation"));
    criteria.setLoadSalesperson(data.isFieldVisible("db_salesPerson"));
    criteria.setLoadProjectCreator(data.isFieldVisible("db_projectCreator"));

    // Duration data is needed for any column with one of the date or duration prefixes, or for one
    // of the four exact project date columns.
    boolean loadDuration = data.isFieldWithPrefixVisible("db_duration") || data.isFieldWithPrefixVisible("db_timeLeft")
            || data.isFieldWithPrefixVisible("db_startDate") || data.isFieldWithPrefixVisible("db_completedDate")
            || data.isFieldWithPrefixVisible("db_dueDate_projstatus_")
            || data.isFieldVisible("db_project_completedDate")
            || data.isFieldVisible("db_project_startedDate")
            || data.isFieldVisible("db_project_duration")
            || data.isFieldVisible("db_project_timeLeft");

    // Status data is loaded for the due-date column, whenever editing is on, or when any attribute
    // column is requested.
    boolean loadStatus = data.isFieldVisible("db_dueDate") || editingEnabled || !data.attributeIds.isEmpty();

    // Folder permissions are loaded as soon as one permission column is visible
    boolean loadFolderPermissions = data.isFieldVisible("db_add_permission") || data.isFieldVisible("db_view_permission") || data.isFieldVisible("db_update_permission");

    ProjectMgrTMBean projectMgrTMBean = LocalBeanFinder.find(ProjectMgrTMBean.class);

    boolean loadAllRoleAssignments = data.isFieldVisible("db_roleAssignments");

    // Each optional part of the view is requested only when its column, or a full XML dump, needs
    // it. The returned views feed every later step.
    Vector<ProjectView> projects = projectMgrTMBean.loadListViewByIDs(userSessionId, projIDsList, ProjectListViewType.TEMPLATES_AND_PROJECTS, extended,
      criteria, attributeDisplayList, rolesDisplayList, data.isFieldVisible("db_char") || fullXmlDump, data.isFieldVisible("db_deliverables"), true, data.isFieldVisible("db_childProjects"),
            data.isFieldVisible("db_parentProjects"), data.isFieldVisible("db_projTemplate"), !extended && fullXmlDump, loadDuration, loadStatus, loadFolderPermissions, loadAllRoleAssignments );

    // On a full XML dump projectViews stays empty and only projectViewList is filled. The steps
    // below that iterate or look up projectViews (folder names, manageable roles, creation rows)
    // then find nothing.
    if (!fullXmlDump)
    {
      for (ProjectView project : projects)
      {
        data.projectViews.put(project.getProject().getObjectID(), project);
      }
    }

    data.projectViewList = projects;

    timings.stopTimer("Projects - Basic Info");

    // Builds attrValueMap as project id to attribute id to value, dropping null values and those
    // that report themselves empty. Every loaded project gets an entry, even an empty map.
    for (ProjectView project : projects)
    {
      Map<String, BaseAttrValue> entryMap = new HashMap<>();

      Vector<AttributeValueView> valueviewlist = project.getProject().getAttributeValueViewList();

      if (valueviewlist != null)
      {
        for (AttributeValueView valview : valueviewlist)
        {
          BaseAttrValue val = valview.getValue();

          if (val != null && !val.isEmptyValue(true))
          {
            entryMap.put(val.getAttributeID(), val);
          }
        }
      }

      data.attrValueMap.put(project.getProject().getObjectID(), entryMap);
    }

    // Task loading is isolated per project, so one failing project logs an error and the others
    // still get their task lists.
    if (data.isFieldVisible("db_tasks"))
    {
      timings.startTimer("Projects - Tasks");
      ProjectWcTaskMgrDB projectWCTaskMgrDB = new ProjectWcTaskMgrDB();

      for (ProjectView project : projects)
      {
        try
        {
          String projectId = project.getProject().getObjectID();
          Vector<ProjectWcTaskView> list = new Vector<>();

          projectWCTaskMgrDB.loadProjectWcTasks(ctx, projectId, list, null);

          // Keeps only each task's name and object id as a pair, in the order the task loader
          // returned them.
          List<Pair<String, String>> taskDetails = list.stream()
                  .map(task -> new Pair<>(task.getName(),task.getObjectID()))
                  .collect(Collectors.toList());

          data.projTasks.put(projectId, taskDetails);

        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Could not load project tasks for project \"" + project.getProject().getObjectID() + "\".", e);
        }

      }
      timings.stopTimer("Projects - Tasks");
    }

    // For each project, the root folder ("0") is stored first under an empty name, followed by one
    // entry per folder with its name. A failure on one folder skips only that folder.
    if (data.isFieldVisible("db_projectdocs"))
    {
      timings.startTimer("Projects - load documents");
      FolderMgrDB folderMgrDB = new FolderMgrDB();

      for (ProjectView project : projects)
      {
        String projectId = project.getProject().getObjectID();

        try
        {
          Vector<DocVersionPair> docList = new Vector<>();
          folderMgrDB.loadFolderDocList(ctx, projectId, "0", docList);
          Pair<String, List<DocVersionPair>> folderTODocs = new Pair<String, List<DocVersionPair>>("", new ArrayList<>(docList));
          // putIfAbsent creates the per-project list on first use, so the root and folder entries
          // all append to the same list.
          data.projectDocsMap.putIfAbsent(projectId, new ArrayList<>());
          data.projectDocsMap.get(projectId).add(folderTODocs);
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Could not load project documents for root folder for project \"" + projectId + "\".", e);
        }

        List<Folder> folderList = new ArrayList<>();
        folderMgrDB.loadList(ctx, projectId, folderList);

        for (Folder folder : folderList)
        {
          Vector<DocVersionPair> docList = new Vector<>();
          try
          {
            folderMgrDB.loadFolderDocList(ctx, projectId, folder.getObjectID(), docList);
            Pair<String, List<DocVersionPair>> folderTODocs = new Pair<String, List<DocVersionPair>>(folder.getName(), new ArrayList<>(docList));
            data.projectDocsMap.putIfAbsent(projectId, new ArrayList<>());
            data.projectDocsMap.get(projectId).add(folderTODocs);
          }
          catch (Exception e)
          {
            log.log(Level.SEVERE, "Could not load project documents in folder \"" + folder.getObjectID() + "\" for project \"" + projectId + "\".", e);
          }
        }
      }
      timings.stopTimer("Projects - load documents");
    }



          // Stores each project's folder vector as returned by the project bean, keyed by project
          // id.
          if (data.isFieldVisible("db_project_folders"))
          {
      for (ProjectView project : projects)
      {
        ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
        Vector<Folder> folderList = projectTMBean.loadFolders(userSessionId, project.getProject().getObjectID());


        data.projectToFoldersMap.put(project.getProject().getObjectID(), folderList);
      }
    }

    // Creation-role setups and their resolved default assignee groups are needed for the
    // default-assignee column or whenever role columns are requested.
    if (data.isFieldVisible("db_defaultGroupAssignees") || !data.roleIds.isEmpty())
    {
      timings.startTimer("Projects - Default Group Assignees");

      ProjectCreationRolesSetupDB setupDB = new ProjectCreationRolesSetupDB();
      GroupDB groupDB = new GroupDB();

      // Avoid re-resolving the same defaultAssignee name for every project and every setup row.
      Map<String, String> globalResolvedGroupIds = new HashMap<>();

      // Pre-load all project creation roles setups in a single query before the loop.
      List<String> allProjectIds = projects.stream()
              .map(p -> p.getProject().getObjectID())
              .distinct()
              .toList();

      // A single bulk query is tried first. On SQLException allSetups becomes null and the loop
      // below falls back to one query per project.
      Map<String, Vector<ProjectCreationRolesSetup>> allSetups;
      try
      {
        allSetups = setupDB.loadByProjectIDs(ctx, allProjectIds);
      }
      catch (SQLException e)
      {
        log.log(Level.SEVERE, "Could not bulk-load project creation roles setup; will fall back to per-project loading", e);
        allSetups = null;
      }

      for (ProjectView project : projects)
      {
        String projectId = project.getProject().getObjectID();

        try
        {
          Vector<ProjectCreationRolesSetup> setups;
          if (allSetups != null)
          {
            // A project missing from the bulk result gets an empty setup list rather than a new
            // query.
            setups = allSetups.getOrDefault(projectId, new Vector<>());
          }
          else
          {
            setups = setupDB.loadByProjectID(ctx, projectId);
          }

          // The setups are stored before group resolution, so they remain available even if
          // resolving a group name throws.
          data.creationRolesSetupByProjectId.put(projectId, setups);

          Map<String, String> resolvedGroupIds = new HashMap<>();
          for (ProjectCreationRolesSetup setup : setups)
          {
            String defaultAssignee = setup.getDefaultAssignee();

            if (StringUtils.checkForValue(defaultAssignee))
            {
              // The global cache also stores "" for names with no loaded group, so a missing group
              // is looked up only once. For example, three projects naming the same unknown group
              // cause a single findGroupByName call.
              boolean hasCachedValue = globalResolvedGroupIds.containsKey(defaultAssignee);
              String cachedGroupId = hasCachedValue ? globalResolvedGroupIds.get(defaultAssignee) : null;

              if (!hasCachedValue)
              {
                Group group = new Group();
                if (groupDB.findGroupByName(ctx, defaultAssignee, group) && group.isLoaded())
                {
                  cachedGroupId = group.getObjectID();
                }
                else
                {
                  cachedGroupId = "";
                }
                globalResolvedGroupIds.put(defaultAssignee, cachedGroupId);
              }

              // Only names that resolved to a real group id reach the per-project map; unresolved
              // names are left out.
              if (StringUtils.checkForValue(cachedGroupId))
              {
                resolvedGroupIds.put(defaultAssignee, cachedGroupId);
              }
            }
          }

          data.resolvedDefaultAssigneeGroupIdByProjectId.put(projectId, resolvedGroupIds);
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Could not load project creation roles setup for project \"" + projectId + "\".", e);
        }
      }

      timings.stopTimer("Projects - Default Group Assignees");
    }

    // Folder names are loaded only for projects in projectViews, which is empty on a full XML
    // dump.
    if (loadFolderPermissions)
    {
      timings.startTimer("Project Folders");

      FolderDB folderDB = new FolderDB();
      FetchHandler folderFH = new FetchHandler();
      FetchResult<Void> folderFR = FetchResult.<Void>nop();

      for (ProjectView project : data.projectViews.values())
      {
        if (project.getFolderPermissionList() != null)
        {
          // Queues one folder load per permission. The consumer writes the folder name straight
          // into that permission object, so the project view shows it without any extra map.
          for (FolderUserPermission folderPerm : project.getFolderPermissionList())
          {
            //Load the folder
            folderDB.load(folderFH, ctx, folderPerm.getFolderID()).errorsBubbleTo(folderFR)
                    .consume(value -> folderPerm.setFolderName(value.getName()));
          }
        }
      }
      try
      {
        // Runs all queued folder loads together. A failure is logged and the folder names may be
        // partly filled.
        folderFH.loadAllAndGet(folderFR);
      }
      catch (Exception e)
      {
        log.log(Level.SEVERE, "Could not load project folders", e);
      }

      timings.stopTimer("Project Folders");

    }

    // The setting is read only when attribute columns exist.
    if (!data.attributeIds.isEmpty())
    {
      data.noChangeInactiveProjectAttributes = loadNoChangeInactiveProjectAttributes(ctx);
    }

    if (editingEnabled)
    {
      timings.startTimer("Projects - Permissions");

      // Flags roles as restricted and loads manageable roles, but only when a role column can be
      // edited.
      if (data.hasEditableRoleFields)
      {
        GroupMgrTM groupMgrTM = LocalBeanFinder.find(GroupMgrTM.class);
        Map<String, Boolean> roleToIsRestricted = new HashMap<String, Boolean>();

        timings.startTimer("Projects - Permissions - restricted roles");
        // A role counts as restricted when the group search with the role name followed by " *" as
        // the filter value (case-insensitive) returns at least one group. For example, role
        // "Reviewer" searches for "Reviewer *".
        for (Group role : rolesDisplayList)
        {
          Vector<Criteria> restrictedRoleFilter = new Vector<Criteria>();
          Criteria restrictedRoleCriteria = new Criteria();
          try
          {
            restrictedRoleCriteria.setCategory(2);
            restrictedRoleCriteria.setField(2);
            restrictedRoleCriteria.setFromValue(role.getName() + " *");
            restrictedRoleCriteria.setUseUpper(true);
            restrictedRoleFilter.addElement(restrictedRoleCriteria);
          }
          catch (InvalidFilterParameter e)
          {
            log.log(Level.SEVERE, "Could not set criteria parameter while loading permissions", e);
          }

          // If setting the criteria failed above, the criteria was never added and the group list
          // is loaded with the filter as built.
          Vector<Group> groups = groupMgrTM.loadList(userSessionId, restrictedRoleFilter);
          boolean isRestricted = groups != null && groups.size() > 0;
          roleToIsRestricted.put(role.getObjectID(), isRestricted);
        }
        timings.stopTimer("Projects - Permissions - restricted roles");
        data.roleToIsRestricted = roleToIsRestricted;

        try
        {
          // On failure the error is logged and data.manageableRoles keeps its earlier value.
          data.manageableRoles = getManageableRoles(ctx, userSessionId, userID, data.projectViews);
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Could not load Manageable roles for user", e);
        }
      }

      // Marks which requested attributes belong to each project's category. A matching attribute
      // gets a key with a null value, and putIfAbsent keeps any value loaded earlier. entryMap is
      // the same object held in attrValueMap, so the marks show up there.
      if (data.hasEditableAttributeFields)
      {
        AttributeCategoryDB attributeCategoryDB = new AttributeCategoryDB();
        FetchResult<Void> returnValue = FetchResult.<Void>nop();
        FetchHandler fh = new FetchHandler();

        for (ProjectView projectView : data.projectViewList)
        {
          String projectId = projectView.getProject().getObjectID();

          Map<String, BaseAttrValue> entryMap = data.attrValueMap.get(projectId);

          String attributeCategoryId = projectView.getProject().getCategoryID();
          if (IdGenerator.isIDFormat(attributeCategoryId))
          {
            for (String attributeId : data.attributeIds)
            {
              attributeCategoryDB.isAttributePartOfAttributeCategory(fh, ctx, attributeCategoryId, attributeId)
                      .errorsBubbleTo(returnValue).consume(value -> {
                if (value)
                {
                  entryMap.putIfAbsent(attributeId, null);
                }
              });
            }
          }
        }
        try
        {
          fh.loadAllAndGet(returnValue);
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "DPProjectResultLoader failed to load attribute category for edit permission", e);
        }
      }

      // The lock comes from the template's setup: the project itself if it is a template,
      // otherwise its source template. A project with no valid template id, or no setup row, is
      // treated as unlocked.
      if (data.isFieldVisibleAndEditable("db_status"))
      {
        TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
        FetchResult<Void> returnValue = FetchResult.<Void>nop();
        FetchHandler fh = new FetchHandler();

        for (ProjectView projectView : data.projectViewList)
        {
          String projectId = projectView.getProject().getObjectID();
          String srcTemplateId = projectView.getProject().isTemplate() ? projectId : projectView.getProject().getSrcTemplateID();

          if (IdGenerator.isIDFormat(srcTemplateId))
          {
            templateConfigSetupDB.loadBytemplateID(fh, ctx, srcTemplateId).errorsBubbleTo(returnValue)
                    .consume(templateConfigSetup -> {


                      if (templateConfigSetup != null)
                      {
                        data.isprojectStatusLockByProjectId.put(projectId, templateConfigSetup.isLockProjectStatus());
                      }
                      else
                      {
                        data.isprojectStatusLockByProjectId.put(projectId, false);
                      }
                    });
          }
          else
          {
            data.isprojectStatusLockByProjectId.put(projectId, false);
          }
        }
        try
        {
          fh.loadAllAndGet(returnValue);
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "DPProjectResultLoader failed to load TemplateConfigSetup for edit permission", e);
        }
      }

      timings.stopTimer("Projects - Permissions");
    }

    // Creation rows are built last because they copy maps already filled for their source project
    // under the source id.
    if (data.creationIds.size() > 0)
    {
      timings.startTimer("Projects - Extra info project creation");
      User curentUser = new User();
      User currentDelegateUser = null;
      LocationView curentUserLocationView = null;
      UserDB userDb = new UserDB();

      boolean projectCreatorVisible = data.isFieldVisible("db_projectCreator");

      // curentUser is passed to the location load too, which is why the block below loads the user
      // only if it is not loaded yet.
      if (data.isFieldVisible("db_projMgrLocation"))
      {
        curentUserLocationView = new LocationView();
        try
        {
          userDb.loadUserLocation(ctx, userID, curentUser, curentUserLocationView.getLocation(), curentUserLocationView.getCompany(), new User());
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Failed to load current user location", e);
        }
      }

      if (data.isFieldVisible("db_projMgr") || projectCreatorVisible || data.isFieldVisible("db_salesPerson"))
      {
        try
        {
          if (!curentUser.isLoaded())
          {
            userDb.load(ctx, userID, curentUser);
          }

          // load the user the current user acts on behalf of, if any
          if (projectCreatorVisible && IdGenerator.isIDFormat(searchuser.getDelegateId()))
          {
            currentDelegateUser = new User();
            userDb.load(ctx, searchuser.getDelegateId(), currentDelegateUser);
          }
        }
        catch (Exception e)
        {
          log.log(Level.SEVERE, "Failed to load current user ", e);
        }
      }

      for (String id : data.creationIds)
      {
        String sourceId = ItemUidUtils.getSourceId(id);

        // Starting value: admins, managers and project creators may create. It is narrowed below
        // when the source is a project and cleared when the source is not visible.
        boolean isProjectCreationAllowed = searchuser.isAdmin() || searchuser.isMgr() || searchuser.isProjectCreator();

        ProjectView projectView;

        if (IdGenerator.isIDFormat(sourceId))
        {
          if (data.projectViews.get(sourceId) != null)
          {
            // The row works on a copy whose Project is cloned, so the field changes below do not
            // touch the source view's project.
            projectView = copyProjectSearch(data.projectViews.get(sourceId));

            Project project = projectView.getProject();

            if (!project.isTemplate())
            {
              // admins are always allowed a project from template creation
              // if a manager, we must be that manager
              isProjectCreationAllowed = searchuser.isAdmin() || searchuser.isMgr()
                      && projectView.getProjectPermission().isProjectManager();
            }

            // A due date is carried over only when the source has a due-date attribute link.
            // Creation date and durations are always cleared for the new row.
            if (!project.hasDueDateAttributeLink())
            {
              project.setDueDate(null);
            }

            projectView.getProject().setCreatedDate(null);

            // important for new created projects duration should be empty
            project.setDurationList(new ArrayList<>());
            // The creation row shares the source's attribute value map object rather than a copy.
            data.attrValueMap.put(id, data.attrValueMap.get(sourceId));

            if (data.isprojectStatusLockByProjectId.get(sourceId) != null)
            {
              data.isprojectStatusLockByProjectId.put(id, data.isprojectStatusLockByProjectId.get(sourceId));
            }

            // The creation row gets its own copy of the source's vector, so roles added below
            // for this creation row do not appear in the source project's list.
            data.manageableRoles.put(id, new Vector<>(data.manageableRoles.getOrDefault(sourceId, new Vector<>())));
            // When creation is allowed, every role assigned on the source is added to this row's
            // own manageable-role vector.
            if (isProjectCreationAllowed && projectView.getRoleAssignments() != null)
            {
              for (RoleAssignmentDataView roleAssignment : projectView.getRoleAssignments() )
              {
                data.manageableRoles.get(id).add(roleAssignment.getRole());
              }
            }

            // Setups and resolved group ids are shared with the source by reference, and are set
            // only when the source has them.
            Vector<ProjectCreationRolesSetup> sourceSetups = data.creationRolesSetupByProjectId.get(sourceId);
            if (sourceSetups != null)
            {
              data.creationRolesSetupByProjectId.put(id, sourceSetups);
            }
            Map<String, String> sourceResolvedGroupIds = data.resolvedDefaultAssigneeGroupIdByProjectId.get(sourceId);
            if (sourceResolvedGroupIds != null)
            {
              data.resolvedDefaultAssigneeGroupIdByProjectId.put(id, sourceResolvedGroupIds);
            }


            // When copying from a template, a manager or admin becomes the new project's user
            // manager, replacing any group manager from the template.
            if (data.projectViews.get(sourceId).getProject().isTemplate() && (searchuser.isMgr() || searchuser.isAdmin()))
            {
              projectView.setProjectUserManager(curentUser);
              projectView.setProjectManagerIsGroup(false);
              projectView.setProjectUserManagerLocation(curentUserLocationView);
              projectView.getProject().setManagerID(userID);
              projectView.getProject().setIsGroupPM(false);
            }
          }
          else
          {
            // no permission means cannot know the object even exists. Let them crawl up to their permission, first.
            projectView = new ProjectView();
            isProjectCreationAllowed = false;
          }
        }
        else
        {
          // A creation row without a valid source id starts from an empty project, and its project
          // status is never locked.
          projectView = new ProjectView();
          Project project = new Project();
          projectView.setProject(project);
          if (searchuser.isMgr() || searchuser.isAdmin())
          {
            projectView.setProjectUserManager(curentUser);
            projectView.setProjectManagerIsGroup(false);
            projectView.setProjectUserManagerLocation(curentUserLocationView);
            projectView.getProject().setManagerID(userID);
            projectView.getProject().setIsGroupPM(false);
          }
          data.isprojectStatusLockByProjectId.put(id, false);
        }


        // Allowed rows get a permission with project manager, view and update set; the others get
        // a fresh Permission with its default flags.
        if (isProjectCreationAllowed)
        {
          Permission permission = new Permission();
          permission.setIsProjectManager(true);
          permission.setView(true);
          permission.setUpdate(true);

          projectView.setProjectPermission(permission);
        }
        else
        {
          Permission permission = new Permission();
          projectView.setProjectPermission(permission);
        }

        // The name is cleared here and may be replaced by an autoname preview at the end of this
        // loop.
        projectView.getProject().setName("");

        // The initial status is looked up with the source id, which for a row built from scratch
        // is whatever getSourceId returned for it.
        CustomProjectStatus initialDefaultProjectStatus = projectMgrTMBean.findInitialActiveProjectStatus(ctx, userSessionId, sourceId);
            projectView.getProject().setProjectStatus(initialDefaultProjectStatus);
              projectView.getProject().setStatusID(initialDefaultProjectStatus.getObjectID());

        projectView.getProject().setCreatorID(userID);
        projectView.setProjectCreator(curentUser);
        projectView.setProjectCreatorDelegate(currentDelegateUser);
        projectView.getProject().setModifiedDate(null);
        projectView.getProject().setIsTemplate(false);
        projectView.getProject().setDescription("");

        // When the creation form marks the creator as salesperson, the current user becomes the
        // salesperson; otherwise no salesperson is shown.
        if (projectView.getProject().getProjectCreationForm().getIsProjectCreatorSalesPerson())
        {
          projectView.getProject().setSalespersonID(projectView.getProject().getCreatorID());
          projectView.setProjectSalesperson(projectView.getProjectCreator());
        }
        else
        {
          projectView.setProjectSalesperson(null);
        }

        // Records whether the row is autonamed. The helper may overwrite the empty name with a
        // preview.
        data.isAutoNamed.put(id, setProjectNameForNewProject(ctx, projectView.getProject(), sourceId));
        // Stored under the creation uid, so the row is found by its own id rather than its
        // source's.
        data.projectViews.put(id, projectView);
      }
      timings.stopTimer("Projects - Extra info project creation");
    }

    timings.stopTimer("loadProjectData");

    return (data);
  }

  /**
   * Returns project id to the roles the user may manage, for each project in projectViews. When
   * the profile setting reads "1", inactive projects are skipped and get no entry. Exceptions from
   * the batch run are passed to the caller.
   */
  private Map<String, Vector<Group>> getManageableRoles(AppContext ctx,
                                                        String userSessionId,
                                                        String userID,
                                                        Map<String, ProjectView> projectViews) throws SQLException, Exception
  {
    Map<String, Vector<Group>> result = new HashMap<>();

    ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);

    //_noInviteInactiveProjMembers profile setting
    ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
    boolean noInviteInactiveProjMembers = profileDefaultTMBean.load(userSessionId, "WC_PHARMA_NOINVITEINACTIVEPROJMEMBERS").equals("1");

    FetchHandler fh = new FetchHandler();
    FetchResult<Void> fetchResult = FetchResult.nop();

    for (Map.Entry<String, ProjectView> entry : projectViews.entrySet())
    {
      Project project = entry.getValue().getProject();

      boolean isProjActive = project.getProjectStatus().isIsActive();

      if (!isProjActive && noInviteInactiveProjMembers)
      {
        continue;
      }

      // Only queues the per-project lookup. Entries are written by the consumer when loadAllAndGet
      // runs, so projects whose lookup errors are missing from the result.
      projectTMBean.loadManageableRolesByUser(fh, ctx, userSessionId, userID, project.getObjectID()).errorsBubbleTo(fetchResult)
              .consume(value -> result.put(project.getObjectID(), (value)));
    }

    fh.loadAllAndGet(fetchResult);

    return result;
  }

  /**
   * Returns an empty vector without calling the attribute bean when the id list is null or empty.
   */
  private Vector<Attribute> getAttributeDisplayList(String userSessionId, Vector<String> attributeIdList) throws WebCenterRemoteException
  {
    Vector<Attribute> attributeDisplayResults = new Vector<Attribute>();

    if (attributeIdList != null && attributeIdList.size() > 0)
    {
      AttributeTMBean attributeTMBean = LocalBeanFinder.find(AttributeTMBean.class);

      attributeDisplayResults = attributeTMBean.findByIds(userSessionId, attributeIdList);
    }

    return attributeDisplayResults;
  }

  /**
   * Looks up each role group id one by one and keeps input order. Ids that return null or an
   * unloaded group are dropped, so the result can be shorter than the input.
   */
  private Vector<Group> getRoleDisplayList(Vector<String> roleGroupIDsList) throws WebCenterRemoteException
  {
    Vector<Group> roles = new Vector<Group>();

    if (!VectorUtils.isEmptyOrNull(roleGroupIDsList))
    {
      GroupTMBean groupTMBean = LocalBeanFinder.find(GroupTMBean.class);

      for (String curRoleGroupID : roleGroupIDsList)
      {
        Group curRoleGroup = groupTMBean.findByIdLocal(curRoleGroupID);

        if (curRoleGroup != null && curRoleGroup.isLoaded())
        {
          roles.add(curRoleGroup);
        }
      }
    }

    return roles;
  }

  /**
   * Copies the given projectView object: the project is cloned, the other
   * view data is shared with the original.
   *
   * @param project the view to copy, may be null
   * @return the copy, or null if project is null
   */
  public ProjectView copyProjectSearch(ProjectView project)
  {
    if (project == null)
    {
      return null;
    }

    ProjectView copiedProject = new ProjectView();
    // Only the Project is cloned. Permission, folder permissions and role assignments are the same
    // objects as in the original, so changing them in place affects both views, while replacing
    // them with a setter does not.
    copiedProject.setProject(project.getProject().clone(project.getProject()));
    copiedProject.setCompany(project.getCompany());
    copiedProject.setProjectPermission(project.getProjectPermission());
    copiedProject.setFolderPermissionList(project.getFolderPermissionList());
    copiedProject.setProjectGroupManager(project.getProjectGroupManager());
    copiedProject.setProjectManagerIsGroup(project.isPMGroup());
    copiedProject.setProjectSalesperson(project.getProjectSalesperson());
    copiedProject.setProjectTemplate(project.getProjectTemplate());
    copiedProject.setProjectUserManager(project.getProjectUserManager());
    copiedProject.setProjectUserManagerLocation(project.getProjectUserManagerLocation());
    copiedProject.setRoleAssignments(project.getRoleAssignments());
    copiedProject.setThumbnail_Url(project.getThumbnail_Url());
    return copiedProject;
  }

  /**
   * Sets the name on the given project based on autoname settings from the
   * given source project or the profile defaults.
   *
   * @param ctx
   * @param project
   * @param sourceProjectID
   * @return whether the projectname has an autoname configured
   */
  private boolean setProjectNameForNewProject(AppContext ctx, Project project, String sourceProjectID)
  {
    boolean isAutonamed = false;
    // If the profile defaults fail to load, the error is logged and the fresh ProfileDefault is
    // used as it is.
    ProfileDefault profileDefault = new ProfileDefault();
    try
    {
      new ProfileDefaultDB().load(ctx, profileDefault);
    }
    catch (SQLException e)
    {
      log.log(Level.SEVERE, "DPProjectResultLoader::setPRojectNameForNewProject failed to load profile default", e);
    }
    String prefix = null;
    int counter = -1;
    String suffix = null;
    // With a source project, option 1 uses the source's own prefix, counter and suffix. Option 2
    // uses the system profile values, but only when the profile prefix has a value.
    if (IdGenerator.isIDFormat(sourceProjectID))
    {

      Project srcProject = new Project();
      try
      {
        // If the source fails to load, the fresh Project is used and its autoname option decides
        // the outcome.
        new ProjectDB().load(ctx, sourceProjectID, srcProject);
      }
      catch (SQLException e)
      {
        log.log(Level.SEVERE, "DPProjectResultLoader::setPRojectNameForNewProject failed to load source", e);
      }

      if (srcProject.getAutoNameOption() == 1)
      {
        prefix = srcProject.getAutoNamePrefixNormalized();
        counter = srcProject.getAutoNameCounterLength();
        suffix = srcProject.getAutoNameSuffixNormalized();
      }
      else if (srcProject.getAutoNameOption() == 2 && StringUtils.checkForValue(profileDefault.getProjectAutoNamePrefixNormalized()))
      { // System setting is
        // selected
        prefix = profileDefault.getProjectAutoNamePrefixNormalized();
        counter = profileDefault.getProjectAutoNameCounterLength();
        suffix = profileDefault.getProjectAutoNameSuffixNormalized();
      }
    }
    else // create a project from scratch
    {
      // A project made from scratch is autonamed only when the profile's own option is 1.
      if (profileDefault.getProjectAutoNameOption() == 1)
      {
        prefix = profileDefault.getProjectAutoNamePrefixNormalized();
        counter = profileDefault.getProjectAutoNameCounterLength();
        suffix = profileDefault.getProjectAutoNameSuffixNormalized();
      }
    }

    // Autonaming requires a non-empty prefix; without one the name is left untouched and false is
    // returned.
    isAutonamed = StringUtils.checkForValue(prefix);

    if (isAutonamed)
    {
      // check for editfield in suffix
      if (StringUtils.checkForValue(suffix))
      {
        // A suffix containing "[editfield]" in any letter case turns autonaming off, so the user
        // types the name.
        isAutonamed = !suffix.toLowerCase().contains("[editfield]");
      }
      if (isAutonamed)
      {
        String projectNamePreview = "";

        if (StringUtils.checkForValue(prefix))
        {
          projectNamePreview += prefix;
        }

        // One "X" per counter digit; the initial -1 adds none. For example, prefix "PRJ-", counter
        // 4 and suffix "-A" give the preview "PRJ-XXXX-A".
        for (int i = 0; i < counter; i++)
        {
          projectNamePreview += "X";
        }

        if (StringUtils.checkForValue(suffix))
        {
          projectNamePreview += suffix;
        }

        project.setName(projectNamePreview);
      }
    }
    return isAutonamed;
  }

  /**
   * Reads the system setting that controls changes to attributes of inactive projects. If reading
   * fails, the error is logged and true is returned.
   */
  public static boolean loadNoChangeInactiveProjectAttributes(AppContext ctx)
  {
    try
    {
      return EJBSecurityUtils.getSystemSettings(ctx, "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Could not load system settings : WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES", e);
      return true;
    }
  }
}

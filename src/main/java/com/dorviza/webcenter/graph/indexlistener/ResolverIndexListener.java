/*
 * Collects every entity that the dependency indexer visits and, once an entity's dependencies have
 * been handled, rewrites the IDs it holds into resolved keys by calling ResolverUtility.resolveID
 * with the indexer and the expected entity types. onVisitData fills the shared DependencyCache.
 * postDependencyHandling then looks up a per-type handler in EntityTypes and passes it this
 * listener, the data and the indexer, and records the reference as resolved. getResolvedData
 * returns only cached entities whose reference is still in that resolved set. Several handle
 * methods also read the cache, for task types and for groups or roles, so an entity must have been
 * visited before another entity's handler looks it up.
 */
package com.dorviza.webcenter.graph.indexlistener;

import static com.dorviza.webcenter.graph.EntityType.*;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.configuration.migration.IndexDocumentStore;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlResolver;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IIndexListener;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.resolver.DashboardResolver;
import com.dorviza.webcenter.graph.resolver.ResolverUtility;
import com.dorviza.webcenter.graph.searchconfig.ResolvingSearchFactory;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderGroupPermission;
import com.dorviza.webcenter.src.root.FolderUserPermission;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupRole;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectGroupMember;
import com.dorviza.webcenter.src.root.ProjectGroupPermission;
import com.dorviza.webcenter.src.root.ProjectUserMember;
import com.dorviza.webcenter.src.root.ProjectUserPermission;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecification;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RoleToRoleAssignRight;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskRelation;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * The public handle methods each take one entity type. They can serve as unbound method references
 * of the nested Resolver shape, for example ResolverIndexListener::handleAttribute as a
 * Resolver<Attribute>.
 */
public class ResolverIndexListener implements IIndexListener
{
  @Inject
  private IWorkflowXmlResolver workflowResolver;
  /**
   * Holds each entity passed to onVisitData, keyed by its reference. The cache is queried by type
   * and key in resolveTaskChecklistID and resolveProjectGroupMember, and it is filtered in
   * getResolvedData.
   */
  @Inject
  private DependencyCache dependencyCache;
  /**
   * Set once in the constructor and passed to every resolveID call. It also supplies the graph
   * used for workflow XML and for document version lookups.
   */
  private final DependencyIndexer indexer;
  @Inject
  private ResolvingSearchFactory resolvingFactory;
  /**
   * A Provider, so get() is called again on every use rather than holding one resolver instance.
   */
  @Inject
  private Provider<CategoryXmlResolver> categoryXmlResolver;
  
  /**
   * References that finished postDependencyHandling and were not removed afterwards. Since this is
   * a HashSet, repeated adds of an equal reference keep one entry, which depends on
   * EntityReference equality.
   */
  private Set<EntityReference> resolvedReferences = new HashSet<>();

  /**
   * With Guice, the injected fields are filled after this constructor runs. The registered
   * callback therefore must depend only on indexer, which is assigned before the registration.
   */
  @Inject
  public ResolverIndexListener(DependencyIndexer indexer)
  {
    this.indexer = indexer;
    
    // Handle document relations on import.
    indexer.getInstance(IndexDocumentStore.class).onProjectDocAddition(this::handleProjectDocument);
  }
  
  /**
   * The filter keeps a cached entry only if its reference is in resolvedReferences. An entity that
   * was visited but never post-handled, or was later removed, stays in the cache but is left out
   * of the result.
   */
  public Map<EntityType, List<Object>> getResolvedData()
  {
    // Only the entities that went through post dependency handling.
    return dependencyCache.getData(
        r -> resolvedReferences.contains(
            r.getReference()));
  }
  
  /**
   * Functional contract for per-type resolution. It receives the listener so that an
   * implementation can call back into the handle methods.
   */
  @FunctionalInterface
  public interface Resolver<T>
  {
    void resolve(ResolverIndexListener resolver, T data);
  }
  
  /**
   * Every visited entity is cached here, whether or not it is resolved later.
   */
  @Override
  public void onVisitData(Object data, EntityReference eRef)
  {
    dependencyCache.addDependency(data, eRef);
  }

  /**
   * The reference is added only after resolve returns. If a handler throws, the entity is absent
   * from getResolvedData.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void postDependencyHandling(Object data, EntityReference eRef)
  {
    EntityTypes.getHandler(eRef.getType()).resolve(this, data, indexer);
    resolvedReferences.add(eRef);
  }

  /**
   * Only the resolved marker is dropped; the cached data itself is left alone and is excluded
   * through the filter in getResolvedData.
   */
  @Override
  public void removeDependency(EntityReference eRef)
  {
    // An ignored reference is no longer part of the resolved data.
    resolvedReferences.remove(eRef);
  }

  public void handleAttribute(Attribute attribute)
  {
    ResolverUtility.resolveID(attribute::getReferenceCategoryID, CATEGORY, indexer, attribute::setReferenceCategoryID);
    ResolverUtility.resolveID(attribute::getRestrictedSetID, RESTRICTED_SET, indexer, attribute::setRestrictedSetID);
  }

  /**
   * Each attribute's own object ID is resolved as ATTRIBUTE first, and then the category XML is
   * rewritten through a getter/setter pair.
   */
  public void handleCategory(Category category)
  {
    for (Attribute att : category.getAttributeList())
    {
      ResolverUtility.resolveID(att::getObjectID, ATTRIBUTE, indexer, att::setObjectID);
    }
    
    categoryXmlResolver.get().resolveData(category::getCategoryXML, category::setCategoryXML);
  }

  public void handleRestrictedSet(RestrictedSet rs)
  {
    // No dependencies
  }
  
  /**
   * The three child lists (checklist items, statuses and specifications) are linked back to the
   * parent through the task type's name instead of an ID.
   */
  public void handleTaskType(WcTaskType taskType)
  {
    ResolverUtility.resolveID(taskType::getDueDateAttributeID, ATTRIBUTE, indexer, taskType::setDueDateAttributeID);
    ResolverUtility.resolveID(taskType::getDefDocAttrCatID, CATEGORY, indexer, taskType::setDefDocAttrCatID);
    ResolverUtility.resolveID(taskType::getDashboardID, EntityType.DASHBOARD, indexer, taskType::setDashboardID);
    ResolverUtility.resolveID(taskType::getIconID, EntityType.ICON, indexer, taskType::setIconID);
    
    for (WcTaskTypeChecklistItem  checklistItem: taskType.getChecklist())
    {
      checklistItem.setTaskTypeID(taskType.getTaskTypeName());
    }
    for (WcTaskTypeStatus  status: taskType.getStatusList())
    {
      status.setTaskTypeID(taskType.getTaskTypeName());
      ResolverUtility.resolveID(status::getStatusID, TASK_STATUS, indexer, status::setStatusID);
    }
    for (WcTaskTypeSpecification spec: taskType.getSpecifications())
    {
      spec.setTaskTypeID(taskType.getTaskTypeName());
      ResolverUtility.resolveID(spec::getSpecificationID, ATTRIBUTE, indexer, spec::setSpecificationID);
    }
    categoryXmlResolver.get().resolveData(taskType::getLayoutXML, taskType::setLayoutXML);
    // The main assignee may be either a role or a group, so both types are passed as candidates.
    ResolverUtility.resolveID(taskType::getMainAssigneeID, indexer, 
        taskType::setMainAssigneeID, ROLE, GROUP);
    // When assignees are restricted and no main assignee was resolved to a non-empty value, a
    // fixed marker string is stored in its place.
    if (taskType.isRestrictAssignees() && taskType.getMainAssigneeID().equals("")) 
    {
      taskType.setMainAssigneeID("DEFAULT_TO_TASK_ASSIGNEE");
    }
    // The workflow XML is resolved against the indexer's graph. The result is written back only
    // when StringUtils.checkForValue accepts the returned bytes; otherwise the original XML is
    // kept.
    if (taskType.isWorkflow() && taskType.getWorkflowXML() != null)
    {
      byte b[] = workflowResolver.resolveWorkflow(taskType.getObjectID(), taskType.getWorkflowXML(), indexer.getGraph());
      if (StringUtils.checkForValue(b))
      {
        // The regex deletes each run of five digits, an underscore and ten digits. For example,
        // "ab12345_0123456789cd" becomes "abcd". Decoding and encoding both use UTF-8, so the
        // other text survives the round trip.
        String workflowXml = new String(b, StandardCharsets.UTF_8).replaceAll("\\d{5}_\\d{10}", "");
        taskType.setWorkflowXML(workflowXml.getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  public void handleCharacteristic(Characteristic characteristic)
  {
    // Normally none.
  }

  public void handleCompany(Company company)
  {
    // The company's menu reference is resolved as MENU.
    ResolverUtility.resolveID(company::getMenuId, MENU, indexer, company::setMenuId);
  }

  public void handleLocation(Location location)
  {
    // A location's owning company is resolved as COMPANY.
    ResolverUtility.resolveID(location::getCompanyId, COMPANY, indexer, location::setCompanyId);
  }

  public void handleTaskStatus(WcStatus status)
  {
    // No dependencies
  }

  public void handleWorkflowConnection(PushThroughconfig workflowConnection)
  {
    // No dependencies
  }

  public void handleReport(WcReport report)
  {
    // No dependencies
  }

  public void handleDAMConnection(DAMConnection damConnection)
  {
    // No dependencies
  }

  public void handleAccessor(Accessor accessor)
  {
    // No dependencies
  }

  public void handleAccessorSetup(AccessorSetup accessorSetup)
  {
    // No dependencies
  }

  public void handleIcon(Icon icon)
  {
    // No dependencies
  }

  /**
   * Each visibility row is linked to the saved search by name and then resolved like a standalone
   * visibility. The saved search XML is resolved last, through the resolving search factory.
   */
  public void handleSavedSearch(SavedSearch report)
  {
    for (SavedSearchVisibility v : report.getSavedSearchVisibility())
    {
      v.setSavedSearchID(report.getName());
      handleSavedSearchVisibility(v);
    }
    resolvingFactory.resolveSavedSearchXml(report);
  }

  /**
   * A null dashboard, or one with no configuration, is left untouched.
   */
  public void handleDashboard(Dashboard dashboard)
  {
    if (dashboard != null && dashboard.getConfiguration() != null)
    {
      JSONObject config = new JSONObject(dashboard.getConfiguration());
      // The JSON is migrated first, so the resolver and the display-context handling work on the
      // migrated structure.
      JSONObject dashboardConfig = DashboardMigration.migrateDashboardJSON(config);
      DashboardResolver dashboardResolver = new DashboardResolver(indexer);
      DashboardConfiguration.searchDashboardConfig(dashboardConfig, dashboardResolver);
      dashboardResolver.handleDashboardItemDisplayContext(dashboardConfig, resolvingFactory.getFactoryForReadingAndWriting());
      // The stored configuration drops its dashboardId and carries the dashboard's name instead,
      // then is written back as a JSON string.
      dashboardConfig.remove("dashboardId");
      dashboardConfig.put("dashboardName", dashboard.getName());
      dashboard.setConfiguration(dashboardConfig.toString());
    }
  }

  public void handleSavedSearchVisibility(SavedSearchVisibility visibility)
  {
    // Company, location and group references are resolved separately; each one stays as resolveID
    // leaves it.
    ResolverUtility.resolveID(visibility::getCompanyID, COMPANY, indexer, visibility::setCompanyID);
    ResolverUtility.resolveID(visibility::getLocationID, LOCATION, indexer, visibility::setLocationID);
    ResolverUtility.resolveID(visibility::getGroupID, GROUP, indexer, visibility::setGroupID);
  }

  public void handleNamedConfiguration(NamedConfiguration namedConfiguration)
  {
    // Links whose target cannot be resolved are removed.
    for (EntityType type : namedConfiguration.getNamedConfigurationLinks().getTypes())
    {
      // Links are removed through the iterator so that deletion happens within the running
      // iteration. resolveID returns an empty Optional when the target has no resolved key, and
      // that link is dropped.
      Iterator<NamedConfigurationLink> it = namedConfiguration.getNamedConfigurationLinks().getValues(type).iterator();
      while (it.hasNext())
      {
        NamedConfigurationLink link = it.next();
        Optional<String> key = ResolverUtility.resolveID(link::getTargetID, type, indexer, link::setTargetID);
        if (!key.isPresent())
        {
          it.remove();
        }
      }
    }
  }
  
  public void handleCustomProjectStatus(CustomProjectStatus projectStatus)
  {
    // No dependencies
  }

  public void handleUser(User user)
  {
    // No dependencies
  }

  /**
   * Each system role row is linked to the group by name. Its role definition may be a role or a
   * group.
   */
  public void handleGroup(Group data)
  {
    for (GroupRole groupRole : data.getSysRoleList())
    {
      groupRole.setGroupID(data.getName());
      ResolverUtility.resolveID(groupRole::getRoleDefinitionID, indexer, 
          groupRole::setRoleDefinitionID, ROLE, GROUP);
    }
  }

  /**
   * The viewer workspace is resolved on every input. Assign rights are handled only when
   * EntityTypes.role.castResolved yields a role; each right takes this entity's name as its
   * assigner and has its assignee resolved as ROLE.
   */
  public void handleRole(Group data)
  {
    ResolverUtility.resolveID(data::getViewerWorkspace, EntityType.WORKSPACE, indexer, data::setViewerWorkspace);
    EntityTypes.role.castResolved(data).ifPresent(role ->
    {
      for (RoleToRoleAssignRight right : role.getAssignRights())
      {
        right.setAssignerRoleId(data.getName());
        ResolverUtility.resolveID(right::getAssigneeRoleId, ROLE, indexer, right::setAssigneeRoleId);
      }
    });
  }

  public void handleList(WcList data)
  {
    // Not referenced
  }

  public void handleTemplate(Template data)
  {
    // As the fields used are on project level, the projects handler can be used directly.
    handleProject(data);
  }

  /**
   * The owning ID may point to either a project or a template, so both types are tried. The folder
   * reference is resolved on its own.
   */
  public void handleProjectDocument(ProjectDoc document)
  {// Also called during document injection (see constructor).

    ResolverUtility.resolveID(document::getProjectID, indexer, document::setProjectID, PROJECT, TEMPLATE);
    ResolverUtility.resolveID(document::getFolderID, FOLDER, indexer, document::setFolderID);
  }

  public void handleProject(Project data)
  {
    // The creator delegate is read through getCreatorDelegateID and written through setDelegateID.
    ResolverUtility.resolveID(data::getCreatorID, USER, indexer, data::setCreatorID);
    ResolverUtility.resolveID(data::getCreatorDelegateID, USER, indexer, data::setDelegateID);
    ResolverUtility.resolveID(data::getSalespersonID, USER, indexer, data::setSalespersonID);
    // The manager field holds a group or a user depending on isGroupPM, so only the matching type
    // is used for resolution.
    if (data.isGroupPM())
    {
      ResolverUtility.resolveID(data::getManagerID, GROUP, indexer, data::setManagerID);
    }
    else
    {
      ResolverUtility.resolveID(data::getManagerID, USER, indexer, data::setManagerID);
    }
    ResolverUtility.resolveID(data::getCustomerID, COMPANY, indexer, data::setCustomerID);
    ResolverUtility.resolveID(data::getLocationID, LOCATION, indexer, data::setLocationID);
    // The thumbnail remote ID is cleared rather than resolved.
    data.setThumbnailRemoteID(null);
    ResolverUtility.resolveID(data::getSrcTemplateID, indexer, data::setSrcTemplateID, TEMPLATE, PROJECT);
    ResolverUtility.resolveID(data::getDocTemplateLibraryID, indexer, data::setDocLibTemplateID, TEMPLATE, PROJECT);

    // Each folder is linked to the project by name before handleFolder resolves its connection and
    // permissions.
    for (Folder folder : data.getFolderList())
    {
      folder.setProjectID(data.getName());
      handleFolder(folder);
      ResolverUtility.resolveID(folder::getLanConfig, WORKFLOW_CONNECTION, indexer, folder::setLanConfig);
    }

    ResolverUtility.resolveID(data::getTemplateConfigID, indexer, data::setTemplateConfigID, TEMPLATE, PROJECT);
    ResolverUtility.resolveID(data::getDueDateAttributeID, ATTRIBUTE, indexer, data::setDueDateAttributeID);
    ResolverUtility.resolveID(data::getStatusID, PROJECT_STATUS, indexer, data::setStatusID);
    ResolverUtility.resolveID(data::getCategoryID, CATEGORY, indexer, data::setCategoryID);
    // The characteristic list is optional. When it is absent, no characteristic is linked or
    // resolved.
    data.getCharacteristicList().ifPresent(list -> 
    {
      for (ProjectCharacteristic pc : list)
      {
        pc.setProjectID(data.getName());
        ResolverUtility.resolveID(pc::getCharacteristicID, CHARACTERISTIC, indexer, pc::setCharacteristicID);
      }
    });
    for (ProjectAttribute attr : data.getAttributeList())
    {
      attr.setProjectID(data.getName());
      ResolverUtility.resolveID(attr::getAttributeID, ATTRIBUTE, indexer, attr::setAttributeIDUnchecked);
    }
    // The same routine runs for documents that arrive through the import callback registered in
    // the constructor.
    for (ProjectDoc document : data.getDocumentList())
    {
      handleProjectDocument(document);
    }
    for (ProjectUserMember user : data.getUserMemberList())
    {
      user.setProjectID(data.getName());
      ResolverUtility.resolveID(user::getRoleID, ROLE, indexer, user::setRoleID);
      ResolverUtility.resolveID(user::getUserMemberID, USER, indexer, user::setUserMemberID);
    }

    for (ProjectGroupPermission group : data.getGroupPermissions())
    {
      ResolverUtility.resolveID(group::getGroupID, indexer, group::setGroupID, ROLE, GROUP);
    }
    for (ProjectUserPermission user : data.getUserPermissions())
    {
      ResolverUtility.resolveID(user::getUserID, USER, indexer, user::setUserID);
    }

    // The original member ID is captured before resolveID overwrites it. The cache lookups below
    // must use the unresolved value.
    for (ProjectGroupMember group : data.getGroupMemberList())
    {
      group.setProjectID(data.getName());
      String groupID = group.getGroupMemberID();
      
      ResolverUtility.resolveID(group::getGroupMemberID, indexer, group::setGroupMemberID, ROLE, GROUP);
      // The original member id may refer to a group or a role; prefix the resolved value with the matching type.
      if (!resolveProjectGroupMember(GROUP, groupID, group::setGroupMemberID, group::getGroupMemberID))
        resolveProjectGroupMember(ROLE, groupID, group::setGroupMemberID, group::getGroupMemberID);
      
      ResolverUtility.resolveID(group::getRoleID, ROLE, indexer, group::setRoleID);
      ResolverUtility.resolveID(group::getAssigneeID, USER, indexer, group::setAssigneeID);
    }
  }

  /**
   * The source ID refers to another document version. Each attribute value has both its attribute
   * and its document resolved.
   */
  public void handleDocumentVersion(DocVersion data)
  {
    ResolverUtility.resolveID(data::getDocumentID, DOCUMENT, indexer, data::setDocumentID);
    ResolverUtility.resolveID(data::getAuthorID, USER, indexer, data::setAuthorID);
    ResolverUtility.resolveID(data::getDelegateID, USER, indexer, data::setDelegateId);
    ResolverUtility.resolveID(data::getAttributeCategoryID, CATEGORY, indexer, data::setAttributeCategoryID);
    ResolverUtility.resolveID(data::getSourceID, EntityType.DOCUMENT_VERSION, indexer, data::setSourceID);
    for (DocVerAttrValue attr : data.getAttributeList())
    {
      ResolverUtility.resolveID(attr::getAttributeID, ATTRIBUTE, indexer, attr::setAttributeID);
      ResolverUtility.resolveID(attr::getDocumentID, DOCUMENT, indexer, attr::setDocumentID);
    }
  }
  
  /**
   * Permission rows are linked to the folder by name. Group permissions accept a role or a group.
   */
  public void handleFolder(Folder data)
  {
    ResolverUtility.resolveID(data::getLanConfig, WORKFLOW_CONNECTION, indexer, data::setLanConfig);
    for (FolderGroupPermission group : data.getGroupPermissions())
    {
      group.setFolderID(data.getName());
      ResolverUtility.resolveID(group::getGroupID, indexer, group::setGroupID, ROLE, GROUP);
    }
    for (FolderUserPermission user : data.getUserPermissions())
    {
      user.setFolderID(data.getName());
      ResolverUtility.resolveID(user::getUserID, USER, indexer, user::setUserID);
    }
  }
  
  public void handleTask(ProjectWcTask task)
  {
    // This must run before the task type ID is resolved on the next line, because it looks up the
    // cached task type by the ID the task still holds.
    resolveTaskChecklistID(task);
    ResolverUtility.resolveID(task::getTaskTypeID, TASK_TYPE, indexer, task::setTaskTypeID);
    ResolverUtility.resolveID(task::getNewProjectStatusID, PROJECT_STATUS, indexer, task::setNewProjectStatus);
    ResolverUtility.resolveID(task::getDelegateID, USER, indexer, task::setDelegateID);
    ResolverUtility.resolveID(task::getDueDateAttributeID, ATTRIBUTE, indexer, task::setDueDateAttributeID);
    // The owner is resolved only when IdGenerator.isIDFormat accepts it. Group and role owners are
    // stored with the flag true, and user owners with false.
    if (IdGenerator.isIDFormat(task.getOwnerID()))
    {
      if (task.isOwnerGroup() || task.isOwnerRole())
      {
        ResolverUtility.resolveID(task::getOwnerID, indexer, v -> task.setOwner(v, true), EntityType.GROUP, EntityType.ROLE);
      }
      else
      {
        ResolverUtility.resolveID(task::getOwnerID, EntityType.USER, indexer, v -> task.setOwner(v, false));
      }
    }
    
    ResolverUtility.resolveID(task::getMainAssigneeID, indexer, task::setMainAssigneeID, ROLE, GROUP);

    for (ProjectWcTaskSpecification spec : task.getSpecifications())
    {
      spec.setTaskID(task.getName());
      ResolverUtility.resolveID(spec::getAttributeID, ATTRIBUTE, indexer, spec::setAttributeIDUnchecked);
    }

    // Each predecessor relation is linked to this task by name and points at another TASK.
    if (CollectionUtils.checkForValue(task.getPredecessors()))
    {
      for (WcTaskRelation predecessor : task.getPredecessors())
      {
        predecessor.setTaskID(task.getName());
        ResolverUtility.resolveID(predecessor::getPredecessorID, TASK, indexer, predecessor::setPredecessorID);
      }
    }

    for (ProjectWcTaskDoc document : task.getProjectWcTaskDocList())
    {
      // Only documents whose project ID is in ID format are processed. Their project is resolved
      // as a template or project.
      if (IdGenerator.isIDFormat(document.getProjectID()))
      {
        ResolverUtility.resolveID(document::getProjectID, indexer, document::setProjectID, TEMPLATE, PROJECT);

        // The graph node of the original version ID is found, and its first outgoing DOCUMENT
        // neighbour is taken. Its key replaces the version ID.
        Optional<EntityReference> documentRef = 
            indexer.getGraph().getNode(DOCUMENT_VERSION, document.getVersionID())
            .flatMap(node -> indexer.getGraph().outgoing(node).filter(DOCUMENT).findFirst());
        
        // Replace the version id with the document id.
        if (documentRef.isPresent())
        {
          document.setVersionID(documentRef.get().getKey());
        }
        else
        {
          // A version with no linked document is reported as a SEVERE failed lookup, and its
          // version ID is left unchanged.
          indexer.failedIdLookup(document.getVersionID(), DOCUMENT_VERSION, null, FailedLookup.Level.SEVERE);
        }
      }
    }
    
    if (task.isWorkflowTask() && task.getWorkflowXML() != null)
    {
      // The task type ID passed here has already been rewritten by the resolution near the start
      // of this method.
      byte b[] = workflowResolver.resolveWorkflow(task.getTaskTypeID(), task.getWorkflowXML(), indexer.getGraph());
      if (StringUtils.checkForValue(b))
      {
        String workflowXml = new String(b, StandardCharsets.UTF_8).replaceAll("\\d{5}_\\d{10}", "");
        task.setWorkflowXML(workflowXml.getBytes(StandardCharsets.UTF_8));
      }
    }
  }

  public void handleExternalDocument(DocumentDAMLink data)
  {
    // The DAM connection and the document version are both resolved. The version ID is written
    // back through setDocVerId.
    ResolverUtility.resolveID(data::getDAMId, EntityType.DAM_CONNECTION, indexer, data::setDAMId);
    ResolverUtility.resolveID(data::getDocVersionId, EntityType.DOCUMENT_VERSION, indexer, data::setDocVerId);
  }

  public void handleDocument(Document data)
  { 
    // The characteristic list may be null, so it is wrapped in Optional.ofNullable. Each entry is
    // linked to the document by name.
    Optional.ofNullable(data.getDocCharList()).ifPresent(list -> 
    {
      for (DocumentCharacteristic dc : list)
      {
        dc.setDocumentID(data.getName());
        ResolverUtility.resolveID(dc::getCharacteristicID, CHARACTERISTIC, indexer, dc::setCharacteristicID);
      }
    });
    
  }
  
  /**
   * Builds a map from the cached task type's checklist object IDs to item names, then replaces
   * each task checklist ID with the mapped name. For example, a type item "X1" named "Proof" turns
   * the task entry "X1" into "Proof". IDs with no match become null, a repeated object ID keeps
   * the last name, and nothing changes if the task type is not cached.
   */
  private void resolveTaskChecklistID(ProjectWcTask task)
  {
    Map<String, String> checklistItems = new HashMap<>();
    
    dependencyCache.getDependency(EntityTypes.taskType, task.getTaskTypeID()).ifPresent(ty ->
    {
      ty.getChecklist().forEach(ci -> 
      {
        String s = checklistItems.put(ci.getObjectID(), ci.getItemName());
      });
      
      task.getChecklist().forEach(ci -> ci.setChecklistID(checklistItems.get(ci.getChecklistID())));
    });
  }
  
  /**
   * Looks up the unresolved ID under the given type in the cache. If it is found, the current,
   * already resolved value is prefixed with "Group : " or "Role : " and true is returned; any type
   * other than GROUP gets the "Role" prefix.
   */
  private boolean resolveProjectGroupMember(EntityType entityType, String groupID, Consumer<String> groupSetter, Supplier<String> groupGetter)
  {
    String prefix = entityType.equals(GROUP) ? "Group" : "Role";
    Optional<Object> item = dependencyCache.getDependency(entityType, groupID);
    if (item.isPresent())
    {
      groupSetter.accept(prefix + " : " + groupGetter.get());
      return true;
    }
    return false;
  }

}

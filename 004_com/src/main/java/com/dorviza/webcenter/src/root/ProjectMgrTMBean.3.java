package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.NoRemovalDocWithApprovalActionsException;
import com.dorviza.webcenter.exceptions.ProjectErrorTags;
import com.dorviza.webcenter.exceptions.TemplateInUse;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.RuleEngineMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.security.SecurityTMBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This is a stateless bean with bean-managed transactions. Each method sets up the context, does
 * its database work inside TransactionUtil.withTransaction and releases connections in finally.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable
{

  protected static final Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName());
  protected EjbSetup _setupUtil = new EjbSetup();
  protected ProjectDB _projectDB = new ProjectDB();
  protected ProjectMgrDB _projectMgrDB = new ProjectMgrDB();

  protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();
  protected ProjectRelationMgrDB _projectRelationMgrDB = new ProjectRelationMgrDB();
  @EJB
  protected ProjectTMBean _projectTM = null;
  protected ProjectStatusesDB _projectStatusDB = new ProjectStatusesDB();
  protected Map<String, CustomProjectStatus> _projectStatusMap = null;
  @EJB
  private ProjectWcTaskMgr projWcTaskMgr;
  @EJB
  private IndexModifierBean indexModifier;

  @EJB
  private ProjectRelationTMBean projectRelationTM;
  @EJB
  private SecurityTMBean securityTMBean;

  @EJB
  private EventBusBean eventBusBean;

  @Override
  public void deleteProjects(String userIdentity, Vector<String> projectIdList) throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    List<String> securityBlockedProjectIDs = null;
    final Map<String, Project> projectMap = new HashMap<String, Project>();

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      {
        // Loads and manager validations are only queued per ID here. They run together in
        // loadAllAndGet, and their errors collect in fetchResult.
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();

        // A null list throws here and reaches the caller as UNKNOWN_EXCEPTION. An empty list loads
        // nothing, but the security check and the transaction still run.
        for (int i = 0; i < projectIdList.size(); i++)
        {
          final String projectID = projectIdList.elementAt(i);

          _projectDB.load(fh, ctx, projectID)
            .errorsBubbleTo(fetchResult)
            .consume(new FetchConsumer<Project>()
            {
              @Override
              public void withResult(Project project) throws Exception
              {
                // Both transaction loops read each project from this map by ID. The map is
                // therefore complete only after loadAllAndGet has run.
                projectMap.put(projectID, project);
                _setupUtil
                  .validateProjectMgr(fh, userIdentity, projectID, (short) 4, project)
                  .errorsBubbleTo(fetchResult);
              }
            });
        }

        fh.loadAllAndGet(fetchResult);
      }

      // This check runs before the transaction. A single blocked ID in the returned list rejects
      // the whole batch.
      securityBlockedProjectIDs = securityTMBean.checkDeleteProjectsWithDocumentsWithApprovalActions(userIdentity,
        projectIdList);
      if (CollectionUtils.checkForValue(securityBlockedProjectIDs))
      {
        throw new NoRemovalDocWithApprovalActionsException(
          "Some of the Projects that should get deleted contain Document(s) with Approval action(s) which is not allowed.");
      }

      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
      final Operator operator = new Operator(aco);

      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>()
      {

        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {

          /**
           * A template that is used by other projects cannot be deleted, so a dependency check is run before
           * deleting it.
           */

          TemplateConfigSetupMgrDB templateConfigSetupMgrDB = new TemplateConfigSetupMgrDB();
          Vector<ProjectDoc> lProjDocList = new Vector<ProjectDoc>();
          ProjectDB projectDB = new ProjectDB();
          // The current project name is kept so that a DocumentInUseByList error can name the
          // project being processed.
          String currentProjectName = null;
          try
          {
            // This first pass runs every template dependency check and relation change event for
            // all projects before any project is marked deleted. A template still in use therefore
            // aborts the batch before the second loop starts.
            for (String projId : projectIdList)
            {
              Project project = projectMap.get(projId);
              currentProjectName = project.getName();
              if (projectMap.get(projId).isTemplate()) // check dependency only when a template, not a project.
              {
                // check if there are any Projects that could be depending on this template
                templateConfigSetupMgrDB.checkDependency(ctx, projId);
                RuleEngineMgr ruleEngineMgr = new RuleEngineMgr();
                ruleEngineMgr.checkDependency(ctx, projId);
              }
              Vector<ProjectDoc> lList = new Vector<ProjectDoc>();
              _projDocMgrDB.loadByProjectId(ctx, projId, lList);
              lProjDocList.addAll(lList);
              // This map lives on the bean instance. It is loaded only while it is null or empty,
              // and is then reused by later calls on the same instance.
              if (_projectStatusMap == null || _projectStatusMap.isEmpty())
              {
                _projectStatusMap = _projectStatusDB.getCustomProjectStatuses(ctx);
              }

              // Parents and children are looked up while the project still exists, so
              // handleChangeEvent receives its current relations.
              List<Project> parents = _projectRelationMgrDB.findProjectParents(ctx, projId);
              List<Project> children = _projectRelationMgrDB.findProjectChildren(ctx, projId);

              projectRelationTM.handleChangeEvent(operator, ctx, parents, children, project);
            }

            //compute index information for docs of all the projects that will be deleted
            final Map<String, Vector<String>> docIndexingInformation = indexModifier
              .getUpdateInfoForProjectDocs(ctx, lProjDocList);

            //Remove projects one by one
            for (String projectId : projectIdList)
            {

              // The doc index information is gathered from all projects' documents before any
              // project is marked deleted. The index removal after commit can then still use it.
              currentProjectName = projectMap.get(projectId).getName();
              projWcTaskMgr.doDeleteProjectWcTasks(ctx, projectId);

              // Collect the thread IDs of the project for the deletion event.
              List<String> allProjectThreadIDs = new DiscussionThreadMgrDB().
                loadDiscussionThreadIDsForProject(ctx, projectId, false);

              // The thread IDs are read before the project is marked deleted, then attached to the
              // deletion event.
              projectDB.markAsDeleted(ctx, projectId);
              ProjectDeletedEvent projDeletedEvent = new ProjectDeletedEvent(ctx, operator, projectId,
                projectMap.get(projectId).isTemplate());
              projDeletedEvent.setThreadIDs(allProjectThreadIDs);
              eventBusBean.submitEvent(projDeletedEvent);
            }//end of 'for' for projectIdList

            // Index changes are deferred to a commit listener, so the search index is touched only
            // after the deletes are committed. An IllegalArgumentException is rethrown from the
            // listener after the commit; any other failure is only logged and leaves the committed
            // deletion in place.
            t.addListener(new TransactionEventListener()
            {
              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    //Remove projects from index
                    indexModifier.deleteProjects(ctx, projectIdList, docIndexingInformation);
                    for (String projectID : projectIdList)
                    {
                      indexModifier.updateProjectRelationsInIndex(ctx, projectID);
                    }
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", e);
                  }
                }
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public Type[] interest()
              {
                // Only commit events are requested, so the empty exception handler is never relied
                // on.
                return new Type[] { Type.COMMIT };
              }
            });
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            // The SQLException passes out unchanged, and the outer catch maps it to
            // UNKNOWNSQLEXCEPTION_TAG.
            throw ex;
          }
          catch (DocumentInUseByList ex)
          {
            _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", ex);
            // For a project named Alpha, the message looks like "Alpha". followed by the
            // exception's detailed message.
            String errMsg = "\"" + currentProjectName + "\". " + ex.getDetailedMessage();
            throw new WebCenterRemoteException(ProjectErrorTags.LIST_DELPROJ_DOCINUSE_TAG, errMsg);
          }
          catch (TemplateInUse ex)
          {
            _logger.log(Level.SEVERE, "Cannot delete template \"" + ex.getTemplateName()
              + "\" because it is in use by other projects", ex);
            throw new WebCenterRemoteException(ProjectErrorTags.UPLCONF_DELTEMPL_INUSE_TAG, ex);
          }
          catch (WebCenterRemoteException ex)
          {
            // This is rethrown unwrapped so its specific error tag is not replaced by
            // UNKNOWN_EXCEPTION in the catch below.
            throw ex;
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
          return null;
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      // This catch must stay ahead of the generic Exception catch, or already-tagged errors would
      // be rewrapped as UNKNOWN_EXCEPTION.
      throw ex;
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:deleteProjects", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (NoRemovalDocWithApprovalActionsException ex)
    {
      _logger.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(ProjectErrorTags.ERR_CANNOT_REMOVE_PROJ_DOCS_W_APROVAL_ACTIONS_BLOCKING);
    }
    catch (Exception ex)
    {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      // Connections are released on every path once the try block is entered, including failed
      // validation and rejected batches.
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public void saveProjectCharacteristics(final String userIdentity, final String projectID,
    Vector<String> characteristicIdList) throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    if (!StringUtils.checkForValue(projectID))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      Project project = new Project();
      _projectDB.load(ctx, projectID, project);

      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>()
      {

        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {
          try
          {
            //Load Characteristics before Save (important)
            Vector<ProjectCharacteristic> oldProjectChars = _projectTM.loadProjectCharacteristics(userIdentity,
              projectID);

            _projectMgrDB.saveProjectCharacteristics(ctx, projectID, characteristicIdList);
            _projectDB.updateModifiedDate(ctx, projectID);

            // The old IDs come from the characteristics loaded before the save. The added and
            // removed lists below are computed against them.
            Set<String> oldCharIDs = new HashSet<>();
            for (ProjectCharacteristic projChar : oldProjectChars)
            {
              oldCharIDs.add(projChar.getCharacteristicID());
            }
            CharacteristicDB charDB = new CharacteristicDB();
            List<Characteristic> oldCharList = charDB.getCharacteristicsByIDs(ctx, oldCharIDs);
            // Duplicate IDs collapse in the set, so [a, a, b] is looked up as {a, b}.
            List<Characteristic> newCharList = charDB.getCharacteristicsByIDs(ctx,
              new HashSet<String>(characteristicIdList));
            CharacteristicHistoryUtil charHistoryUtil = new CharacteristicHistoryUtil(ctx);
            Pair<List<Characteristic>, List<Characteristic>> addedAndRemovedChars = charHistoryUtil
              .getAddedAndRemovedCharacteristics(oldCharList, newCharList);

            // If only the order changes, for example [a, b] becoming [b, a], nothing is added or
            // removed, so no operator lookup and no event takes place.
            if (CollectionUtils.checkForValue(addedAndRemovedChars.getLeft())
              || CollectionUtils.checkForValue(addedAndRemovedChars.getRight()))
            { //only needed when there is anything to process

              //Get Operator info from userIdentity
              AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
              final Operator operator = new Operator(aco);

              // Full paths are resolved on both lists before they are attached to the event.
              charHistoryUtil.resolveAndSetCharacteristicFullPath(oldCharList, false);
              charHistoryUtil.resolveAndSetCharacteristicFullPath(newCharList, false);

              ProjectCharacteristicsChangedEvent event = new ProjectCharacteristicsChangedEvent(ctx, operator, projectID);
              event.setOldCharacteristics(oldCharList);
              event.setNewCharacteristics(newCharList);
              // This project object was loaded before the transaction and is not reloaded after
              // updateModifiedDate.
              event.setProject(project);
              eventBusBean.submitEvent(event);
            }

            t.addListener(new TransactionEventListener()
            {
              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    // The index update runs only after a real commit. Failures other than
                    // IllegalArgumentException are only logged.
                    indexModifier.updateProject(ctx, projectID, false, true);
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", e);
                  }
                }
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public Type[] interest()
              {
                return new Type[] { Type.COMMIT };
              }
            });
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            throw ex;
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }

          return null;
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      // Errors raised inside the transaction are logged here as well before being passed on.
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw ex;
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public Vector<ProjectUserMember> inviteUsersToProject(String userIdentity, final String projectID,
    Vector<String> userIdList, final Vector<HashMap<String, Permission>> permList) throws WebCenterRemoteException
  {
    boolean checkSecurityForNonActiveProjects = true;
    // This overload always enforces the inactive-project member check.
    return inviteUsersToProject(userIdentity, projectID, userIdList, checkSecurityForNonActiveProjects, permList);
  }

  @Override
  public Vector<ProjectUserMember> inviteUsersToProject(String userIdentity, final String projectID,
    Vector<String> userIdList, final boolean checkSecurityForNonActiveProjects, final Vector<HashMap<String, Permission>> permList)
    throws WebCenterRemoteException
  {
    if (null == userIdentity || 0 == userIdentity.length())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }

    if (!StringUtils.checkForValue(projectID))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
    }

    // An empty user list is rejected up front rather than treated as a no-op.
    if (null == userIdList || 0 == userIdList.size())
    {
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID List parameter");
    }

    try
    {
      _setupUtil.setupWebCenterContext();
      final AppContext ctx = _setupUtil.getWebCenterContext();

      Project project = new Project();
      _projectDB.load(ctx, projectID, project);
      _setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

      // The inactive-project check can be skipped through the flag. When it applies and fails, the
      // SecurityException is mapped to SECURITYEXCEPTION_TAG below.
      if (checkSecurityForNonActiveProjects
        && (!EJBSecurityUtils.canChangeInactiveProjectMembers(_setupUtil.getWebCenterContext(), project, null)))
      {
        throw new SecurityException("Project (project id > " + projectID + ") "
          + "Members cannot get invited as it is currently forbidden to change Inactive Project Members.");
      }

      return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Vector<ProjectUserMember>>()
      {
        @Override
        public Vector<ProjectUserMember> exec(SubTransaction t) throws SQLException, WebCenterRemoteException
        {
          try
          {
            Vector<ProjectUserMember> newProjectMembers = new Vector<ProjectUserMember>(userIdList.size());
            // If authenticate returns null, the fixed operator ID is kept. The other methods here
            // pass the result of authenticate straight to Operator without this fallback.
            Operator operator = new Operator("00001_0000000001");
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (aco != null)
            {
              operator = new Operator(aco);
            }

            newProjectMembers = inviteUsersToProject(ctx, operator, projectID, userIdList, permList);

            t.addListener(new TransactionEventListener()
            {
              @Override
              public Type[] interest()
              {
                return new Type[] { Type.COMMIT };
              }

              @Override
              public void exception(CommitInfo info, Exception e)
              {
              }

              @Override
              public void commitEvent(CommitInfo info)
              {
                if (info.real())
                {
                  try
                  {
                    // After commit, both the project and its tasks are reindexed, because
                    // membership changes affect both.
                    indexModifier.updateProject(ctx, projectID, true, true);
                    indexModifier.modifyTaskByProjId(ctx, projectID);
                  }
                  catch (IllegalArgumentException ex)
                  {
                    throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                  }
                  catch (Exception e)
                  {
                    _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", e);
                  }
                }
              }
            });

            return newProjectMembers;
          }
          catch (IllegalArgumentException ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          }
          catch (SQLException ex)
          {
            // Unlike the other methods, an SQLException here is wrapped before it leaves the
            // transaction code.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
          }
          catch (Exception ex)
          {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
        }
      });
    }
    catch (WebCenterRemoteException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw ex;
    }
    catch (SecurityException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.SECURITYEXCEPTION_TAG, ex);
    }
    catch (SQLException ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
      _logger.log(Level.SEVERE, "ProjectMgrTMBean:inviteUsersToProject", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }
}

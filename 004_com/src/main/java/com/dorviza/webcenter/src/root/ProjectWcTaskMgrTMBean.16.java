package com.dorviza.webcenter.src.root;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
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
 * Stateless bean with bean-managed transactions. Each public method sets up the context in
 * _setupUtil and releases it in finally. The container runs one call at a time on an instance, so
 * that per-call state is not shared between concurrent calls.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectWcTaskMgrTM")
@LocalBean
@Remote(ProjectWcTaskMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgrTMBean implements ProjectWcTaskMgrTM, Cleanable {

  private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgrTMBean.class);
  protected EjbSetup _setupUtil = new EjbSetup();
  WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();



  /**
   *
   * {@inheritDoc}
   */
  public boolean saveWcTaskTypeDocRenderingSetupXML(String userIdentity,
      String taskTypeID, byte[] configXml) throws WebCenterRemoteException {
    // check inputs
    if (!StringUtils.checkForValue(userIdentity)) {
      log.log(Level.SEVERE, "Invalid User Identity parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid User Identity parameter");
    }
    // Input checks run before the try, so a rejected call never sets up or releases the context.
    if (!IdGenerator.isIDFormat(taskTypeID)) {
      log.log(Level.SEVERE, "Invalid task type ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task type ID  parameter");
    }

    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
        _setupUtil.validateTaskManagementLicense();
      } catch (WebCenterRemoteException ex) {
        // Rethrown unchanged to keep its tag. Only other exceptions are wrapped as
        // UNKNOWN_EXCEPTION.
        throw ex;
      } catch (Exception ex) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      try {
        _setupUtil.validateTaskTypeCreator(userIdentity);
      } catch (WebCenterRemoteException ex) {
        // Rethrown unchanged to keep its tag. Only other exceptions are wrapped as
        // UNKNOWN_EXCEPTION.
        throw ex;
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      WcTaskTypeDB db = new WcTaskTypeDB();
      try {
        boolean returnVal = db.updateDocRenderingSetupXML(
            _setupUtil.getWebCenterContext(), taskTypeID, configXml);
        return returnVal;
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }
    } finally {
      // Runs on every exit after the context setup, including license or creator check failures.
      _setupUtil.releaseConnections();
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  public byte[] loadWcTaskTypeDocRenderingSetupXML(String userIdentity,
      String taskTypeID) throws WebCenterRemoteException {
    byte[] ret = null;

    UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
    if (!IdGenerator.isIDFormat(taskTypeID)) {
      log.log(Level.SEVERE, "Invalid task type ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task type ID parameter");
    }
    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      try {
        _setupUtil.validateTaskManagementLicense();
      } catch (WebCenterRemoteException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }

      WcTaskTypeDB db = new WcTaskTypeDB();
      try {
        ret = db.loadDocRenderingSetupXML(_setupUtil.getWebCenterContext(),
            taskTypeID);
        return ret;
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
      } catch (Exception ex) {
        log.log(Level.SEVERE, ex.getMessage());
        throw new WebCenterRemoteException(
            GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
      }
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  public Pair<Boolean, String> isValidNewAssignee(String userIdentity,
      ProjectWcTask task, String newAssigneeID, boolean isNewAssigneeGroup)
      throws WebCenterRemoteException {
    try {
      try {
        _setupUtil.setupWebCenterContext();
      } catch (SQLException ex) {
        log.log(Level.SEVERE, ex.getMessage(), ex);
        throw new WebCenterRemoteException(
            GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
      }

      // Only the context is set up here. No input or license checks run before delegating.
      return this.projectWcTaskMgr.isValidNewAssignee(
          _setupUtil.getWebCenterContext(), task, newAssigneeID,
          isNewAssigneeGroup);
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  /**
   * Injected by the container. The null initializer holds only until injection.
   */
  @EJB
  ProjectWcTaskMgr projectWcTaskMgr = null;

  private String createAndStartWcTaskGetTaskTypeId(AppContext ctx,
      String taskTypeName) throws SQLException {
    WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
    WcTaskType taskType = wcTaskTypeDB.findByName(ctx, taskTypeName);

    if (taskType == null) {
      // Thrown from a method that declares only SQLException, which compiles because
      // WebCenterRemoteException is unchecked. Callers receive it with INVALIDPARAMETER_TAG.
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Specified TaskType not found");
    }
    return taskType.getObjectID();
  }

  private ProjectWcTask createAndStartWcTaskByIdImpl(AppContext ctx,
      Vector<String> documentIds, String projectID, String taskTypeID,
      Operator operator)
      throws SQLException, Exception {
    ProjectWcTask task = projectWcTaskMgr.startTaskOnDocuments(ctx,
        documentIds, projectID, taskTypeID, operator);
    return task;
  }

  public List<ProjectWcTask> createAndStartWcTaskByIdLocal(Operator operator,
      AppContext ctx, List<String> projectIds, String taskTypeID) {
    try {
      // Null or empty projectIds returns null, not an empty list. The context is taken from the
      // caller rather than set up here.
      if (projectIds == null || projectIds.isEmpty()) {
        return null;
      }

      if (!StringUtils.checkForValue(taskTypeID)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Invalid taskTypeId, taskTypeId can not be null");
      }
      List<ProjectWcTask> tasks = new ArrayList<>();
      for (String projectID : projectIds) {
        tasks.add(createAndStartWcTaskByIdImpl(
            ctx, null, projectID, taskTypeID, operator));
      }
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }

  public List<ProjectWcTask> createAndStartWcTask(String userIdentity,
      Vector<String> projectIds, String taskTypeName)
      throws WebCenterRemoteException {
    try {
      // always authenticate and create an operator object
      UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
      Operator operator = new Operator(AccessControlMgr.getInstance()
          .authenticate(userIdentity));

      // Null or empty projectIds returns null, not an empty list. Authentication has already run,
      // so an invalid user still fails first.
      if (projectIds == null || projectIds.isEmpty()) {
        return null;
      }

      if (!StringUtils.checkForValue(taskTypeName)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Type Name");

      }

      _setupUtil.setupWebCenterContext();
      AppContext ctx = _setupUtil.getWebCenterContext();
      final String taskTypeID = createAndStartWcTaskGetTaskTypeId(ctx,
          taskTypeName);
      FetchHandler fh = new FetchHandler();
      FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      // Always null, so every project is started with no document list, the same as in
      // createAndStartWcTaskByIdLocal.
      final Vector<String> docs = null;
      final List<ProjectWcTask> tasks = new ArrayList<ProjectWcTask>();
      for (final String projectID : projectIds) {
        // VALIDATE PROJECT: reader access first, then writer access
        final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
        _setupUtil
            .validateProject(fh, userIdentity, projectID, (short) 1)
            .errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>() {
              @Override
              public void withResult(Void item) throws Exception {
                _setupUtil.validateProject(
                    fh, userIdentity, projectID, (short) 7)
                    .errorsBubbleTo(fetchResult)
                    .consume(new FetchConsumer<Void>() {
                      @Override
                      public void withResult(Void item) throws Exception {
                        // The task is created only after both project checks have passed.
                        inOrder.add(tasks,
                            createAndStartWcTaskByIdImpl(ctx,
                                docs, projectID, taskTypeID,
                                operator),
                            fetchResult);
                      }
                    });
              }
            });
      }
      // Validations are queued on fh, and their callbacks add the tasks. The list is read only
      // after loadAllAndGet returns, and errors routed with errorsBubbleTo end up in fetchResult.
      fh.loadAllAndGet(fetchResult);
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }



  public List<ProjectWcTask> startTaskOnDocumentVersions(
      String userIdentity,
      Vector<String> docVersionIDs,
      String taskTypeName,
      boolean bundle)
      throws WebCenterRemoteException {
    try {
    // always authenticate and create an operator object
      UserIdUtils.userIdCheck(userIdentity, Level.SEVERE);
      Operator operator = new Operator(AccessControlMgr.getInstance()
          .authenticate(userIdentity));

      // Unlike the project variant, an empty input is an error here rather than a null result.
      if (docVersionIDs == null || docVersionIDs.isEmpty()) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Invalid Document Version IDs");
      }

      if (!StringUtils.checkForValue(taskTypeName)) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Task Type Name");
      }
      _setupUtil.setupWebCenterContext();
      WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();

      WcTaskType taskType = wcTaskTypeDB.findByName(
          _setupUtil.getWebCenterContext(), taskTypeName);
      if (taskType == null) {
        throw new WebCenterRemoteException(
            GeneralErrorTags.INVALIDPARAMETER_TAG,
            "Specified TaskType not found");
      }

      String taskTypeID = taskType.getObjectID();

      ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

      // docVersionIDs
      Hashtable<String, DocVersionView> projectDocs = new Hashtable<String, DocVersionView>();

      projectDocMgrDB.loadProjectDocVersionViewListByIds(
          _setupUtil.getWebCenterContext(), docVersionIDs, projectDocs);

      // step through docs, look up project for the doc
      // using the docversionid- lets get all the dougment versions
      // by project
      Map<String, Vector<String>> projectToDocVersionIds = new HashMap<String, Vector<String>>();

      for (Map.Entry<String, DocVersionView> docVersionView : projectDocs
          .entrySet()) {
        DocVersionView view = docVersionView.getValue();
        // A version is grouped under the first project of its view only. An empty project list
        // throws IndexOutOfBoundsException, which surfaces as UNKNOWN_EXCEPTION.
        String projectID = view.getProjectList().get(0).getObjectID();

        // group docv by project
        Vector<String> docs = projectToDocVersionIds.get(projectID);
        if (docs == null) {
          docs = new Vector<String>();
          projectToDocVersionIds.put(projectID, docs);
        }
        docs.add(view.getDocVersion().getObjectID());
      }

      FetchHandler fh = new FetchHandler();
      FetchResult<Void> fetchResult = FetchResult.nop();
      FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
      final List<ProjectWcTask> tasks = new ArrayList<ProjectWcTask>();
      // Projects come from a HashMap, so task order does not follow the order of docVersionIDs.
      for (final Map.Entry<String, Vector<String>> projectToDocVersion : projectToDocVersionIds
          .entrySet()) {
        // VALIDATE PROJECT: reader access first, then writer access
        final String projectID = projectToDocVersion.getKey();
        final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
        _setupUtil.validateProject(
            fh, userIdentity, projectID, (short) 1)
            .errorsBubbleTo(fetchResult)
            .consume(new FetchConsumer<Void>() {
              @Override
              public void withResult(Void item) throws Exception {
                // Called without fh, so this check runs at once inside the callback. A failure
                // throws out of withResult.
                _setupUtil.validateProject(
                    userIdentity, projectID, (short) 7);
                final Vector<String> groupedDocVersions = projectToDocVersion
                    .getValue();
                // loop for all docv belonging to the task, or call the api
                // repeatedly for individual docvs
                inOrder.use(new FetchSideEffectOrder.Action() {
                  public void execute() throws Exception {
                    // With bundle, each project gets one task holding all its versions; otherwise
                    // each version gets its own task. For example, 3 versions in one project and 2
                    // in another give 2 tasks with bundle and 5 without.
                    if (bundle) {
                      tasks.add(projectWcTaskMgr.startTaskOnDocuments(
                          _setupUtil.getWebCenterContext(),
                          groupedDocVersions,
                          projectID,
                          taskTypeID,
                          operator));
                    } else {
                      for (String docVersionID : groupedDocVersions) {
                        Vector<String> v = new Vector<String>();
                        v.add(docVersionID);
                        tasks.add(projectWcTaskMgr.startTaskOnDocuments(
                            _setupUtil.getWebCenterContext(),
                            v,
                            projectID,
                            taskTypeID,
                            operator));
                      }
                    }
                  }
                }, fetchResult);
              }
            });
      }
      fh.loadAllAndGet(fetchResult);
      return tasks;
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }

  }
  /**
   * {@inheritDoc }
   *
   * @throws WebCenterRemoteException
   */
  public Timestamp getTaskTypeModifiedTimeStamp(String userIdentity,
      String objectId) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    try {
      _setupUtil.setupWebCenterContext();
      return taskTypeDB.getModifiedTimeStamp(
          _setupUtil.getWebCenterContext(),
          objectId,
          "WCTask_type");
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  public String createTaskDiscussion(String userIdentity, String projectID,
      String taskID) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    if (!IdGenerator.isIDFormat(taskID)) {
      log.log(Level.SEVERE, "Invalid task ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid task ID parameter");
    }
    if (!IdGenerator.isIDFormat(projectID)) {
      log.log(Level.SEVERE, "Invalid project ID  parameter");
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "Invalid project ID parameter");
    }
    try {
      _setupUtil.setupWebCenterContext();
      // View permission is checked before authenticating, and the authenticated user id becomes
      // the creator of the thread.
      _setupUtil.validateProjectViewPermissions(userIdentity, projectID);
      AccessControlObject aco = AccessControlMgr.getInstance().authenticate(
          userIdentity);
      return ProjectWcTaskMgrDB.createProjectWcTaskDiscussionThread(
          _setupUtil.getWebCenterContext(), aco.getUserId(), projectID, taskID);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());

    } catch (Exception ex) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public String getLoggingName() {
    return "task types, tasks and statuses";
  }

  public Timestamp generateDueDateFromAttribute(
      String userIdentity,
      String projectID,
      String attributeID,
      String dueDateOffset)
      throws SQLException {
    // Declares SQLException, but SQL failures come back as WebCenterRemoteException, which is
    // unchecked.
    UserIdUtils.userIdCheck(userIdentity);
    try {
      _setupUtil.setupWebCenterContext();
      _setupUtil.validateProjectViewPermissions(userIdentity, projectID);
      ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
      long offset = 0;
      if (StringUtils.checkForValue(dueDateOffset)) {
        // A null or empty offset means 0. A non-numeric offset throws NumberFormatException, which
        // is reported as UNKNOWN_EXCEPTION.
        offset = Long.parseLong(dueDateOffset);
      }
      return projectAttributeMgrDB.getAttributeTimestampValue(
          _setupUtil.getWebCenterContext(), projectID, attributeID, offset);

    } catch (SQLException ex) {
      log.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());

    } catch (Exception ex) {
      log.log(Level.SEVERE, ex.getMessage(), ex);
      throw new WebCenterRemoteException(
          GeneralErrorTags.UNKNOWN_EXCEPTION,
          ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }
  }

}

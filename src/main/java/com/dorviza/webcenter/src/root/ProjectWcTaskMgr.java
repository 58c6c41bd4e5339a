/*
 * Manages the life of project tasks in a stateless bean: creating a task from a task type, saving
 * edits, moving a task between statuses, starting and completing it, linking documents, copying,
 * relaunching or aborting workflows, and deleting. Most writing methods take a SubTransaction from
 * the context's connection, write through the *DB helper classes and commit. They register
 * TransactionEventListener callbacks that act only on a real commit, to update the search index,
 * the task scheduler and the workflow engine. Every status change ends in the widest
 * advanceWcTaskToNewStatus overload, which maps both statuses to three codes and starts,
 * completes, stops or uncompletes the task. Task events go to the event bus, and mail goes through
 * eventHandler, mostly only for projects that are not templates.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStartedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.exceptions.InvalidApprovalRuleException;
import com.dorviza.webcenter.exceptions.NoApprovalRuleException;
import com.dorviza.webcenter.exceptions.NoUpdateDocAttrOnApprovedDocException;
import com.dorviza.webcenter.exceptions.NoUpdateInactiveProjAttrsException;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.hacks.WCTaskMgrHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.webcenter.wfe.WFEngineErrorTags;
import com.dorviza.webcenter.wfe.WFEngineState;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The bean manages its own transactions, so the container does not open one around these methods;
 * the code commits through SubTransaction objects taken from the context's connection, and
 * copyTask also commits the connection directly.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectWcTaskMgr implements WCTaskMgrHack.WCTaskMgrAPI
{
  private static final Logger log = LogMgr.getLogger(ProjectWcTaskMgr.class);
  /**
   * This static field holds one instance that every bean instance shares. Only checkDueDateOptions
   * uses it, to read a project's milestone date value; the completion path builds its own local
   * ProjectAttributeMgrDB instead.
   */
  private static ProjectAttributeMgrDB projectAttributeMgrDB=new ProjectAttributeMgrDB();
   
  /**
   * Sends the mail notifications. The create, save, status change and delete paths skip it when it
   * is null or when the project is a template.
   */
  @EJB private EventHandlerBean eventHandler;
  /**
   * Used only by processTaskDocsOnTaskStart, to inherit an approval setup, to tell the workflow
   * engine about a started approval and to send the collected approval events.
   */
  @EJB ApprovalCycleUtilsBean approvalCycleUtils = null;
  @EJB private WFEngineBean wfBean;
  /**
   * The task scheduler gets created, changed and deleted tasks from commit listeners. Only
   * createTaskOfType tests it for null, and it logs an error when the reference is missing.
   */
  @EJB private WcTaskScheduler taskSched;
  @EJB private ProjectTMBean projectTM;
  @EJB private DocumentMgrTMBean documentMgrTM;
  /**
   * Each call on the search index runs in a commit listener or after a finished save. Failures are
   * logged and not thrown, except in the document reindex listener of processTaskDocsOnTaskStart.
   */
  @EJB private IndexModifierBean indexModifier;
  /**
   * Receives the typed task events. Most of them carry a copy of the task taken before the change
   * and the task after it, so subscribers can compare the two.
   */
  @EJB private EventBusBean eventBus;
  /**
   * Used only by assignRolesByTaskSpecs, which hands it the attribute name and value pairs to turn
   * into role assignments.
   */
  @EJB private ProjectMgrTMBean projectMgrTMBean;

  /**
   * Builds and inserts a new task of taskTypeID in projectID and returns it. The caller's task is
   * copied into a fresh object. Type, project, creator and the type's created status then override
   * the copied values, and the completed and started dates are cleared. Assignee rules and a
   * linked due date are applied before the transaction opens. Inside it the workflow,
   * specifications and checklist come from the task type and the predecessors from the caller's
   * task; the row is then inserted and committed. Example: a null task gives a default task that
   * carries only these forced values.
   */
  @Override
  public ProjectWcTask createTaskOfType(AppContext ctx, ProjectWcTask task, String taskTypeID,
      String projectID, Operator operator) throws IllegalArgumentException, SQLException, Exception
  {
    // Both IDs must be non-null and non-empty. The check runs before any database access, so a bad
    // call writes nothing.
    if (projectID == null || projectID.length() == 0 || taskTypeID == null
        || taskTypeID.length() == 0)
    {
      throw new IllegalArgumentException("Project ID and/or wctask type ID has to be specified in"
          + " createTaskOfType() method.");
    }
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    ProjectDB projDB = new ProjectDB();
    
    Project project = new Project();
    // The project is loaded into a new object. A project that does not load or is flagged deleted
    // is rejected, so a task can only be created in an existing, live project.
    projDB.load(ctx, projectID, project);
    if ((project == null) || (!project.isLoaded()) || (project.isDeleted()))
    {
      throw new IllegalArgumentException("Specified project doesn't exist."
          + " Project task has to be saved in a valid project.");
    }
    
    // The caller's task is only read here, never written. All later changes go to newTask, which
    // is also the object returned.
    ProjectWcTask newTask = new ProjectWcTask();
    
    if(task!=null)
      newTask.clone(task);
    
    newTask.setTaskTypeID(taskTypeID);
    newTask.setProjectID(project.getObjectID());
    // With no operator, a default operator with a fixed ID is used. Its user and delegate IDs
    // become the creator fields.
    if(operator==null)
      operator=new Operator("00001_0000000001");
    newTask.setCreatorID(operator.getUserID());
    newTask.setCreatorDelegateID(operator.getDelegateID());
    // Whatever status the copied task carried, a new task starts in the created status of its
    // type. doSaveProjectWcTask relies on this and moves the task to the requested status
    // afterwards.
    newTask.setStatusID(ProjectWcTaskMgrDB.getCreatedStatusID(ctx, taskTypeID));
    //make sure that set default values for new tasks are reset.
    newTask.setActualCompletedDate(null);
    newTask.setStartedDate(null);
    
    WcTaskTypeDB typeDB = new WcTaskTypeDB();
    WcTaskType type = new WcTaskType();
    // The task type is loaded once. It is used for the assignee restriction check and for the
    // workflow signature copied further down.
    typeDB.load(ctx, taskTypeID, type);
    
    //if the assignee is not among the defined ones throws Exception
    checkNewTaskAssignmentRestriction(ctx,newTask,operator.getUserID(),type);
    
    // checking due date options
    checkDueDateOptions(ctx,newTask);
    
    // The sub-transaction is closed in the finally block. Any exception thrown before the commit,
    // such as a failed signature check, leaves the insert uncommitted.
    final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    try
    {
      ////////////////////////////////////////////////////////////////////////
      // prepare listener to add the task to the index and the task scheduler.
      ///////////////////////////////////////////////////////////////////////
      transaction.addListener(new TransactionEventListener()
      {

        @Override
        public TransactionEventListener.Type[] interest()
        {
          // The listener asks only for COMMIT events, so a rollback or close without a commit does
          // not index or schedule the task.
          return new Type[] { TransactionEventListener.Type.COMMIT };
        }

        @Override
        public void exception(CommitInfo info, Exception e)
        {
        }

        @Override
        public void commitEvent(CommitInfo info)
        {
          // Nothing runs for commits that are not real or for template projects. A failure to
          // index the task is logged and does not stop the scheduler step that follows.
          if (info.real() && !project.isTemplate()) // if real commit
          {
            try
            {
              indexModifier.addTask(ctx, newTask.getObjectID());
            }
            catch (Exception e)
            {
              log.logp(Level.SEVERE, "ProjectWcTaskMgr", "modifyTask",e.getMessage());
            }
            if (taskSched != null)
            {
              try{
              // The task is reloaded by its ID, so the scheduler gets the stored row rather than
              // the in-memory object. A load failure is logged.
              ProjectWcTask task = getTaskByID(ctx,newTask.getObjectID());
              taskSched.newTaskCreated(task);
              }catch(SQLException e){
                log.log(Level.SEVERE,"There is a problem loading task with id "+newTask.getObjectID(),e);
              }
            }
            else
            {
              // A missing scheduler is only logged. The task stays created and indexed but is not
              // scheduled.
              log.log(Level.SEVERE, 
                  "There is a problem with task scheduler."
                  + " Please, check if WcTaskScheduler service is running.");
            }
          }
        }
      });
      
      // the workflow information on task is copied from task type 
      // only if task is created in project and there is no use in created them in
      // project templates
      byte[] workflowXML = null;
      // In a template project both values stay null, so template tasks carry no workflow.
      String workflowSignature = null;
      if (!project.isTemplate()){
          workflowXML = typeDB.loadWorkflowXML(ctx, taskTypeID);
          workflowSignature = type.getWorkflowSignature();
      }
      newTask.setWorkflowXML(workflowXML);
      newTask.setWorkflowSignature(workflowSignature);
      
       // The signature is checked against the XML just loaded; the bean decides whether a check is
       // needed. On failure nothing has been inserted, and the exception leaves through the
       // finally block.
       if(!wfBean.verifySignatureIfNeeded(workflowXML, workflowSignature)){
           throw new WebCenterRemoteException(WFEngineErrorTags.WFENGINE_SIGNATURE_VALIDATION_FAILED,
                   "Task could not be created because the workflow signature is not valid."
                   + " Task Type ID: " + taskTypeID);
                   
       }

      //processing specifications and copy them
      Vector<WcTaskTypeSpecificationView> specTypeList = new Vector();
      // Each specification of the type becomes a task specification holding only the attribute ID
      // and the project ID, so values start empty. Example: a type with three specifications gives
      // the task three empty ones.
      typeDB.loadSpecifications(ctx, taskTypeID, specTypeList, null);
      if (specTypeList != null && specTypeList.size() > 0)
      {
        Vector<ProjectWcTaskSpecification> specList = new Vector<ProjectWcTaskSpecification>();
        for (int i = 0; i < specTypeList.size(); i++)
        {
          WcTaskTypeSpecificationView specTypeView 
              = specTypeList.get(i);
          ProjectWcTaskSpecification newSpec = new ProjectWcTaskSpecification();
          newSpec.setAttributeID(specTypeView.getSpecification().getObjectID());
          newSpec.setProjectID(project.getObjectID());
          
          specList.addElement(newSpec);
        }
        newTask.setSpecifications(specList);
      }

      // processing check list and copy it
      Vector<ProjectWcTaskChecklistItem> checkList 
          = ProjectWcTaskMgrDB.getChecklist(ctx, taskTypeID, project.getObjectID());
      // The type's checklist, built for this project, is set only when it has entries.
      if (checkList != null && checkList.size() > 0)
      {
        newTask.setChecklist(checkList);
      }
      
      // processing predecessors and copy them
      Vector<WcTaskRelation> specPredecs = task != null ? task.getPredecessors() : null;
      // Predecessors are read from the caller's task and not from the type. A null or empty list
      // leaves the new task's predecessors as the clone set them.
      if (specPredecs != null && specPredecs.size() > 0)
      {
        newTask.setPredecessors(specPredecs);
      }

      // The ID comes from the site's ID generator, and insert stores the task under it, together
      // with the specifications, checklist and predecessors set above.
      String id = ctx.getIdGenerator().getProjWcTaskID(ctx.getSiteID());
      taskDB.insert(ctx, id, newTask); 

      //the commit fires the listener registered above.
      transaction.commit();

      // successfulUpdate is called only after the commit succeeded. An exception before the commit
      // skips it.
      newTask.successfulUpdate();
      
      // The project's modified date is updated after the commit that fired the listener.
      projDB.updateModifiedDate(ctx,newTask.getProjectID());
      
      // The created event is submitted before the sub-transaction is closed. The mail notification
      // waits until after close.
      TaskCreatedEvent event=new TaskCreatedEvent(ctx,operator,project.getObjectID(),newTask);
      eventBus.submitEvent(event);
    }

    finally
    {
      transaction.close();
    }
      
    // now if the master project is not template we notify on task creation.
    if (!project.isTemplate() && eventHandler != null)
    {
      // The creation mail is sent only for projects that are not templates, and only after the
      // transaction has been closed.
      eventHandler.NotifyOnTaskCreation(ctx, operator, newTask);
    }
    return newTask;
  }
  
  /**
   * Creates or updates a task and returns true. The only false return is an attempt to save a
   * completed task without a status change. With origTask null the task is created through
   * createTaskOfType, and the new task is copied into the caller's object. Otherwise the stored
   * row is updated with the original status kept, and change events are derived by comparing
   * origTask with task. Both paths then call advanceWcTaskToNewStatus to reach the requested
   * status, fire the assignment handling, and register a scheduler callback.
   */
  @Override
  public boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID,
                                     ProjectWcTask origTask, Operator operator,String userIdentity)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // A null task is rejected before projectID is written into it or any project is loaded.
    if(task==null){
      log.log(Level.FINE,"task == null in doSaveProjectWcTask()");
      throw new IllegalArgumentException("No project task to be saved specified.");
    }
    String newStatusID = null;
    Vector<ProjectWcTask> origPredecessors = new Vector<ProjectWcTask>();
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
    ProjectDB projDB = new ProjectDB();
    // The projectID argument overrides whatever project the task carried; the project is then
    // loaded by that ID.
    task.setProjectID(projectID);
    Project project = new Project();
    projDB.load(ctx, task.getProjectID(), project);
    if ((project == null) || (!project.isLoaded()))
    {
      log.log(Level.FINE,"project == null in doSaveProjectWcTask()");
      throw new IllegalArgumentException("Specified project doesn't exist."
          + " Project task has to be saved in a valid project.");
    }
    // A null origTask means create. The 4-argument overload passes null when no stored row exists
    // under the task's ID.
    if (origTask == null)
    { //create project task
      log.log(Level.FINE,"creating a new task");
      String taskTypeID = task.getTaskTypeID();
      if (taskTypeID == null || taskTypeID.length() == 0)
      {
        log.log(Level.FINE,"task type == null in doSaveProjectWcTask()");
        throw new IllegalArgumentException("Cannot create a new project task"
            + " without specified task type.");
      }
      // The requested status is taken before createTaskOfType resets the status to the type's
      // created status. The status advance after the branch then moves the new task to it.
      newStatusID = task.getStatusID();
      
      ProjectWcTask newTask= createTaskOfType(ctx, task, taskTypeID, project.getObjectID(), operator);
      // replaceBy copies the created task, including its new object ID, into the caller's object,
      // so later steps and the caller see the stored task.
      task.replaceBy(newTask);

    }
    else
    { //save project task
      log.log(Level.FINE,"modifying an existing task");
      //save original task predecessors to inform successors about a change
      taskMgrDB.loadTaskPredecessors(ctx, origTask.getObjectID(), origPredecessors);
      
      // The original predecessors are loaded before the update. The later comparison and the
      // predecessor event and mail need the state from before the save.
      log.log(Level.FINE,"task predecessors loaded");
      
      //load specifications of the original task
      if (task.getSpecificationViews().size() > 0)
      {
        // The original's stored specification views are loaded only when the edited task carries
        // specification views.
        Vector<ProjectWcTaskSpecificationView> origTaskSpecViews 
            = new Vector<ProjectWcTaskSpecificationView>(); 
        
        ProjectWcTaskSpecificationMgrDB specDB 
            = new ProjectWcTaskSpecificationMgrDB();
        
        specDB.loadTaskSpecificationViews(ctx, origTask.getProjectID(), 
            origTask.getObjectID(), origTaskSpecViews, null, false);
        origTask.setSpecificationViews(origTaskSpecViews);
        
        log.log(Level.FINE,"specifications loaded");
        
      }
      // wasComplete comes from the database view of origTask, not from the edited object.
      boolean isModifiedStatus = task.isModifiedStatus();
      boolean wasComplete = taskMgrDB.isTaskCompleted(ctx, origTask);
      // Both due dates are compared as milliseconds, so both tasks must have a non-null due date
      // here.
      boolean dueDateChanged = origTask.getDueDate().getTime() != task.getDueDate().getTime();
      
      // When the due date moved to a point after now, the overdue flag and its timestamp are
      // reset. Example: a due date moved from yesterday to tomorrow clears both; a move from last
      // week to yesterday leaves them.
      if(dueDateChanged){ 
          //in case the duedate is modified and is after the current time, reset sending overdue
          //flag
          java.util.Date today = new java.util.Date();
          java.sql.Timestamp currentTime = new java.sql.Timestamp(today.getTime());
          if(task.getDueDate().getTime() > currentTime.getTime()){
              task.setOverdueNotificationSent(false);
              task.setOverdueNotificationSentAt(null);
          }
      }
      
      // A completed task whose status was not modified is not written at all. The method returns
      // false without opening a transaction.
      if (wasComplete && !isModifiedStatus)
      {
        log.logp(Level.WARNING, "ProjectTaskTMBean", "doSaveProjectWcTask",
            "Attempt to save already saved completed task.");
        return false;
      }
      // The requested status is held in newStatusID while the task keeps its stored status, so
      // taskDB.update does not change the status. The change happens later through
      // advanceWcTaskToNewStatus, which runs the start, complete and workflow logic.
      newStatusID = task.getStatusID();
      task.setStatusID(origTask.getStatusID()); //to be able to run saving of the task
      // Resetting signature if new status is not COMPLETE

      if (task.isSigned() && 
              ! newStatusID.equals("00001_0000000003"))
      {
          // The signed flag survives only when the requested status is the one fixed status ID
          // compared here, the same ID that the password check below tests.
          task.setIsSigned(false);
      }

      //now tasktype is taken, because mainassignee can be configured at tasktype
      WcTaskType taskType = new WcTaskType();
      (new WcTaskTypeDB()).load(ctx, task.getTaskTypeID(), taskType);
      
      // check if user is allowed to change main assignee since it is marked readonly.
      checkMainAssigneeRestrictions(ctx,origTask,task,taskType,operator.getUserID());
     
      //////////////////////////////////////////////////////////////////////////
      // PASSWORD CHECK in case the task has been signed and completed
      //////////////////////////////////////////////////////////////////////////
      if (newStatusID.equals("00001_0000000003") &&
              (taskType.getPasswdRequiredOnCompletion()) && 
               StringUtils.checkForValue(userIdentity)
         )
      {
              // The password policy runs only for that status ID, for a type that requires a
              // password, and when userIdentity has a value. Overloads that pass null for
              // userIdentity skip it. The identity is authenticated, the password settings are
              // loaded, and an unsigned task is refused when the policy asks for the password.
              AccessControlObject aco=AccessControlMgr.getInstance().authenticate(userIdentity);
              PasswordSettings passwordSettings=new PasswordSettings();
              PasswordSettingsDB passwordSettingsDB=new PasswordSettingsDB();
              passwordSettingsDB.load(ctx,passwordSettings);
              
              // this will return if the user should be asked for the password by policy
              boolean shouldBeSigned=aco.askPasswordOnTaskCompletion(taskType.getPasswdRequiredOnCompletion(),passwordSettings);
              if(!task.isSigned()&&shouldBeSigned){
                throw new ProjectWcTaskException(TaskErrorTags.CANNOT_COMPLETE_TASK_WITHOUT_PASSWORD, "Task ID: " + task.getObjectID());
              }
      }
      
      // A due date linked to a milestone attribute is resolved again before the update, so a
      // changed link or offset is stored with its computed date.
      checkDueDateOptions(ctx,task);

      // The update and the project's modified date commit together. The events that follow are
      // built after that commit but before close.
      final SubTransaction transaction =
          SubTransaction.getSubTransaction(ctx.getConnection());
      
      //we need this map to fire event after updating. 
      //populated if SpecList is updated (diff is the result).
      Map<String,String> specDiffs=null;
      
      try
      {
        taskDB.update(ctx, task);
        projDB.updateModifiedDate(ctx,task.getProjectID());

        transaction.commit();

        // The state is marked saved only after the commit. Then the original and the edited values
        // are compared to decide which events to send.
        task.successfulUpdate();

        // Predecessors count as changed when the counts differ or any old predecessor ID is
        // missing from the new set. Example: old {A,B} and new {A,C} have equal counts, but B is
        // missing, so the event fires. A null new list counts as zero entries.
        boolean predecessorChange=false;
        //task.getPredecessors may remain unloaded, because it is not needed. 
        int newSize=task.getPredecessors()==null?0:task.getPredecessors().size();
        if(origPredecessors.size()!=newSize)
          predecessorChange=true;
        else{
          Set<String> newPredIDs=new HashSet<String>(WcTaskRelation.getPredecessorIDsFromVector(task.getPredecessors()));
          check:
           for(ProjectWcTask oldPred:origPredecessors)
             if(!newPredIDs.contains(oldPred.getObjectID())){
               predecessorChange=true;
               break check;
             }
        }
        if(predecessorChange)
          eventBus.submitEvent(new TaskPredecessorsChangedEvent(ctx,operator,project.getObjectID(),
                                                                      task,origPredecessors));
        
        // Objects.equals lets either side of the due date, the attribute link or the estimated
        // date be null. Offset and lead time are compared as primitives.
        if( !Objects.equals(origTask.getDueDate(), task.getDueDate())
            || !Objects.equals(origTask.getDueDateAttributeID(), task.getDueDateAttributeID())
            || origTask.getDueDateOffset() != task.getDueDateOffset()
            || !Objects.equals(origTask.getEstimatedDate(), task.getEstimatedDate()) 
            || origTask.getLeadTime() != task.getLeadTime()
          )
        {
          eventBus.submitEvent(new TaskDateChangedEvent(ctx,operator,project.getObjectID(),
                                      origTask,
                                      task));
        }
        
        // Name, description and the flag that links predecessor documents together decide the
        // information event.
        if( !Objects.equals(task.getName(),origTask.getName())
            || !Objects.equals(task.getDescription(),origTask.getDescription())
            || task.getLinkPredecsDocs() != origTask.getLinkPredecsDocs())
          eventBus.submitEvent(new TaskInformationChangedEvent(ctx,operator,project.getObjectID(),
                                                                origTask,
                                                                task));

        // compare old and new specifications. Submit event if there is a difference
        specDiffs=BackEndAttributeUtil.getChangedAttributes(origTask.getSpecifications(), task.getSpecifications());
        // The changed attributes map drives both the specification event here and the
        // specification mail after close. A null or empty map sends neither.
        if(CollectionUtils.checkForValue(specDiffs))
          eventBus.submitEvent(new TaskSpecificationChangedEvent(ctx,operator,project.getObjectID(),
                                                                  origTask,
                                                                  task,
                                                                  specDiffs));
      }
      finally
      {
        transaction.close();
      }

      log.log(Level.FINE,"project history update commited in DB");

      // now if the master project is not template we notify on task changed.
      if (!project.isTemplate() && eventHandler != null)
      {
        // The four mails go out only after close, for projects that are not templates. Each
        // handler method gets the original and updated task and decides for itself whether
        // anything changed.
        eventHandler.NotifyOnTaskPredecessorsChange(ctx,operator,task,origPredecessors);
        eventHandler.NotifyOnTaskDateChange(ctx, operator, origTask, task);
        eventHandler.NotifyOnTaskInfoChange(ctx, operator, origTask, task);
        if(CollectionUtils.checkForValue(specDiffs))
          eventHandler.NotifyOnTaskSpecificationChange(ctx,operator,origTask,task,specDiffs);
      }
    }

    // All the other actions that run outside of the transaction they invoke other
    // transactions. 
    
    String intermedAssigneeID = task.getOwnerID();
    
    // The owner ID was taken before the status advance, which may change the owner when a task
    // starts or completes. The finally block runs whether or not the advance throws.
    try
    {
      log.log(Level.FINE,"before advanceWcTaskToNewStatus()");
      //WF handling has own transaction if needed 
      advanceWcTaskToNewStatus(ctx, operator, task, project, newStatusID, false);
      log.log(Level.FINE,"after advanceWcTaskToNewStatus()");
    }
    finally
    {
      // Only existing tasks qualify. When the owner ID after the advance equals the one taken
      // before it, ignoring case, the assignment event is sent. For projects that are not
      // templates, the workflow subtask owner update and the assignment mail follow.
      if (origTask != null && 
          intermedAssigneeID.equalsIgnoreCase(task.getOwnerID()))
      {
        eventBus.submitEvent(new TaskAssignmentChangedEvent(ctx, operator,
                                      project.getObjectID(),
                                      origTask,
                                      task));
        if (!project.isTemplate())
        {
          //APPROVAL NOTIFICATION: original and updated task versions
          try {
              // A workflow engine failure here is logged only, so the save still counts as done.
              wfBean.updateSubTaskOwnerChange(origTask, task);
          }
          catch (Exception e) {
              log.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
          }
          if (eventHandler != null)
            eventHandler.NotifyOnAssigningTask(ctx, operator, origTask, task);
        }
      }
      
      // withTransaction hands a SubTransaction to the code block. The block only registers a
      // listener, which tells the scheduler about the saved task when that transaction is really
      // committed.
      TransactionUtil.withTransaction(log, ctx.getConnection(), new WTCode<Void>()
              {
                  @Override
                  public Void exec(SubTransaction t)
                          throws SQLException, WebCenterRemoteException
                  {
                      t.addListener(new TransactionEventListener()
                      {
                        public void commitEvent(CommitInfo info)
                        {
                          // Template tasks are not scheduled. This listener does not check
                          // fullNotification, unlike the one in advanceWcTaskToNewStatus.
                          if(info.real()) {
                             if (!project.isTemplate())
                             { 
                                 taskSched.taskChanged(task); 
                             }
                          }
                        }

                        public void exception(CommitInfo info, Exception e)
                        {
                        }

                        public Type[] interest()
                        {
                          return new Type[] { TransactionEventListener.Type.COMMIT };
                        }
                      });
                      return null;
                  }
              });
    }
    // True is returned even when the status advance returned false, for example because the status
    // was already reached.
    return true;
  }
  
  /**
   * Loads the stored task under the task's ID as origTask. When nothing loads, origTask becomes
   * null and the save creates the task. No user identity is passed on, so the password policy
   * never runs on this path.
   */
  @Override
  public boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID,
                                     Operator operator)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // if there is not an original task to load, then the task is a newly created one
    ProjectWcTask origTask=new ProjectWcTask();
    ProjectWcTaskDB wcTaskDB=new ProjectWcTaskDB();
    wcTaskDB.load(ctx, task.getObjectID(), origTask);
    if ((origTask == null) || (!origTask.isLoaded()))
    {
      origTask=null;
    }
    
    return doSaveProjectWcTask(ctx,task,projectID,origTask,operator);
  }

  /**
   * Saves the task as doSaveProjectWcTask does, then refreshes its search index entry, which that
   * save updates only on a status change. Tasks of templates are not indexed; an index failure is
   * logged and does not undo the save.
   */
  public boolean doSaveProjectWcTaskWithIndexModifierUpdate(AppContext ctx, ProjectWcTask task, String projectID,
                                                            Operator operator) throws Exception
  {
    // The save runs first. The index is refreshed only when it returned true and the project is
    // not a template; the template check is a separate query by project ID.
    boolean saved = doSaveProjectWcTask(ctx, task, projectID, operator);
    try {
      if (saved && !new TemplateDB().isProjectTemplate(ctx, projectID)) {
        indexModifier.modifyTask(ctx, task.getObjectID());
      }
    } catch (Exception e) {
      log.log(Level.SEVERE, e.getMessage(), e);
    }
    return saved;
  }
  
  /**
   * Passes null as userIdentity, which turns off the password check on completion.
   */
  @Override
  public boolean doSaveProjectWcTask(AppContext ctx, ProjectWcTask task, String projectID,
                                     ProjectWcTask origTask, Operator operator)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
         return doSaveProjectWcTask(ctx,task,projectID,origTask,operator,null);
  }             

  /**
   * The narrower advanceWcTaskToNewStatus overloads fill in defaults and delegate. This one sets
   * fullNotification to true.
   */
  @Override
  public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          String finalStatusID)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    return advanceWcTaskToNewStatus(ctx, operator, task, finalStatusID, true);
  }
  
  /**
   * Adds null for the relaunch report and the token, so a later workflow submission takes the
   * plain submit path.
   */
  @Override
  public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          String finalStatusID, boolean fullNotification)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    return advanceWcTaskToNewStatus(ctx, operator, task, finalStatusID, fullNotification, null, null);
  }
  
  /**
   * Sets statusByWFE to false, so completing an in-progress task also cancels its workflow.
   */
  @Override
  public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          String finalStatusID, boolean fullNotification,byte[] relaunchReport,String token)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
      return advanceWcTaskToNewStatus(ctx,operator,task,finalStatusID,fullNotification,relaunchReport,token,false);
  }

  /**
   *
   * @param ctx
   * @param operator
   * @param task
   * @param finalStatusID
   * @param fullNotification
   * @param relaunchReport
   * @param token
   * @param statusByWFE if true then completing the task does not cancel the workflow
   * @return
   * @throws ProjectWcTaskException
   * @throws IllegalArgumentException
   * @throws SQLException
   * @throws Exception
   */
  @Override
   public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          String finalStatusID, boolean fullNotification,byte[] relaunchReport,String token,boolean statusByWFE)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // A task without a project ID is rejected with a plain Exception. Otherwise the project is
    // loaded by that ID and the Project overload does the work.
    if ((task == null) || (task.getProjectID().length() == 0))
    {
      throw new Exception("advanceWcTaskToNewStatus(): No project task or project ID specified.");
    }
    ProjectDB projDB = new ProjectDB();
    Project project = new Project();
    projDB.load(ctx, task.getProjectID(), project);
    return advanceWcTaskToNewStatus(ctx, operator, task, project, finalStatusID, fullNotification,relaunchReport,token,statusByWFE);
  }
  
  /**
   * Delegates with fullNotification set to true.
   */
  @Override
  public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          Project project, String finalStatusID)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
      return advanceWcTaskToNewStatus(ctx,operator,task,project,finalStatusID,true);
  }
  
  /**
   * Delegates with no relaunch report, no token and statusByWFE false.
   */
  @Override
  public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, ProjectWcTask task,
                                          Project project, String finalStatusID, boolean fullNotification)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
      return advanceWcTaskToNewStatus(ctx,operator,task,project,finalStatusID,fullNotification,null,null,false);
  }
  
  /**
   * Moves the task to finalStatusID and returns true once committed. It returns false without
   * writing when finalStatusID is empty, equals the current status ignoring case, or the task or
   * project is flagged deleted. Both statuses map to codes: 0 for the type's created status, 2 for
   * its completed status, 1 for any other. The pair of codes picks the action. A listener then
   * submits, resubmits or cancels the workflow after the commit, and refreshes scheduler, subtask
   * and index.
   */
  @Override
   public boolean advanceWcTaskToNewStatus(AppContext ctx, Operator operator, 
           ProjectWcTask task, Project project,
           String finalStatusID, boolean fullNotification,byte[] relaunchReport,String token,boolean statusByWFE)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // A null operator is replaced by a system operator with a fixed ID, which the events, mails
    // and nested start or complete calls then receive.
    if (operator == null)
    {
      operator = new Operator("SYSTEM_000000001");
    }
    if ((finalStatusID == null) || (finalStatusID.length() == 0))
    {
      return false;
    }
    String actStatusID = task.getStatusID();
    // IDs are compared ignoring case, so an ID that differs only in letter case counts as the
    // current status and nothing happens.
    if (finalStatusID.equalsIgnoreCase(actStatusID))
    {
      return false;
    }
    if (task.isDeleted() || project.isDeleted())
    {
      return false;
    }
    
    
    // Nested start and complete calls take their own sub-transactions from the same connection.
    // The commit at the end of this try block fires the listener registered below.
    final SubTransaction subTransaction = SubTransaction.getSubTransaction(ctx.getConnection());
    try
    {
      String createdID = ProjectWcTaskMgrDB.getCreatedStatusID(ctx, task.getTaskTypeID());
      String completedID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, task.getTaskTypeID());
      // Example: a task in its type's created status moving to some other status of the type gives
      // actStatusCode 0 and finalStatusCode 1, so the start branch runs.
      int actStatusCode = 1; // 'In Progress'
      if (actStatusID.equalsIgnoreCase(createdID))
      {
        actStatusCode = 0;
      }
      else if (actStatusID.equalsIgnoreCase(completedID))
      {
        actStatusCode = 2;
      }
      int finalStatusCode = 1; // 'In Progress'
      if (finalStatusID.equalsIgnoreCase(createdID))
      {
        finalStatusCode = 0;
      }
      else if (finalStatusID.equalsIgnoreCase(completedID))
      {
        finalStatusCode = 2;
      }

      ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();

      // keep a copy of the task before the status change
      ProjectWcTask origTask = new ProjectWcTask();
      // The copy taken before any change feeds the status mail and the workflow and index calls in
      // the listener. It is needed because the branches below modify task.
      origTask.clone(task);

      log.log(Level.FINE,"prepared to change a task status");
      
      boolean submitwf=false;
      boolean cancelwf=false;

      // Moving between two statuses with the same code, such as two in-progress statuses, only
      // writes the new status ID. No start, complete or workflow action happens.
      if (actStatusCode == finalStatusCode)
      {
        task.setStatusID(finalStatusID);
        taskDB.update(ctx, task);
      }
      else if (actStatusCode == 0) // actStatus = Create
      {
        if (finalStatusCode == 1) // In Progress
        {
          // The start result decides whether the listener submits the workflow. A start refused
          // for a template or a failed start returns false, so no workflow is submitted.
          submitwf=doStartProjectWcTask(ctx, operator, task, finalStatusID, false);
        }
        else if (finalStatusCode == 2) // Completed
        {
          // Going straight from created to completed first starts the task with no explicit start
          // status and then completes it. Its start result is not used, so no workflow is
          // submitted.
          doStartProjectWcTask(ctx, operator, task, null, false);
          doCompleteProjectWcTask(ctx, operator, task, false);
        }
      }
      else if (actStatusCode == 1) // actStatus = In progress
      {
        if (finalStatusCode == 0) // Created
        {
          // Stopping an in-progress task flags the workflow for cancellation after the commit.
          taskMgrDB.stopTask(ctx, task);
          cancelwf=true;
        }
        else if (finalStatusCode == 2) // Completed
        {
          // Completing here cancels the workflow unless statusByWFE is true, so a completion
          // reported by the workflow engine leaves that engine's workflow running.
          doCompleteProjectWcTask(ctx, operator, task, false);
          //if the status was set directly by the wfengine then the workflow is not cancelled
          cancelwf=!statusByWFE;
        }
      }
      else if (actStatusCode == 2) // actStatus = Completed
      {
        if (finalStatusCode == 0) // Created
        {
          // Going back from completed to created only stops the task. No workflow cancellation is
          // flagged.
          taskMgrDB.stopTask(ctx, task);
        }
        else if (finalStatusCode == 1) // In Progress
        {
          // uncompleteTask receives the requested status directly.
          taskMgrDB.uncompleteTask(ctx, task, finalStatusID);
        }
      }
      
      // The status object is loaded by the task's current status ID, so the event reports the
      // status the branches actually stored.
      task.successfulUpdate();
      WcStatus status = new WcStatus();
      WcStatusDB statusDB = new WcStatusDB();
      statusDB.load(ctx, task.getStatusID(), status);
      TaskStatusChangedEvent event=new TaskStatusChangedEvent(ctx,operator,project.getObjectID(),task);
      event.setStatus(status);
      eventBus.submitEvent(event);

      if (!project.isTemplate() && eventHandler != null)
      {
        eventHandler.NotifyOnTaskStatusChange(ctx, operator, origTask, task);
      }
      // Copied into final locals so the anonymous listener can read the branch results.
      final boolean mustsubmitworkflow=submitwf;
      final boolean mustcancelworkflow=cancelwf;
      
      // workflow submission/cancellation and indexing run after the commit
      subTransaction.addListener(
          new TransactionEventListener()
      {
        // Only COMMIT events reach this listener, so a rollback after an exception runs none of
        // the workflow or index steps.
        public Type[] interest()
        {
          return new Type []{TransactionEventListener.Type.COMMIT};
        }

        public void exception(CommitInfo info, Exception e)
        {
        }

        public void commitEvent(CommitInfo info)
        {
          // Real commits only. The scheduler is told only for projects that are not templates and
          // with fullNotification, whereas workflow, subtask and index steps run for any project.
          if(info.real()){
            if (!project.isTemplate() && fullNotification)
            {
              taskSched.taskChanged(task);
            }
            
            byte[] xmlBytes=null;
            String signature=null;
            try{
              // A failure to load the workflow data is logged and leaves xmlBytes null. The submit
              // and cancel steps are then skipped, though the subtask update and reindex still
              // run.
              Pair<byte[],String> workflowInfo = taskDB.loadWorkflowInfo(ctx, origTask);
              xmlBytes=workflowInfo.getLeft();
              signature=workflowInfo.getRight();
            }catch(Exception e){
              log.log(Level.SEVERE,"Failed to check if task is Workflow",e);
            }
            if(xmlBytes != null) {
              // A relaunch report together with a token other than "init" resubmits the workflow
              // with that report. Any other combination, such as token "init" or no report,
              // submits the workflow fresh.
              if(mustsubmitworkflow)
                if(relaunchReport!=null&&(token!=null&&!token.equals("init"))){
                  // A resubmit failure is logged and rethrown inside a task error. Because it
                  // leaves commitEvent, the subtask update and reindex below do not run.
                  try{
                      
                    //this is for RELAUNCH
                    wfBean.reSubmitWorkflow(xmlBytes,relaunchReport,
                            origTask.getObjectID(),token,signature);
                  }catch(WebCenterRemoteException ex){
                    log.log(Level.SEVERE,"Failed to resubmit Workflow after task status change commit",ex);
                    throw new WebCenterRemoteException(TaskErrorTags.PROJ_TASK_WORKFLOW_RESUBMIT_FAILED,ex);
                  }
                }else{
                  //this is for the INIT OR RETRY
                  try{
                    // A submit failure is logged and rethrown as it is, which likewise skips the
                    // steps that follow.
                    wfBean.submitWorkflow(xmlBytes,origTask.getObjectID(),signature);
                  }catch(WebCenterRemoteException ex){
                    log.log(Level.SEVERE,"Failed to submit Workflow after task status change commit",ex);
                    throw ex;
                  }
                }
              // Cancellation is tried only when the task has workflow XML. An exception from it
              // leaves the listener.
              if(mustcancelworkflow)
                wfBean.cancelWorkflow(origTask.getObjectID());
              
            }
            // The subtask update uses the updated task. Its failure is only logged.
            try {
                //APPROVAL NOTIFICATION: original and updated task versions
                wfBean.updateSubTask(task);
            }
            catch (Exception e) {
                log.log(Level.WARNING, "Workflow Engine update sub task failed", e);
            }
            try {
                // The task is reindexed by the ID of the copy, which equals the task's ID.
                // Failures are logged.
                indexModifier.modifyTask(ctx, origTask.getObjectID());
            }
            catch (Exception e) {
                log.logp(Level.SEVERE, "ProjectWcTaskMgr", "modifyTask",e.getMessage());
            }
          }
        }
      });

       // commit buffered changes
      subTransaction.commit();
    }
    catch (ProjectWcTaskException taskEx)
    {
      // A task error rolls back the sub-transaction. It is also published as a status changed
      // event that carries the exception, and then rethrown.
      subTransaction.rollback();
      log.log(Level.FINE,"ProjectWcTaskException thrown during task status changing: "
          + taskEx.toString());
      TaskStatusChangedEvent event=new TaskStatusChangedEvent(ctx,operator,project.getObjectID(),task);
      event.setException(taskEx);
      eventBus.submitEvent(event);
      throw taskEx;
    }
    catch (Exception ex)
    {
      // Any other exception is rolled back, logged and rethrown without an event.
      subTransaction.rollback();
      log.logp(Level.SEVERE, "ProjectWcTaskMgr", "advanceWcTaskToNewStatus",
          ex.getMessage());
      throw ex;
    }
    finally 
    {
      // Closing runs on every path, including the early false returns before the try block, where
      // no sub-transaction was opened.
      subTransaction.close();
    }
    return true;
  }

  /**
   * Starts the task.
   * 
   * @param ctx
   * @param operator
   * @param task
   * @return 
   * @throws com.dorviza.webcenter.exceptions.ProjectWcTaskException
   * @throws java.lang.IllegalArgumentException
   * @throws java.sql.SQLException
   * @throws java.lang.Exception
   */
  @Override
  public boolean doStartProjectWcTask(AppContext ctx, Operator operator, final ProjectWcTask task)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // Starts without an explicit start status; null is passed on to startTask.
    return doStartProjectWcTask(ctx,operator,task,null);
  }

  @Override
  public boolean doStartProjectWcTask(AppContext ctx, Operator operator, final ProjectWcTask task,
                                      String startStatusID)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // Uses full notification, so the project's modified date is updated and the scheduler is told.
    return doStartProjectWcTask(ctx, operator, task, startStatusID, true);
  }
  
  /**
   * Starts the task and returns whether startTask succeeded. It returns false for a project that
   * does not load or is a template. It throws when the task has workflow XML but the workflow
   * engine is stopped. After a successful start it sends the assignment and started events and can
   * link the predecessors' documents. It then processes the task's documents, updates the workflow
   * engine and sends mails. With fullNotification it also updates the project's modified date and
   * tells the scheduler after the commit. A failed start is rolled back.
   */
  @Override
  public boolean doStartProjectWcTask(final AppContext ctx, Operator operator,
                                      final ProjectWcTask task, final String startStatusID,
                                      final boolean fullNotification)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    boolean success = false;
    
    final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    try{
      
      ProjectDB projDB = new ProjectDB();
      Project project = new Project();
      // check if the project is valid (i.e. exists)
      success = projDB.load(ctx, task.getProjectID(), project);
      if (!success || (project == null) || (!project.isLoaded()))
      {
        return false;
      }
      // Template tasks are never started, so a created-to-in-progress move in a template only
      // changes the status and submits no workflow.
      if (project.isTemplate())
      {
        log.log(Level.INFO, "Start Task for task with id " + task.getObjectID()
            + " not executed because project with ID " + project.getObjectID()
            + " is a template.");
        return false;
      }
      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
      // keep a copy of the task before it is started
      ProjectWcTask origTask = new ProjectWcTask();
      // The copy from before the start lets the events and mails compare the owner and status
      // before and after.
      origTask.clone(task);

      if(operator == null)
        operator = new Operator("SYSTEM_000000001");
      
      ProjectWcTaskDB d_p_wctask = new ProjectWcTaskDB();
      
      // Only tasks that carry workflow XML need a running engine. The check comes before
      // startTask, so a stopped engine leaves the task unstarted.
      byte[] workflowXML = d_p_wctask.loadWorkflowXML(ctx, origTask);
      if(workflowXML != null) //if there is a workflow for the task then the engine needs to be started
      {
          if(wfBean.getWorkflowEngineState() == WFEngineState.STOPPED){
              throw new ProjectWcTaskException(WFEngineErrorTags.WFENGINE_NOT_STARTED,
                      "Cannot start Workflow " + task.getName() + " if the Workflow Engine is not started.");
          }
      }
      // startTask writes the start. Its result decides between the commit path and the rollback.
      success=taskMgrDB.startTask(ctx, task, project, 
              operator.getUserID(), startStatusID, false);
      // The sub-transaction is committed several times in this branch. Each commit persists the
      // steps written since the previous one.
      if (success)
      {
        task.successfulUpdate();
        transaction.commit();
        eventBus.submitEvent(
                        new TaskAssignmentChangedEvent(ctx,operator,
                                      project.getObjectID(),
                                      origTask,
                                      task));
        eventBus.submitEvent(
                        new TaskStartedEvent(ctx,operator,
                                      project.getObjectID(),
                                      origTask,
                                      task));

        // With the flag set, the document versions of all direct predecessors are linked to the
        // task. Example: predecessor P1 has versions v1,v2 and P2 has v2,v3, so v1, v2 and v3 are
        // linked once each.
        boolean linkPredDocsToTask = task.getLinkPredecsDocs();
        if (linkPredDocsToTask)
        {
          Vector<String> docVerIDList = new Vector<String>();
          // now get this list of predecessors
          Vector<String> predIDList = taskMgrDB.loadTaskPredecessorIDs(ctx, task.getObjectID());
          // Each predecessor's documents are loaded separately. Duplicates across predecessors are
          // removed by the contains check.
          for (String predID : predIDList)
          {
            // get predecessor document list
            Vector<ProjectWcTaskDocVersionView> taskDocVersionList 
                = new Vector<ProjectWcTaskDocVersionView>();
            
            taskMgrDB.loadTaskDocuments(ctx, project.getObjectID(), predID, 
                taskDocVersionList, null);
            
            for (ProjectWcTaskDocVersionView taskDocView : taskDocVersionList)
            {
              String docVerID = taskDocView.getDocVersion().getObjectID();
              // add only the unique document versions
              if (!docVerIDList.contains(docVerID))
              {
                docVerIDList.add(docVerID);
              }
            }
          }
          // The collected versions are added and committed before document processing, so
          // processTaskDocsOnTaskStart sees them as linked.
          taskMgrDB.addDocumentsToTask(ctx, task.getProjectID(), task.getObjectID(), docVerIDList);
          transaction.commit();
        }
        if (!project.isTemplate())
        {
          // Processing of the linked documents runs in its own sub-transaction. It can assign a
          // default attribute category and start approvals.
          processTaskDocsOnTaskStart(ctx, operator, task);
          
          //APPROVAL NOTIFICATION: original and updated task versions
          try {
              wfBean.updateSubTaskOwnerChange(origTask, task);
          }
          catch (Exception e) {
              log.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
          }
          if (eventHandler != null)
          {
            eventHandler.NotifyOnAssigningTask(ctx, operator, origTask, task);
            eventHandler.NotifyOnTaskStarted(ctx, operator, origTask, task);
          }
          
          // Without full notification the project's modified date is left alone and the scheduler
          // listener does nothing.
          if (fullNotification)
          {
            projDB.updateModifiedDate(ctx, task.getProjectID());
            transaction.commit();
          }
 
          // notify the task scheduler after the commit
          transaction.addListener(
              new TransactionEventListener()
          {
            // The listener is registered after the earlier commits, so only the commit at the end
            // of this branch can trigger it.
            @Override
            public void commitEvent(CommitInfo info)
            {
              if (info.real())
              {
                if (fullNotification)
                {
                  taskSched.taskChanged(task);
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
              return new Type[]
              {
                TransactionEventListener.Type.COMMIT
              };
            }
          });
        }
        // The final commit also covers a start where nothing after startTask was written.
        transaction.commit();
      }
      else
      {
        // A failed startTask is rolled back. Neither events nor mails were sent.
        transaction.rollback();
      }

    }finally{
      transaction.close();
    }
    return success;
  }

  /**
   * Completes the task and returns whether completeTask succeeded. Non-system operators must pass
   * the main assignee check first. After completion the task type can update the linked documents'
   * attributes, the project's attributes and the project roles from the task's specification
   * values. Events are sent before the commit. After it come the owner update for the workflow
   * engine, the mails, role invitation notices, notices for reassigned tasks, and a project status
   * change or modified date. A commit listener then tells the scheduler, reindexes, and can delete
   * the task automatically.
   */
  private boolean doCompleteProjectWcTask(AppContext ctx, Operator operator, 
                                          ProjectWcTask task, boolean fullNotification)
    throws ProjectWcTaskException, SQLException, Exception
  {
    boolean success = false;
    if(operator == null)
      operator = new Operator("SYSTEM_000000001");
    
    // One sub-transaction spans the completion and the attribute and role updates. They are
    // committed together at the first commit in the success branch.
    final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    
    //collected for reindexing after the commit
    String changedProjectID = null;
    // The project ID and the document versions changed by attribute updates or role assignment are
    // collected here. They are reindexed by the commit listener, not inline.
    Vector<DocVersionView> changedDocVersions = new Vector<DocVersionView>();
    
    try{
      
      ProjectDB projDB = new ProjectDB();
      Project project = new Project();
      // check if the project is valid (i.e. exists)
      success = projDB.load(ctx, task.getProjectID(), project);

      // A project that does not load returns false before any write, and the finally block closes
      // the sub-transaction.
      if (!success || (project == null) || (!project.isLoaded()))
      {
        return false;
      }

      // keep a copy of the task before it is completed
      ProjectWcTask origTask = new ProjectWcTask();
      origTask.clone(task);
      
      ProjectWcTaskDB wcTaskDB = new ProjectWcTaskDB();

      ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
      // check the ownership before changing the status for [completed]
      String userID = operator.getUserID();
      // System user IDs skip the check. Other operators are checked as users against the main
      // assignee, and a refusal names the main assignee group or role in the error.
      if(userID!=null&&!User.isSysUserID(userID)){
        Pair<Boolean, String> result = isValidNewAssignee(ctx, task,userID,false);
        if(!result.getLeft())
         throw new ProjectWcTaskException(TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT.parameterize(task.getName(),result.getRight()));
      }
      
      // completeTask writes the completion. A false result leads to the rollback at the end of the
      // method.
      success = taskMgrDB.completeTask(ctx, task,operator);
      if (success)
      {
        // get the full details of this task
        ProjectWcTaskView wcTaskView = new ProjectWcTaskView();
        // The task view supplies the task type flags. A view that does not load aborts with a
        // plain Exception after the completion was written but before the commit.
        wcTaskDB.loadView(ctx, task.getObjectID(), false, wcTaskView);
        if ((wcTaskView == null) || (!wcTaskView.isLoaded()))
        {
          String errorMsg = "Cannot load ProjectWcTaskView of wctask with ID: " 
              + task.getObjectID();
          log.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "doCompleteProjectWcTask",
              errorMsg);
          throw new Exception("ProjectWcTaskMgrDB:doCompleteProjectWcTask() "
              + errorMsg);
        }
        WcTaskType taskType = wcTaskView.getTaskType();
        RoleAssignmentData roleAssignmentData = null;
        // The specification values are loaded once and shared by the three optional updates. With
        // none of the three flags set, no specification is loaded.
        if (taskType.isAutoUpdateDocAttrs() || taskType.isAutoUpdateProjectAttrs() 
            || taskType.isAssignRolesByTaskSpecs())
        {
          // get the specification list of this task
          ProjectWcTaskSpecificationMgrDB taskSpecMgrDB
              = new ProjectWcTaskSpecificationMgrDB();
          
          // Values are loaded for this project, task and task type, and feed the document, project
          // and role updates below.
          Vector<AttributeValueView> taskSpecViewList 
              = taskSpecMgrDB.loadAttributesViewByTask(ctx, project.getObjectID(),
                  task.getObjectID(), task.getTaskTypeID(), null);
          
          if (taskType.isAutoUpdateDocAttrs())
          {
            // get the list of the linked documents of this task
            Vector<ProjectWcTaskDocVersionView> taskDocVerViewList
                = new Vector<ProjectWcTaskDocVersionView>();
            
            taskMgrDB.loadTaskDocuments(ctx, project.getObjectID(), task.getObjectID(),
                taskDocVerViewList, null);
            
            // the administrator can enable the flag to forbid updating
            // document attributes on approved document version
            ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
            // The profile value is passed unchanged to DocVerAttrMgrDB, which decides what it
            // allows.
            String flagStringValue = profileDefDB.loadKey(ctx,
                "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
            if (taskDocVerViewList != null)
            {
              DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
              for (ProjectWcTaskDocVersionView taskDocVerView : taskDocVerViewList)
              {
                try
                {
                  // A document version whose attributes changed is saved by a system operator and
                  // queued for reindexing. An approved version that may not be changed adds a
                  // notification tag, and the loop goes on with the next version.
                  if (docVerAttrMgrDB.updateDocAttrsByTaskSpecifications(ctx, taskDocVerView,
                          taskSpecViewList, flagStringValue))
                  {
                      documentMgrTM.saveLocal(ctx, taskDocVerView.getDocVersion(), false,
                              new Operator("SYSTEM_000000001"));
                      // reindexed after the commit
                      changedDocVersions.add(taskDocVerView);
                  } 
                }
                catch (NoUpdateDocAttrOnApprovedDocException ex)
                {
                  log.logp(Level.FINE, "DocVerAttrMgrDB", "updateDocAttrsByTaskSpecifications",
                      ex.getMessage());
                  // a non fatal error message is added to wc task.
                  task.addNotificationTag("WCTASK_CANNOT_UPDATE_DOC_ATTRS_ON_APPROVED_DOC_TAG");
                }
              }
            }
          }
          if (taskType.isAutoUpdateProjectAttrs())
          {
            // the administrator can enable the flag
            // to disable updating project attributes in an inactive project.
            ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
            String flagStringValue = profileDefDB.loadKey(ctx,
                "WC_PHARMA_NOCHANGEINACTIVEPROJATTRIBUTES");
            // An inactive project that may not be changed adds a notification tag instead of
            // failing the completion.
            try
            {
              ProjectAttributeMgrDB projAttrMgrDB = new ProjectAttributeMgrDB();
              // When the project attributes changed, the project is saved and its ID kept for
              // reindexing. The last argument tells the update to clear project attributes whose
              // task specification is empty when the type asks for it.
              if (projAttrMgrDB.updateProjAttrsByTaskSpecifications(ctx, project, taskSpecViewList,
                      flagStringValue, taskType.doCleanProjAttrsByEmptySpecs()))
              {
                projectTM.save(project, true); 
                changedProjectID = project.getObjectID();
              } 
            }
            catch (NoUpdateInactiveProjAttrsException ex)
            {
              log.logp(Level.FINE, "ProjectAttributeMgrDB",
                  "updateProjAttrsByTaskSpecifications", ex.getMessage());
              // a non fatal error message is added to wc task.
              task.addNotificationTag("WCTASK_CANNOT_UPDATE_INACTIVE_PROJECT_ATTRS_TAG");
            }
          }
          // Roles are assigned only when the type asks for it and at least one specification value
          // exists. A null result means no assignment data, and no role notices follow.
          if (taskType.isAssignRolesByTaskSpecs() && !VectorUtils.isEmptyOrNull(taskSpecViewList))
          {
            roleAssignmentData = assignRolesByTaskSpecs(ctx, task,project.getObjectID(),taskSpecViewList);                   
          }
        }
        eventBus.submitEvent(
                new TaskAssignmentChangedEvent(ctx,operator,
                              project.getObjectID(),
                              origTask,
                              task));
        eventBus.submitEvent(
                new TaskCompletedEvent(ctx,operator,
                              project.getObjectID(),
                              origTask,
                              task));
        
        transaction.commit();
        task.successfulUpdate();
        //APPROVAL NOTIFICATION: original and updated task versions
         try {
             wfBean.updateSubTaskOwnerChange(origTask, task);
         }
         catch (Exception e) {
             log.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
         }
        if (eventHandler != null)
        {
          eventHandler.NotifyOnAssigningTask(ctx, operator, origTask, task);
          eventHandler.NotifyOnTaskCompleted(ctx, operator, origTask, task);
          
          // Role assignment results are processed only when there is an event handler. The project
          // is then always marked for reindexing, even when no invitation or role notice is sent.
          if (roleAssignmentData != null)
          {
            changedProjectID = project.getObjectID();
            
              // send the notifications
              Vector<String> invitedUserIDs = roleAssignmentData.getInvitedUsersList();
              Vector<String> invitedGroupExtIDs = roleAssignmentData.getInvitedGroupsExtList();
              // Invited users or groups get a notice from a system operator, and the task is
              // flagged so that the project indexes are regenerated.
              if (!VectorUtils.isEmptyOrNull(invitedUserIDs) 
                  || !VectorUtils.isEmptyOrNull(invitedGroupExtIDs))
              {
                eventHandler.NotifyOnProjectMembersInvited(ctx, new Operator("SYSTEM_000000001"),
                                                           changedProjectID, invitedUserIDs, invitedGroupExtIDs);
                //the project indexes have to be regenerated for the invited members
                task.setDoRegenerateProjectIndeces(true);
              }

              // assemble a list of modified roles to work with
              Set<String> modifiedRoleIDs = roleAssignmentData.getModifiedRolesSet();
              // For each modified role with at least one new user or group, the new assignees are
              // told that approval started for that role. The host URL is looked up for the
              // completing operator.
              if (!modifiedRoleIDs.isEmpty())
              {
                HashMap<String,Vector<String>> newRoleAssigneeUserIDsMap
                    = roleAssignmentData.getRoleAssigmentNewUserIDsMap();
                HashMap<String,Vector<String>> newRoleAssigneeGroupExtIDsMap
                    = roleAssignmentData.getRoleAssigmentNewGroupExtIDsMap();
                for (String curRoleGroupID : modifiedRoleIDs)
                {
                  Vector<String> newUserIDs = newRoleAssigneeUserIDsMap.get(curRoleGroupID);
                  Vector<String> newGroupExtIDs = newRoleAssigneeGroupExtIDsMap.get(curRoleGroupID);

                  if (VectorUtils.isEmptyOrNull(newUserIDs) && VectorUtils.isEmptyOrNull(newGroupExtIDs))
                  {
                    continue;
                  }
                  eventHandler.explicitNotifyNewRoleAssigneesOnApprovalStartedForRole(ctx,
                      new Operator("SYSTEM_000000001"), 
                      AccessControlMgr.getInstance().getUserHostURL(userID),
                      project, curRoleGroupID, newUserIDs, newGroupExtIDs);
                }
              }

              // Other tasks whose assignment changed through the role update get their own
              // assignment event, mail and workflow owner update, each with a system operator.
              Vector<String> reassignedTasks = roleAssignmentData.getReassignedTaskIDs();
              if (!VectorUtils.isEmptyOrNull(reassignedTasks))
              {
                // The completed task is dropped from the list because its own assignment change
                // was already reported above.
                reassignedTasks.remove(task.getObjectID());
                for (String curTaskID : reassignedTasks)
                {               
                  ProjectWcTask curOrigTask = roleAssignmentData.getOriginalReassignedTask(curTaskID);
                  ProjectWcTask curUpdatedTask = roleAssignmentData.getUpdatedReassignedTask(curTaskID);
                  if (curOrigTask != null && curUpdatedTask != null)
                  {
                    eventBus.submitEvent(new TaskAssignmentChangedEvent(ctx,new Operator("SYSTEM_000000001"),
                                              project.getObjectID(),
                                              curOrigTask,
                                              curUpdatedTask));
                    eventHandler.NotifyOnAssigningTask(ctx, new Operator("SYSTEM_000000001"), 
                                                curOrigTask, curUpdatedTask);
                    try {
                        //APPROVAL NOTIFICATION: update original task in case the approvals are in charge
                        wfBean.updateSubTaskOwnerChange(curOrigTask, curUpdatedTask);
                    } catch (WebCenterRemoteException e) {
                       log.log(Level.WARNING, "Workflow Engine update subtask owner change failed", e);
                    }
                    
                    task.setReassignedTaskIDs(reassignedTasks);
                  }
                }
              }
            }
 
        }
          // For projects that are not templates, a non-empty new project status that differs from
          // the current one, ignoring case, is saved and announced. Otherwise fullNotification
          // decides whether the modified date is updated. getNewProjectStatusID must not return
          // null here.
          if (!project.isTemplate())
          {
            String newProjStatusID = task.getNewProjectStatusID();
            if ((newProjStatusID.length() > 0) && (!newProjStatusID.equalsIgnoreCase(project.getStatusID())))
            {
              changeProjectStatusByWcTaskCompletion(project, newProjStatusID);
              eventHandler.NotifyOnProjectStatusChange(ctx, new Operator("SYSTEM_000000001"), project.getObjectID());
            }
            else if(fullNotification)
            {
              projDB.updateModifiedDate(ctx, task.getProjectID());
            }
          }

          // Copied into final locals for the anonymous listener below.
          final String changedProjectIDhelp = changedProjectID;
          final Vector<DocVersionView> changedDocVersionFinal = changedDocVersions;
          final String masterId = task.getMasterID();

          // after the commit: notify the scheduler, reindex and delete the task
          // automatically if its task type requires it
          transaction.addListener(new TransactionEventListener()
          {

        @Override
        public TransactionEventListener.Type[] interest()
        {
          return new Type[]{TransactionEventListener.Type.COMMIT};
        }

        @Override
        public void exception(CommitInfo info, Exception e)
        {
        }

        @Override
        public void commitEvent(CommitInfo info)
        {
          // Only real commits run these steps. Each step has its own try block, so a failed
          // reindex does not stop the automatic deletion.
          if (info.real())
          {
            if (!project.isTemplate() && fullNotification)
            {
              taskSched.taskChanged(task);
            }

            // the index
            if (IdGenerator.isIDFormat(changedProjectIDhelp))
            {
              // changedProjectIDhelp is set only by the project attribute update or the role
              // assignment. The isIDFormat test decides whether the project is reindexed.
              try
              {
                indexModifier.updateProject(changedProjectIDhelp, false, false, true);
              }
              catch (Exception e)
              {
                log.log(Level.SEVERE, e.getMessage(), e);
              }
            }

            if (changedDocVersionFinal.size() > 0)
            {
              try
              {
           
                // All versions share one try block, so the first failing reindex stops the
                // versions after it.
                for (DocVersionView docVersionView : changedDocVersionFinal)
                {
                  indexModifier.addDocVersionByIDAndDocumentId(docVersionView.getDoc()
                        .getObjectID(), docVersionView.getDocVersion().getObjectID());
                }
              }
              catch (Exception e)
              {
                log.log(Level.SEVERE, e.getMessage(), e);
              }
            }

            try
            {
              // Only tasks without a master ID are checked for automatic deletion. The deletion
              // runs without telling the workflow engine about the subtask.
              if (!StringUtils.checkForValue(masterId))
              {
                automaticallyDeleteProjectWcTask(ctx,origTask.getObjectID(),origTask.getTaskTypeID());
              }
            }
            catch (Exception e)
            {
              log.log(Level.SEVERE, e.getMessage(), e);
            }
          }
        }
      });

      // This commit fires the listener above. Its work runs only for a real commit.
      transaction.commit();
      }
      else
      {
        // A false result from completeTask rolls back. No event or mail was sent on this path.
        transaction.rollback();
      }
    }finally{
      transaction.close();
    }
    return success;
  }
  
  /**
   * Task document linking.
   * @param ctx
   * @param operator
   * @param task
   * @param versionIDList the document version IDs to link
   * @return the set of document versions added to the task
   * @throws ProjectWcTaskException
   * @throws IllegalArgumentException
   * @throws SQLException
   * @throws Exception
   */
  @Override
  public Set<String> linkDocumentsToWcTask(AppContext ctx, Operator operator, ProjectWcTask task,
                                                Vector<String> versionIDList)
    throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception
  {
    // The versions are added and committed first, then processed in a separate sub-transaction and
    // committed again. The returned set comes from addDocumentsToTask; it is also the set that
    // startTaskOnDocuments sends in its document linked event.
    ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
    
    final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    try{
        Set<String> addedDocsToTask = taskMgrDB.addDocumentsToTask(ctx, task.getProjectID(), task.getObjectID(), versionIDList);
        transaction.commit();
        // process doc attributes and optionally start approval cycle
        processTaskDocsOnTaskStart(ctx, operator, task);
        transaction.commit();
        return addedDocsToTask;
    }finally{
      transaction.close();
    }
  }
  
  /**
   * Prepares a task's linked documents when the task type asks for it. Versions without an
   * attribute category get the type's default one. In projects that are not templates, approvals
   * are started on versions whose approval cycle state is -1 or 0. Changed versions are reindexed
   * after a real commit, and approval errors become notification tags on the task. The method
   * returns at once for the two fixed status IDs tested first.
   */
  private void processTaskDocsOnTaskStart(AppContext ctx, Operator approvalUser, ProjectWcTask task)
  throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception{
      String statusID = task.getStatusID();
      if ((statusID.equals("00001_0000000001")) ||
            (statusID.equals("00001_0000000003")))
      {
        // nothing to do for created or completed tasks
        return;
      }

      // All category changes and approval starts below use this one sub-transaction. Its commits
      // fire the reindex listener registered next.
      final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());

      // document versions collected here are reindexed once after the commit
      final List<Pair<String,String>> documentVersionsToReindex = new ArrayList();
      
      transaction.addListener(new TransactionEventListener()
      {

        @Override
        public TransactionEventListener.Type[] interest()
        {
          return new TransactionEventListener.Type[]
          {
            TransactionEventListener.Type.COMMIT
          };
        }

        @Override
        public void exception(final CommitInfo info, final Exception e)
        {
        }

        @Override
        public void commitEvent(final CommitInfo info)
        {
          if (info.real())
          {
            // The list is read on every real commit, so entries added before an earlier commit are
            // reindexed again by a later one. A failure here has no catch and leaves the listener.
            for (final Pair<String,String> docverToReIndex : documentVersionsToReindex) {
              indexModifier.updateDocVersionByIDAndDocumentType(ctx,
                      docverToReIndex.getLeft(), 
                      docverToReIndex.getRight(), 
                      2);
            }
          }
        }
      });

      try
      {
          ProjectWcTaskDB wcTaskDB = new ProjectWcTaskDB();
          ProjectWcTaskView wcTaskView = new ProjectWcTaskView();
          wcTaskDB.loadView(ctx, task.getObjectID(), false, wcTaskView);
          // The task view supplies the task type and project ID. A view that does not load aborts
          // with a plain Exception.
          if ((wcTaskView == null) || (!wcTaskView.isLoaded()))
          {
            String errorMsg = "Cannot load ProjectWcTaskView of wctask with ID: "
                + task.getObjectID();
            log.log(Level.SEVERE, "ProjectWcTaskMgrDB:addDocumentsToTask", errorMsg);
            throw new Exception("ProjectWcTaskMgrDB:addDocumentsToTask() " + errorMsg);
          }

          WcTaskType taskType = wcTaskView.getTaskType();
          String projectID = wcTaskView.getProjectID();

          // if the task type defines an attribute category for the linked
          // document or start approval option is enabled, then process the documents
          if ((taskType.getDefDocAttrCatID().length() > 0) || taskType.isStartApprovalOnAttachedDoc())
          {
            ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
            DocVersionMgrDB docVerMgrDB = new DocVersionMgrDB();
            Vector<ProjectWcTaskDocVersionView> docVerViewList 
                = new Vector<ProjectWcTaskDocVersionView>();

            taskMgrDB.loadTaskDocuments(ctx, projectID, task.getObjectID(), docVerViewList, null);

            // initialize attribute category to the version if it has no category
            if (taskType.getDefDocAttrCatID().length() > 0)
            {
              String defDocAttrCatID = taskType.getDefDocAttrCatID();
              for (DocVersionView docVerView : docVerViewList)
              {
                DocVersion docVer = docVerView.getDocVersion();
                String docVerID = docVer.getObjectID();
                String attrCatID = docVer.getAttributeCategoryID();

                // Only versions with a null or empty category get the default. The database and
                // the in-memory version are both updated, so the approval loop below sees the new
                // category.
                if ((attrCatID == null) || (attrCatID.length() == 0))
                {
                  docVerMgrDB.changeDocVersionCategory(ctx, docVerID, defDocAttrCatID);
                  docVer.setAttributeCategoryID(defDocAttrCatID);
                  // add to reindex list.
                  documentVersionsToReindex.add(new Pair(docVer.getDocTypeID(), docVerID));
                }
              }
              // The category changes are committed before any approval starts, so a failing
              // approval cannot undo them.
              transaction.commit(); 
            }
            // start approvals on the documents
            if (taskType.isStartApprovalOnAttachedDoc())
            {
              ApprovalEventProperties approvalNotifs = new ApprovalEventProperties();
              String approvalErrorTag = null;
              // is the parent project a template ?
              boolean parentProjIsTemplate = false;
              ProjectDB projDB = new ProjectDB();
              Project parentProj = new Project();
              // A project that fails to load counts as not a template, so approvals are still
              // started.
              if (projDB.load(ctx, projectID, parentProj))
              {
                if (parentProj.isTemplate())
                {
                  parentProjIsTemplate = true;
                }
              }

              // do not start the approvals for doc in templates
              if (!parentProjIsTemplate)
              {
                for (DocVersionView docVerView : docVerViewList)
                {
                  try
                  {
                    // State -1 first inherits an approval setup and then starts the next stage,
                    // the same as state 0. Versions in any other state are skipped. Started
                    // versions are queued for reindexing and the workflow engine is told.
                    short docApprCycleState = docVerView.getDocVersion().getApprovalCycle();
                    //approval is started only for document versions
                    //with approval cycle state -1 or 0
                    if ((docApprCycleState == -1)||(docApprCycleState == 0))
                    {
                        //get template if needed       
                        if(docApprCycleState == -1)
                        approvalCycleUtils.inheritApprovalSetup(approvalUser,ctx, docVerView.getDocVersion().getObjectID(), true);  
                        // now start approval on the document                       
                        DocVersionApprovalInfoMgr.startNextStage(
                                                ctx, 
                                                approvalUser, 
                                                docVerView.getDocVersion(),
                                                null, 
                                                null, 
                                                approvalNotifs,
                                                null);
                        // inform WF Engine   
                        approvalCycleUtils.notifyWFEngineOnChangedApproval(ctx,docVerView.getDocVersion());
                        
                        // schedule the document version for reindexing after the commit
                        final Pair<String,String> reindex = new Pair<String,String>(docVerView.getDocVersion().getDocTypeID(),
                                docVerView.getDocVersion().getObjectID());
                        documentVersionsToReindex.add(reindex);        
                    }
                  }
                  catch (NoApprovalRuleException noApprovalEx)
                  {
                    // A missing or invalid approval rule is logged at info level and reported
                    // through the same notification tag.
                    String errorMsg = "NoApprovalRuleException raised when "
                        + "linking new documents to task.";
                    log.logp(Level.INFO, "ProjectWcTaskMgrDB", "linkDocumentsToWcTask", errorMsg);
                    approvalErrorTag = "WCTASK_INVALID_APPROVAL_RULE_TAG";
                  }
                  catch (InvalidApprovalRuleException invalidApprovalEx)
                  {
                    String errorMsg = "InvalidApprovalRuleException raised when "
                        + "linking new documents to task.";
                    log.logp(Level.INFO, "ProjectWcTaskMgrDB", "linkDocumentsToWcTask", errorMsg);
                    approvalErrorTag = "WCTASK_INVALID_APPROVAL_RULE_TAG";
                  }
                  catch (Exception ex)
                  {
                    // Any other failure is logged as a warning and reported with its own tag. The
                    // loop goes on with the next document.
                    String errorMsg = "An unknown exception raised when starting "
                        + "approval on document(s) just linked to task.";
                    log.logp(Level.WARNING, "ProjectWcTaskMgrDB", "linkDocumentsToWcTask", errorMsg);
                    approvalErrorTag = "WCTASK_CANNOT_START_APPROVAL_TAG";
                  }
                  finally
                  {
                    // failures are reported on the task instead of being thrown
                    if (approvalErrorTag != null)
                    {
                      // The tag is added in the finally block, so it is also added for documents
                      // after the first failure while approvalErrorTag keeps its value.
                      task.addNotificationTag(approvalErrorTag);
                    }
                  }
                }
                // The approval starts are committed only for projects that are not templates. The
                // approval events are sent in both cases, with whatever the loop collected.
                transaction.commit();
              }
              // The host URL comes from the profile defaults and is passed to the approval event
              // handling.
              ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
              String hostURL = profileDefaultDB.loadKey(ctx, "WC_HOST_URL");
              //approval notifications are sent
              approvalCycleUtils.handleApprovalEvents(ctx, approvalUser, approvalNotifs, 
                                                         null, hostURL);
            }
          }
      }
      finally
      {
        transaction.close();
      }
  }
  
  /**
   * Called when an approval finished on one of a task's documents. If the task type completes a
   * task when all its documents are approved and every linked document is approved, the task is
   * advanced to the type's completed status by a system operator.
   */
  @Override
  public void docApprovalFinishedOnTaskDoc(AppContext ctx, ProjectWcTaskDocVersionView taskDocView)
    throws ProjectWcTaskException, SQLException, Exception
  {
    // get the full details of this task, belonging to a task doc
    ProjectWcTaskDB wcTaskDB = new ProjectWcTaskDB();
    ProjectWcTaskView wcTaskView = new ProjectWcTaskView();
    String wcTaskID = taskDocView.getTaskDocVersion().getTaskID();
    wcTaskDB.loadView(ctx, wcTaskID, false, wcTaskView);
    if ((wcTaskView == null) || (!wcTaskView.isLoaded()))
    {
      String errorMsg = "Cannot load ProjectWcTaskView of wctask with ID: " 
          + wcTaskID;
      log.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "docApprovalFinishedOnTaskDoc",
          errorMsg);
      throw new Exception("ProjectWcTaskMgrDB:docApprovalFinishedOnTaskDoc() "
          + errorMsg);
    }
    WcTaskType taskType = wcTaskView.getTaskType();
    // The loaded view is itself used as the task, so the status advance works on the view object.
    ProjectWcTask task = wcTaskView;
    try
    {
      if (taskType.isCompleteWhenAllApproved())
      {
        ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
        // check if all task documents have status approved
        if (taskMgrDB.isAllLinkedDocumentsApproved(ctx, task, taskType, null))
        {
          String completedID = ProjectWcTaskMgrDB.getCompletedStatusID(ctx, task.getTaskTypeID());
          advanceWcTaskToNewStatus(ctx, new Operator("SYSTEM_000000001"), task, completedID);
        }
      }// if is complete when all approved
    }
    catch (IllegalArgumentException ex)
    {
      log.logp(Level.SEVERE, "ProjectWcTaskMgrDB", "docApprovalFinishedOnTaskDoc", ex.getMessage());
      throw new Exception("ProjectWcTaskMgrDB:docApprovalFinishedOnTaskDoc() " + ex.getMessage());
    }
  }

  /**
   * The new status is saved through the project bean with a system operator, with the same second
   * argument as the save after a project attribute update.
   */
  private void changeProjectStatusByWcTaskCompletion(
      Project project, String newProjStatusID)
    throws SQLException, Exception
  {
    try
    {
      project.setStatusID(newProjStatusID);
      projectTM.save(project, true, new Operator("SYSTEM_000000001"));
    }
    catch (EJBException ejbEx)
    {
      // An EJBException from the save is unwrapped, so callers get the exception that caused it.
      throw ejbEx.getCausedByException();
    }
  }
  
  /**
   * Deletes every task of the project through doFinalDeleteProjectWcTask. No delete event, mail or
   * subtask update is sent, but each task's commit listener still cancels its workflow, removes it
   * from the index and tells the scheduler.
   */
  @Override
  public void doDeleteProjectWcTasks(AppContext ctx, String projId ) throws IllegalArgumentException,
     SQLException,Exception{
    
    ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
    Vector<ProjectWcTaskView> ltList = new Vector<ProjectWcTaskView>();

    taskMgrDB.loadProjectWcTasks(ctx, projId, ltList, null);
    for (ProjectWcTaskView projectWcTaskView : ltList)
    {
      doFinalDeleteProjectWcTask(ctx, projectWcTaskView.getObjectID());
    }
  }
  
  @Override
  public void doDeleteProjectWcTask(AppContext ctx, Operator operator, String taskID) 
    throws IllegalArgumentException, SQLException, Exception
  {
    // Deletes with the subtask update sent to the workflow engine.
    doDeleteProjectWcTask(ctx, operator, taskID, true);
  }
  
  /*
   * Called after the task completion; deletes the task if its task type
   * is configured to be deleted automatically.
   */
  
  public void automaticallyDeleteProjectWcTask(AppContext ctx, String taskId, String taskTypeId) throws IllegalArgumentException, Exception
  {
      // The type is loaded by the given ID. Its automatic deletion flag decides whether the task
      // is deleted by a system operator without telling the workflow engine.
      WcTaskType taskType = new WcTaskType();
      WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
      taskTypeDB.load(ctx, taskTypeId, taskType);
      
      // If automatically delete is activated, then do the deletion, if not, do nothing
      if(taskType.isAutomaticallyDeleted())
      {
          doDeleteProjectWcTask(ctx, new Operator("SYSTEM_000000001"), taskId, false);
      }
  }
  
  /**
   * doDeleteProjectWcTask method
   * Main method to call for task deletion, taking into account also the Workflow mechanism.
   * The deletion is done in the following order:
   *  1. The real wctask object is deleted in a transaction context.
   *  2. The workflow is cancelled only after the transaction has been made permanent. 
   * @param ctx
   * @param operator
   * @param taskID
   * @param fireToWFEngine - true if the sub task update should be sent to wfEngine
   * @throws IllegalArgumentException
   * @throws SQLException
   * @throws Exception 
   */
  public void doDeleteProjectWcTask(final AppContext ctx, Operator operator, 
          final String taskID,
          final boolean fireToWFEngine) 
    throws IllegalArgumentException, SQLException, Exception
  { 
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    ProjectWcTask task = new ProjectWcTask();
    
    // A task that does not load causes nothing to happen and is not logged. A loaded task flagged
    // deleted is logged as a warning and skipped.
    if(taskDB.load(ctx, taskID, task))
    {
        if (task == null || task.isDeleted())
        {
          // if the task was already deleted, then do nothing
          log.log(Level.WARNING, "Task not found in the database or already deleted: " + taskID);
          return;
        }
        
        // Load the project of the task to know if it is a template or not
        ProjectDB projectDB = new ProjectDB();
        // The project is loaded only to know whether it is a template, which decides about the
        // mail at the end.
        Project project = new Project();
        projectDB.load(ctx, task.getProjectID(), project);     

        final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
        try
        {
          // get discussion thread IDs and remember them in the delete task event
          // subscribers must get the discussion threads by the event
          TaskDeletedEvent event=new TaskDeletedEvent(ctx,operator,project.getObjectID(),task);
          List<com.dorviza.webcenter.discussions.DiscussionThread> taskThreads
              = new DiscussionThreadMgrDB().loadDiscussionThreadsForContext(
              ctx, taskID, com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.TASK);

          event.setThreadIDs(DiscussionUtils.getThreadIDsFromThreadList(taskThreads));

          // The final delete opens its own sub-transaction. The event is submitted only after that
          // call returns without an exception.
          doFinalDeleteProjectWcTask(ctx, taskID);
          eventBus.submitEvent(event);
        }
        finally
        {
          transaction.close();
        }
       

        // The in-memory task is flagged deleted, so the subtask update tells the engine about a
        // deleted task. The mail then receives the same object.
        task.setDeleted(true);
        
        try{
          // Only with fireToWFEngine set. Failures are logged and do not stop the mail.
          if(fireToWFEngine)
            wfBean.updateSubTask(task);
        }catch(Exception e){
          log.log(Level.WARNING, "Workflow Engine update sub task failed", e);
        }
        // Send the notifications after the task is also deleted from DB
        if (!project.isTemplate() && eventHandler!=null)
        {
          // The deletion mail is sent only for projects that are not templates.
          eventHandler.NotifyOnTaskDeleted(ctx,operator, task);
        }
    }
  }
  
  
  //this method should be unaware about notifications, etc. 
   private void doFinalDeleteProjectWcTask(AppContext ctx, final String taskID)
  throws IllegalArgumentException, SQLException, Exception
  {
    // Marks the task deleted and registers a listener that, on a real commit of this connection's
    // sub-transaction, cancels the workflow, removes the task and its sub tasks from the index and
    // tells the scheduler. Notifications and events are left to the callers.
    final SubTransaction transaction = SubTransaction.getSubTransaction(ctx.getConnection());
    
    try{
        ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
        // before deleting the task its successors are loaded 
        // in order to inform the task scheduler about the change.
        final Vector<ProjectWcTask> successorList = new Vector<ProjectWcTask>();
        // Successors are loaded before the task is marked deleted, and the listener passes them to
        // the scheduler.
        taskMgrDB.loadTaskSuccessors(ctx, taskID, successorList);

        final ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
        final List<String> subTaskList = new ArrayList<String>();
        // markAsDeleted fills subTaskList, which the listener then removes from the index one by
        // one.
        taskDB.markAsDeleted(ctx, taskID, subTaskList);     
        
        transaction.addListener(new TransactionEventListener()
        {

          @Override
          public Type[] interest()
          {
            return new Type[]{TransactionEventListener.Type.COMMIT};
          }

          @Override
          public void exception(CommitInfo info, Exception e)
          {
          }

          @Override
          public void commitEvent(CommitInfo info)
          {
            // Each of the three steps has its own catch, so a failed workflow cancel does not
            // prevent the index and scheduler updates.
            if(info.real()) {
              try{
                 wfBean.cancelWorkflow(taskID);
              }
              catch(WebCenterRemoteException e){
                log.log(Level.SEVERE,"Error in cancelling workflow "+taskID,e);
              }
              
              // delTaskID tracks the ID being removed, so the log names the task whose removal
              // failed. The first failure stops the remaining sub tasks.
              String delTaskID = taskID;
              try
              {                
                indexModifier.deleteTask(ctx, delTaskID);
                if (subTaskList != null)
                {
                  for (int i = 0; i < subTaskList.size(); i++)
                  {
                    delTaskID = subTaskList.get(i);
                    indexModifier.deleteTask(ctx, delTaskID);
                  }
                }
              }
              catch (Exception e)
              {
                log.log(Level.SEVERE,"Error in deleting task " + delTaskID + " from Task Search Index", e);
              }
              try{
                taskSched.taskDeletedByID(taskID,successorList);
              }catch(Exception e){
                log.log(Level.SEVERE,"Error in notifying task scheduler about the deletion of task " +taskID, e);
              }
            }
          }
        });
    }finally{
      transaction.close();
    }
  }
      
  @Override
  public ProjectWcTask copyTask(AppContext ctx, Operator operator, CopyTask copyDef)
    throws SQLException, Exception
  {
    // -32768, the smallest short value, tells the other overload to keep the source task's start
    // option.
    return copyTask(ctx,operator,copyDef,(short) -32768);
  }
  
  /**
   * Creates a copy of the task named in copyDef. Name, description, owner, due date and due date
   * link come from copyDef. Start settings, new project status, lead time, workflow and main
   * assignee come from the source task when it loads. Predecessor relations, specification values
   * and documents are copied when requested. The new task is created through createTaskOfType, the
   * pending work is committed, and the task is reloaded before it is returned.
   */
  @Override
  public ProjectWcTask copyTask(AppContext ctx, Operator operator, CopyTask copyDef,short overwriteStartTaskOption)
    throws SQLException,  Exception
  {
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    String projectID = copyDef.getFromProjectID();
    String taskTypeID = copyDef.getFromTaskTypeID();
    String fromTaskID = copyDef.getFromTaskID();

    ProjectWcTask task = new ProjectWcTask();
    task.setProjectID(projectID);
    task.setTaskTypeID(taskTypeID);
    task.setDescription(copyDef.getNewTaskDesc());
    task.setName(copyDef.getNewTaskName());
    task.setOwner(copyDef.getNewOwnerId(), copyDef.isNewOwnerGroup());

    // A null due date in copyDef leaves the new task's default due date in place.
    if(copyDef.getDueDate() != null)
    {
      task.setDueDate(copyDef.getDueDate());
    }
    
    task.setDueDateAttributeID(copyDef.getDueDateAttributeId());
    task.setDueDateOffset(copyDef.getDueDateOffset());
    
    ProjectWcTask origTask = new ProjectWcTask();
    // When the source task does not load, none of its settings are copied. The new task still gets
    // created.
    if (taskDB.load(ctx, fromTaskID, origTask))
    {
      // -32768 means: keep the start option of the original task
      if(overwriteStartTaskOption == -32768){
        task.setStartTaskOption(origTask.getStartTaskOption());  
      }else{
        task.setStartTaskOption(overwriteStartTaskOption);   
      }
      task.setAllowManualStart(origTask.getAllowManualStart());
      task.setNewProjectStatus(origTask.getNewProjectStatusID());
      task.setLeadTime(origTask.getLeadTime());
      task.setWorkflowXML(taskDB.loadWorkflowXML(ctx, origTask));
      task.setWorkflowSignature(origTask.getWorkflowSignature());
      task.setMainAssigneeID(origTask.getMainAssigneeID());
    }
    // The source task's predecessor relations, found by using it as successor, become the new
    // task's predecessors; createTaskOfType copies them.
    if (copyDef.isCopyRelations())
    {
      WcTasksRelationsDB relDB=new WcTasksRelationsDB();
      Vector<WcTaskRelation> origRels = relDB.findTaskRelationsBySuccessorID(ctx, fromTaskID);
      task.setPredecessors(origRels);
    }

    task = createTaskOfType(ctx, task, taskTypeID, projectID, operator);
    String newTaskID = task.getObjectID();
    // The specification values are copied after creation because they need the new task ID and the
    // specifications that createTaskOfType built from the type.
    if (copyDef.isCopyAttributes())
    {
      copyTaskSpecificationValues(ctx, copyDef, newTaskID);
    }
    if (copyDef.isCopyDocs())
    {
      copyTaskDocuments(ctx, copyDef, task);
    }
    // make sure that the copied specifications and documents are committed
    if (!ctx.getConnection().getAutoCommit())
    {
      // With auto-commit off, the specification and document writes are committed directly on the
      // connection.
      ctx.getConnection().commit();
    }
    // Reloading returns the stored state of the new task, including the copied specifications.
    taskDB.load(ctx, newTaskID, task);
    return task;
  }
  
  /**
   * Copies the source task's non-empty specification values onto matching specifications of the
   * new task. Example: the source has A=5 and an empty B, and the new task has A, B and C, so only
   * A is updated with 5.
   */
  private void copyTaskSpecificationValues(AppContext ctx, CopyTask copyDef,
                                           String newTaskID)
    throws SQLException, Exception
  {
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    String projectID = copyDef.getFromProjectID();
    String fromTaskID = copyDef.getFromTaskID();

    Vector<ProjectWcTaskSpecification> attributeList = new Vector();

    ProjectWcTaskSpecificationMgrDB attrMgrDB = new ProjectWcTaskSpecificationMgrDB();
    attrMgrDB.loadTaskSpecifications(ctx, projectID, fromTaskID, attributeList, null, true);
    // A source without specifications leaves the new task untouched.
    if ((attributeList == null) || (attributeList.size() == 0))
    {
      return;
    }
    //map the original specifications by attribute ID
    java.util.Hashtable<String, ProjectWcTaskSpecification> attrTable 
        = new java.util.Hashtable<String, ProjectWcTaskSpecification>();
    // Source specifications are keyed by attribute ID. If two share an attribute ID, the later one
    // replaces the earlier.
    for (int i = 0; i < attributeList.size(); i++)
    {
      ProjectWcTaskSpecification spec = attributeList.get(i);
      attrTable.put(spec.getAttributeID(), spec);
    }
    //load the new task
    ProjectWcTask task = new ProjectWcTask();
    taskDB.load(ctx, newTaskID, task);
    //load list of the new task specs
    Vector<ProjectWcTaskSpecification> curAttributeList 
        = new Vector<ProjectWcTaskSpecification>();
    
    attrMgrDB.loadTaskSpecifications(ctx, projectID, newTaskID, curAttributeList, null,true);
    Vector<ProjectWcTaskSpecification> updatedAttrList 
        = new Vector<ProjectWcTaskSpecification>();
    
    for (int i = 0; i < curAttributeList.size(); i++)
    {
      ProjectWcTaskSpecification spec 
          = curAttributeList.get(i);
      
      String attrID = spec.getAttributeID();
      ProjectWcTaskSpecification specFromExistingObject 
          = attrTable.get(attrID);
      if (specFromExistingObject != null && !specFromExistingObject.isEmptyValue(true))
      {
        // The source specification object is reused for the new task. Its object ID is cleared and
        // its task and project IDs are set to the new task's.
        specFromExistingObject.setObjectID("");
        specFromExistingObject.setTaskID(newTaskID);
        specFromExistingObject.setProjectID(task.getProjectID());
        updatedAttrList.addElement(specFromExistingObject);
      }
    }
    // The update runs only when at least one value was copied.
    if ((updatedAttrList != null) && (updatedAttrList.size() > 0))
    {
      task.setSpecifications(updatedAttrList);
      taskDB.update(ctx, task);
    }
  }
  
  /**
   * Links every document version of the source task to the new task. The version IDs are the keys
   * of the loaded table, so the order follows the table and not any stored order.
   */
  private void copyTaskDocuments(AppContext ctx, CopyTask copyDef, ProjectWcTask task)
    throws SQLException, Exception
  {
    String projectID = copyDef.getFromProjectID();
    String fromTaskID = copyDef.getFromTaskID();

    ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
    Hashtable<String, ProjectWcTaskDoc> versionIDTable = 
            taskMgrDB.loadTaskDocVersionList(ctx, projectID, fromTaskID, true);
    
    Vector<String> versionIDList = new Vector<String>();
    if (!versionIDTable.isEmpty())
    {
      for (String versionID : versionIDTable.keySet())
      {
        versionIDList.addElement(versionID);
      }
    }
    // An empty list is passed on when the source task has no documents.
    taskMgrDB.addDocumentsToTask(ctx, projectID, task.getObjectID(), versionIDList);
  }
  
  private InitialContext getContext() throws NamingException
  {
    // Builds a JNDI InitialContext whose initial factory is set to the fixed class name below.
    java.util.Properties p = new java.util.Properties();

    p.put("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");

    return new InitialContext(p);

  }

/**
 * Assign the roles by task specifications
 * 
 * @param ctx
 * @param task - receives a notification tag if the roles could not be assigned
 * @param projectID
 * @param taskSpecs - the specification values used to assign the roles
 * @return the role assignment data, or null if the roles could not be assigned
 * @throws SQLException
 * @throws Exception 
 */

  public RoleAssignmentData assignRolesByTaskSpecs(AppContext ctx, ProjectWcTask task,String projectID, Vector<AttributeValueView> taskSpecs) throws SQLException, Exception {     

      // Each specification value is rendered with " | " between multiple values and split again on
      // a whitespace, pipe, whitespace pattern. Each part is paired with the attribute's name.
      // Example: attribute R holding values x and y renders "x | y" and gives the pairs [R, x] and
      // [R, y]. A value with no separator gives one pair.
      Vector<String[]> values = new Vector<String[]>();
        for (AttributeValueView attribute : taskSpecs) {
          String[] multivalues= attribute.getValue().getValueAsString(true," | ").split("\\s\\|\\s");
            for(int i=0;i<multivalues.length;i++)
                values.add(new String[]{attribute.getAttribute().getName(),multivalues[i]});
        }
      RoleAssignmentData data=projectMgrTMBean.assignRolesByValues(ctx,projectID, values);
      // A null result adds a notification tag to the task. The null is returned, and the
      // completion then skips the role notices.
      if (data==null)
      	task.addNotificationTag("WCTASK_CANNOT_UPDATE_INACTIVE_PROJECT_MEMBERS_TAG");
      return data;
  }
  
  /**
   * Starts only the created tasks whose start option is 4.
   * @param ctx
   * @param taskViewList
   * @param fullNotification
   * @return
   * @throws SQLException
   * @throws Exception 
   */
    public boolean startListOfTasksAfterProjectCreation(AppContext ctx, Vector<ProjectWcTaskView> taskViewList,
            boolean fullNotification) throws SQLException, Exception {
        // 4 is passed as the start option filter, so only created tasks with that start option are
        // started.
        short startAfterProjectCreation = 4;
        return startListOfTasks(ctx, taskViewList, fullNotification, startAfterProjectCreation);
    }
  /**
   * if onlyWithstartTaskOption=-1 then all tasks are started
   */
  public boolean startListOfTasks(AppContext ctx, Vector<ProjectWcTaskView> taskViewList,
      boolean fullNotification,short onlyWithstartTaskOption) throws SQLException, Exception
  {
    // Each task in the list whose status equals the fixed status ID and whose start option matches
    // the filter is advanced to its type's first in-progress status by a fixed operator. The
    // method returns true if any advance returned true. Example: advances returning false, true,
    // false give true. An empty or null list returns false.
    boolean taskStarted = false;
    if (VectorUtils.isEmptyOrNull(taskViewList))
    {
      return taskStarted;
    }
    for (ProjectWcTaskView curTaskView : taskViewList)
    {
      // only for tasks with created status
      if (curTaskView.getStatusID().equalsIgnoreCase("00001_0000000001")
              && 
          (onlyWithstartTaskOption==-1||(curTaskView.getStartTaskOption() == onlyWithstartTaskOption)))
      {
        String startStatusID = ProjectWcTaskMgrDB.getFirstInProgressStatusID(ctx, curTaskView.getTaskTypeID());
        boolean res = advanceWcTaskToNewStatus(ctx, new Operator("00001_0000000001"), curTaskView,
            startStatusID, fullNotification);
        // Once true, the result stays true. The remaining tasks are still advanced.
        if ( ! taskStarted)
        {
          taskStarted = res;
        }
      }
    }
    return taskStarted;
  }
  

  /**
   * Looks up the bean instance.
   * @return 
   */
  @Deprecated()
  public static ProjectWcTaskMgr doNotUseThisMethod()
  {
    // Each call logs a warning and looks the bean up through LocalBeanFinder.
    log.warning("making use of deprecated class");
    return LocalBeanFinder.find(ProjectWcTaskMgr.class, 10, 10000L, false);
  }

  @Override
  public void startTaskOnDocumentUpload(AppContext ctx, String docVersionID, 
          String docTypeID, String projectID, Operator operator, boolean newDocument) throws SQLException, Exception
  { 
    //this intentionally runs on the session connection.  
    DocumentDB docDB = new DocumentDB();
    
    String taskTypeID = null;
    if (newDocument) // new document uploaded
    {
      // A new document and a new version of an existing document use different lookups to find the
      // task type to start for the document type in the project.
      taskTypeID = docDB.resolveStartTaskTypeForNewDocument(ctx, projectID, docTypeID);
    } else // a new version of an existing document uploaded
    {
      taskTypeID = docDB.resolveStartTaskTypeForNewVersion(ctx, projectID, docTypeID);
    }
   
    // A task is started only when a task type ID was found and passes the ID format check.
    // Otherwise the upload causes no task.
    if (taskTypeID != null && IdGenerator.isIDFormat(taskTypeID))
    {
      startTaskOnDocument(ctx, docVersionID, projectID, taskTypeID, operator);
    }
  }
  
  /**
   * Creates a task of taskTypeID for the given document versions, links them and starts the task.
   * It returns the created task, or null when the task type does not load or is deleted. The
   * operator must not be null, because its user ID is read before anything else.
   */
  public ProjectWcTask startTaskOnDocuments(final AppContext ctx, Vector<String> docVersionIDs, String projectID, final String taskTypeID, final Operator operator) throws SQLException, Exception{
      String userID = operator.getUserID();
      final WcTaskTypeDB ttDB = new WcTaskTypeDB();
      final WcTaskType tt = new WcTaskType();
      if(!ttDB.load(ctx, taskTypeID, tt)||tt.isDeleted())
        return null;
      ProjectWcTask task = new ProjectWcTask();
      // The name is the type's name, or the type's name with a numeric suffix when a task of that
      // name already exists in the project.
      final String taskname = figureOutTaskName(ctx,projectID,tt.getTaskTypeName());
      final String taskdescription = tt.getDescription();
      task.setStartTaskOption((short) 0);
      
      // When the type restricts assignees and names a main assignee, that main assignee is set as
      // a group owner. Otherwise the operator's user owns the task.
      if (tt.isRestrictAssignees() && StringUtils.checkForValue(tt.getMainAssigneeID()))
      {   
         task.setOwner(tt.getMainAssigneeID(), true);  
      }
      else
      {
         task.setOwner(userID, false);
      }
      
      task.setName(taskname);
      task.setDescription(taskdescription);
      task.setProjectID(projectID);

      int leadDays = tt.getApproximateLengthOfTask();
      int leadTime = tt.getApproximateTime();
      // The due date is computed from today using the type's approximate length in days and its
      // approximate time.
      java.sql.Timestamp ts = TimestampUtility.calculateNewDueDate(TimestampUtility.getTodayTimestamp(),1, TimestampUtility.getTodayTimestamp(), leadDays,leadTime,0L,TimestampUtility.getTodayTimestamp(), 0);
      task.setDueDate(ts);

      // Lead time in milliseconds, computed in long. Example: 2 days and 5 hours give
      // (2*24+5)*3600*1000 = 190,800,000.
      task.setLeadTime((leadDays*24L+leadTime)*3600L*1000L);
      ProjectWcTask createdTask = this.createTaskOfType(ctx, task, taskTypeID, projectID, operator);

      // An event is sent only when at least one version was actually linked.
      Set<String> linkedDocuments = this.linkDocumentsToWcTask(ctx, operator, createdTask, docVersionIDs);
      if(CollectionUtils.checkForValue(linkedDocuments))
        eventBus.submitEvent(new TaskDocumentLinkedEvent(ctx,operator,projectID,createdTask,linkedDocuments));

      WcTaskTypeStatusMgrDB ttsDB = new WcTaskTypeStatusMgrDB();
      Vector<WcTaskTypeStatusView> statuses = new Vector<WcTaskTypeStatusView>();
      String statusToAdvanceTo = null;
              
      // advance to the first status that is neither created nor completed
      ttsDB.loadTaskTypeStatusViewList(ctx,taskTypeID,statuses,null);
      // The status list is walked in the order loaded, and the first status other than the two
      // fixed IDs is chosen.
      for (WcTaskTypeStatusView wcTaskTypeStatus : statuses)
      {
        if(!wcTaskTypeStatus.getStatus().getObjectID().equals("00001_0000000001") && 
           !wcTaskTypeStatus.getStatus().getObjectID().equals("00001_0000000003")){
                  statusToAdvanceTo = wcTaskTypeStatus.getStatus().getObjectID();
                  break;
        }
      }
      // Without such a status the task stays in the created status that createTaskOfType gave it.
      if (statusToAdvanceTo != null)
      advanceWcTaskToNewStatus(ctx, operator, createdTask, statusToAdvanceTo, true);
      
      return createdTask;
  }
  
    private void startTaskOnDocument(AppContext ctx, String docVersionID, 
            String projectID, String taskTypeID, Operator operator) throws SQLException, Exception
    {
        Vector<String> docVersionIDs = new Vector<String>();
        docVersionIDs.add(docVersionID);
        // The created task is not returned to the upload path.
        this.startTaskOnDocuments(ctx,docVersionIDs,projectID, taskTypeID,  operator);
    }
    
    /**
     * Returns taskName when no task of exactly that name exists in the project. Otherwise the
     * stored database function figureOutTaskName is called with the project and taskName plus "_",
     * and its number is appended. Example: "Review" exists and the function returns 3, giving
     * "Review_3"; a returned 0 gives "Review_1".
     */
    public static String figureOutTaskName(AppContext ctx, String projectID,String taskName) throws SQLException
    {
        //need to load the task with the same name and project.. If it is null return taskName ...
        ProjectWcTaskDB db = new ProjectWcTaskDB();
        ProjectWcTask taskWithoutNumber = db.findTaskByProjectAndName(ctx,projectID,taskName);
        
        if (taskWithoutNumber == null||!(taskWithoutNumber.isLoaded())){
          return taskName;
        }
       
        String statementString = "{? = call figureOutTaskName(?,?)}";
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        // try-with-resources closes the statement whether or not the call fails. An SQLException
        // is logged and rethrown.
        try(CallableStatement cs = ctx.getConnection().prepareCall(statementString); )
        {
            cs.registerOutParameter(1, java.sql.Types.BIGINT);
            cs.setString(2,projectID); 
            cs.setString(3,taskName+"_"); 
            
            cs.execute();
            long number = cs.getLong(1);
            if(number == 0)
              number = 1;
                
            return taskName+"_"+number;
        }catch(SQLException e)
        {
            log.log(Level.SEVERE,"ProjectWcTaskMgr:figureOutTaskName",e);
            throw e;
        }
   }
    
    
    /**
     * Splits the name on "_". A name without "_" gets "_1". Otherwise the last part is increased
     * by one if it parses as an int, or "_1" is appended if it does not. Examples: "Review"
     * becomes "Review_1", "Review_2" becomes "Review_3", "a_b" becomes "a_b_1". A trailing "_"
     * gives one part because split drops trailing empty strings, so "Review_" becomes "Review__1".
     * An int overflows: "x_2147483647" becomes "x_-2147483648".
     */
    public static String nextNumber(String name)
    {
        String []split = name.split("_");
        if(split.length == 1)
        {
            return name+"_1";
        }
        else
        {        
            StringBuffer firstpartofname = new StringBuffer();
            for(int i=0;i<split.length-1;i++)
            {
                   firstpartofname.append(split[i]);
                    firstpartofname.append("_");
            }
            String numberString = split[split.length-1];            
            try{
                int number = Integer.parseInt(numberString);    
                return firstpartofname.toString()+(number+1);
            }catch(NumberFormatException ex)
            {
                return name+"_1";
            }
        }
   }

  /**
   * With type "relaunch" the task is copied with attributes, documents and relations under a new
   * numbered name. The original's successor relations are moved to the copy, and the copy is
   * started with the stored workflow report and the token. The new task's ID is returned. Any
   * other type asks the engine to retry the workflow with the token and returns an empty string.
   * type must not be null.
   */
  @Override
  public String relaunchWorkflow(final AppContext ctx, Operator operator,final String taskID, final String token, String type) throws Exception
  {
    if(type.equals("relaunch")){
      ProjectWcTask origTask = getTaskByID(ctx, taskID);
      if (origTask == null)
      {
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                "Task could not be loaded for the given taskID "+taskID);
      }
      //get the report that has to be given back to the engine
      ProjectWcTaskDB db = new ProjectWcTaskDB();
      // The stored workflow report travels through the status advance to the commit listener,
      // which resubmits it when the token is not "init".
      byte[] report = db.loadWfReportXML(ctx, origTask.getObjectID());
      
      //copy the task 
      CopyTask copyTask=new CopyTask();
      copyTask.setCopyAttributes(true);
      copyTask.setCopyDocs(true);
      copyTask.setCopyRelations(true);
      copyTask.setFromTaskID(taskID);
      copyTask.setFromTaskTypeID(origTask.getTaskTypeID());
      copyTask.setFromProjectID(origTask.getProjectID());
      copyTask.setNewTaskName(figureOutTaskName(ctx,origTask.getProjectID(),origTask.getName()));
      copyTask.setNewTaskDesc(origTask.getDescription());
      copyTask.setNewOwnerId(origTask.getOwnerID());
      copyTask.setNewOwnerIsGroup(origTask.isOwnerGroup());
      // Start option 0 overrides the source task's start option for the copy.
      ProjectWcTask newTask = this.copyTask(ctx, operator, copyTask, (short) 0);
      
      //move all the successors to the new task
      WcTasksRelationsDB relDB=new WcTasksRelationsDB();
      Vector<WcTaskRelation> succRels=relDB.findTaskRelationsByPredecessorID(ctx, origTask.getObjectID());
      // Each successor relation gets the copy as predecessor. Its ID is read before the save and
      // that ID is marked deleted afterwards.
      for(WcTaskRelation rel : succRels)
      {
        rel.setPredecessorID(newTask.getObjectID());
        String relId = rel.getObjectID();
        relDB.save(ctx, rel);
        relDB.markAsDeleted(ctx, relId);
      }
      
      //now start the task
      String progressStatus = ProjectWcTaskMgrDB.getFirstInProgressStatusID(ctx,newTask.getTaskTypeID());
      // The copy goes to its type's first in-progress status, which starts it and can submit or
      // resubmit the workflow after the commit.
      advanceWcTaskToNewStatus(ctx, operator, newTask, progressStatus, true, report, token, false);
      return newTask.getObjectID();
    }else{
      wfBean.reTryWorkflow(taskID,token);
      return "";
    }
  }

  /**
   * Cancels the workflow with the given ID, which is also used as a task ID, and logs a failure.
   * With deep set, it repeats for the task's master ID, then that task's master, until a task does
   * not load or has no master ID.
   */
  @Override
  public void abortWorkflow(final AppContext ctx, String wfId, boolean deep) throws SQLException
  {
    try{
      wfBean.cancelWorkflow(wfId);
    }catch(WebCenterRemoteException e){
        log.log(Level.SEVERE,"Error in cancelling Workflow "+wfId,e);
    }
    if(deep){
      ProjectWcTask task = getTaskByID(ctx, wfId);
      if(task!=null&&StringUtils.checkForValue(task.getMasterID())){
        abortWorkflow(ctx, task.getMasterID(), deep);
      }
    }
  }
  
  /**
   * Returns null instead of an empty task when nothing loads under taskID.
   */
  private ProjectWcTask getTaskByID(AppContext ctx, String taskID)throws SQLException{
    ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
    ProjectWcTask task = new ProjectWcTask();
    if(taskDB.load(ctx, taskID, task)){
      return task;
    }else{
      return null;
    }
  }
  /**
   * Checks if the main assignee was modified and if the user is permitted to do so.
   * The original task is loaded from the database.
   * @param ctx
   * @param task - the modified task
   * @param taskType - the task type of the task
   * @param userId
   */
  public void checkMainAssigneeRestrictions(AppContext ctx, ProjectWcTask task,WcTaskType taskType,String userId){
    // Loads the stored task under the task's ID, or uses null when nothing loads, and runs the
    // private check. A task with no stored row is then checked as new. SQL errors and other
    // exceptions come out as WebCenterRemoteException with a general error tag.
    try{ 
        ProjectWcTask origTask = new ProjectWcTask();
        ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
        if(!projectWcTaskDB.load(ctx, task.getObjectID(), origTask)){
            origTask=null;
        }
        checkMainAssigneeRestrictions(ctx,origTask, task,taskType, userId);
    }catch(SQLException ex){
        log.log(Level.SEVERE,ex.getMessage(),ex);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
    }catch(WebCenterRemoteException ex){
        log.log(Level.SEVERE,ex.getMessage());
        throw ex;
    }catch(Exception ex){
        log.log(Level.SEVERE,ex.getMessage());
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
    }
  }
  
  /**
   * checkNewTaskAssignmentRestriction
   * If the new task's current assignee is not allowed by it's tasktype's main-assignee the task creation throws an exception
   * 
   * @param task
   * @param userId
   * @param type
   */
  private void checkNewTaskAssignmentRestriction(AppContext ctx,ProjectWcTask task,String userId,WcTaskType type){
      // Runs only for a loaded type that restricts assignees. An ID-format main assignee on the
      // type is copied to the task. Otherwise the task's owner must be an ID-format group or role
      // and becomes the main assignee, or creation fails. The full restriction check runs last.
      try{
        if(type.isLoaded()&&type.isRestrictAssignees()){
          String taskTypeAssigneeID=type.getMainAssigneeID();
          if(IdGenerator.isIDFormat(taskTypeAssigneeID)){
            //transfer the assignee from the task type
            task.setMainAssigneeID(taskTypeAssigneeID);
          }else{
          //the task assignee becomes the main assignee,
          //so it has to be a valid group or role
            String newTaskAssigneeID=task.getOwnerID();
            boolean assigneeIsGroupOrRole=(task.isOwnerRole()||task.isOwnerGroup());
            if(!IdGenerator.isIDFormat(newTaskAssigneeID)||!assigneeIsGroupOrRole){
              throw new ProjectWcTaskException(TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT_INITIAL_MA_INVALID.parameterize(task.getName()));
            }else{
              //the assignee is valid.
              task.setMainAssigneeID(newTaskAssigneeID);
            }
          }
          // Runs the public overload with the operator's user ID, so the task is first looked up
          // by its ID.
          checkMainAssigneeRestrictions(ctx,task,type,userId);
        }
      }catch(WebCenterRemoteException ex){
        log.log(Level.SEVERE,ex.getMessage());
        throw ex;
      }
  }
  
  /**
   * Only tasks linked to a due date attribute are changed. The project's value of that milestone
   * attribute, shifted by the task's offset, becomes the due date. When it has no value,
   * BaseAttrValue.zeroTime is used.
   */
  private void checkDueDateOptions(AppContext ctx, ProjectWcTask task) throws SQLException, Exception
  {
      if(task.hasDueDateAttributeLink())
      {            
          //Get the linked due date milestone attribute and the value of the date in the project
          String attrId = task.getDueDateAttributeID();          
          // The attribute is put into the milestone cache before its value is read.
          AttributeDB.addMilestoneAttributeToCache(ctx, attrId);
          java.sql.Timestamp dueDate = projectAttributeMgrDB.getAttributeTimestampValue(ctx, task.getProjectID(), attrId, task.getDueDateOffset());
          
          if(dueDate != null)
          {
              task.setDueDate(dueDate);
          }
          else
          {
              task.setDueDate(BaseAttrValue.zeroTime);
          }           
      }
  }
  
  /**
   * Check for the main assignee 
   * Only in case the task assignee is a Group or a Valid Role. We do the deeper check if this new assignee is matching the allowed one.
   * In case is a user then it has to be checked if it's a group member for a correct validation. Otherwise if the new assignee corresponds to the main assignee 
   * then it has a positive validation.
   * @param ctx
   * @param origTask
   * @param task
   * @param taskType
   * @param userId 
   */
  private void checkMainAssigneeRestrictions(AppContext ctx,ProjectWcTask origTask,ProjectWcTask task,WcTaskType taskType,String userId){
    // The main assignee counts as changed only for an existing task whose stored main assignee
    // differs. Such a change is refused unless the user is an admin and the task type has no
    // ID-format main assignee of its own. The owner is checked when the task is new or its owner
    // changed while a main assignee is set, or when the main assignee changed. The && binds
    // tighter than the ||.
    try{ 
    	  boolean mainAssigneeChanged=false;
    	  if(origTask!=null)
    		  mainAssigneeChanged=!origTask.getMainAssigneeID().equals(task.getMainAssigneeID());
	      if(mainAssigneeChanged){
	        UserDB userDB=new UserDB();
	        boolean isAdmin=userDB.isAdmin(ctx, userId);
	        boolean ttHasPreselectedMA=taskType.isLoaded()&&IdGenerator.isIDFormat(taskType.getMainAssigneeID());
	        //the main assignee was modified by the user who is NOT an admin
	        if(!isAdmin||ttHasPreselectedMA){
	          throw new WebCenterRemoteException(TaskErrorTags.MAIN_TASK_ASSIGNEE_CHANGE.parameterize(task.getName()));
	        }
	      }
      // Then check the owner changes (and possible effects of main-assignee change)
      if((!(origTask!=null)||!origTask.getOwnerID().equals(task.getOwnerID()))&&task.getMainAssigneeID()!=null||mainAssigneeChanged){
        //does the new assignee match the allowed value ?
        Pair<Boolean,String> isAllowed = isValidNewAssignee(ctx,task,task.getOwnerID(),task.isOwnerGroup());
        // A null name in the result means the main assignee is not a valid group or role of the
        // project. A non-null name means the owner does not match that group or role.
        if(!isAllowed.getLeft()){
          if(null==isAllowed.getRight()){
            throw new ProjectWcTaskException(TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT_MA_INVALID.parameterize(task.getName()));
          }else{
            throw new ProjectWcTaskException(TaskErrorTags.MAIN_TASK_ASSIGNEE_CONSTRAINT.parameterize(task.getName(),isAllowed.getRight()));
          }
        }
      }
    }catch(SQLException ex){
      // SQL errors and unexpected exceptions become WebCenterRemoteException with a general tag.
      // WebCenterRemoteException is logged and rethrown unchanged.
      log.log(Level.SEVERE,ex.getMessage(),ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
    }catch(WebCenterRemoteException ex){
      log.log(Level.SEVERE,ex.getMessage());
      throw ex;
    }catch(Exception ex){
      log.log(Level.SEVERE,ex.getMessage());
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
    }
  }
  
  /**
   * if the pair has left=true it's ok.
   * right contains the name of the mainassignee group/role
   * if left=false and right!=null then the new assignee does not match the main assignee
   * left=false and right == null means the main assignee is not a valid group or role of the project
   * @param task
   * @param newAssigneeID
   * @param isNewAssigneeGroup
   * @return 
   */
    public Pair<Boolean,String> isValidNewAssignee(AppContext ctx,ProjectWcTask task,String newAssigneeID,boolean isNewAssigneeGroup) throws WebCenterRemoteException{
      // An empty main assignee always allows the new assignee. So does a group assignee with the
      // same ID as the main assignee. Otherwise the main assignee is looked up among the project's
      // group memberships, and the rules for a role or a group decide.
      try{
        String mainTaskAssigneeID=task.getMainAssigneeID();
        // always valid if there is no main assignee in task
        if(!StringUtils.checkForValue(mainTaskAssigneeID)){
          return new Pair(true,null);
        }

        // checking the case when the new and main assignee are the same
        if (isNewAssigneeGroup && mainTaskAssigneeID.equals(newAssigneeID))
        {
          return new Pair(true,null); // same groups, everything OK
        }
            
        ProjectGroupMemberMgrDB projGroupMemberMgrDB=new ProjectGroupMemberMgrDB();
        ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
        GroupDB groupDB = new GroupDB();
        
        Vector<Criteria> mainAssigneeFilter = new Vector<Criteria>();
        Criteria mainAssigneeCriteria = new Criteria();
        mainAssigneeCriteria.setCategory(13);
        mainAssigneeCriteria.setField(2);
        mainAssigneeCriteria.setFromValue(mainTaskAssigneeID);
        mainAssigneeFilter.add(mainAssigneeCriteria);
        Vector<ProjectGroupMemberView> mainAssigneeMemberShips
          = new Vector<ProjectGroupMemberView>();
        
        // must have only one or zero value
        projGroupMemberMgrDB.getProjectGroupMembersWithRoles(ctx, task.getProjectID(), mainAssigneeMemberShips, mainAssigneeFilter, false);
        // No membership matching the main assignee gives false with no name, which callers report
        // as an invalid main assignee.
        if(mainAssigneeMemberShips.size()==0) // i.e. not a group
        {
          // return FALSE if mainAssignee is not valid
          return new Pair(false,null);
        }

        // Only the first match is used.
        Group mainAssigneeObject = mainAssigneeMemberShips.get(0).getGroup();
        // A new assignee ID that fails the ID format check is refused, with the main assignee's
        // name.
        if (!IdGenerator.isIDFormat(newAssigneeID))
        {
          return new Pair(false,mainAssigneeObject.getName());
        } 
        // For a role, a group assignee must be one of the groups assigned to the role. A user
        // assignee must be a user member matched by the role filter or a member of one of those
        // groups. Example: role R has groups G1 and G2, and a user in G2 but not listed directly
        // is accepted.
        if (mainAssigneeObject.isRole())
        {
          // new assignee is ProjectGroupMember AND match with Role-Inheritance
          if (isNewAssigneeGroup)
          {
            Vector<ProjectGroupMember> groupMembers = getProjectGroupsAssignedToRole(ctx,
                mainTaskAssigneeID, task.getProjectID());
            
            for (ProjectGroupMember groupMember : groupMembers)
            {
              if (groupMember.getGroupMemberID().equals(newAssigneeID))
              {
                return new Pair(true,null);
              }
            }
            // the group is not assigned to the role
            return new Pair(false,mainAssigneeObject.getName());
          }
          // new assignee is user and match with Role-Inheritance
          else
          {
            Vector<ProjectUserMember> userMembers = new Vector<ProjectUserMember>();
            Vector<Criteria> userFilterList = new Vector<Criteria>();
            Criteria userCriteria = new Criteria();

            userCriteria.setCategory(12);
            userCriteria.setField(7);
            userCriteria.setFromValue(mainTaskAssigneeID);

            userFilterList.add(userCriteria);
            projUserMemberMgrDB.getProjectUserMembers(ctx, task.getProjectID(), userMembers, 
                null, userFilterList, false);

            for (ProjectUserMember userMember : userMembers)
            {
              if (userMember.getUserMemberID().equals(newAssigneeID))
              {
                return new Pair(true,null);
              }
            }
            // if user belongs to one of the group-members of the group-role - then its also OK
            Vector<ProjectGroupMember> groupMembers = getProjectGroupsAssignedToRole(ctx, mainTaskAssigneeID, task.getProjectID());
            for (ProjectGroupMember groupMember : groupMembers)
            {
              if (groupDB.isUserGroupMember(ctx, groupMember.getGroupMemberID(), newAssigneeID))
              {
                return new Pair(true,null);
              }
            }
            return new Pair(false,mainAssigneeObject.getName());
          }
        }
        else
        { // the main assignee is a group
          // For a group main assignee, a different group is refused. A user is accepted only as a
          // member of that group.
          if (isNewAssigneeGroup)
          {
            // groups can only be reassigned to the assignee if they are the same
            // look above
            return new Pair(false,mainAssigneeObject.getName());
          }
          if(groupDB.isUserGroupMember(ctx,mainAssigneeObject.getObjectID(), newAssigneeID))
          {
            return new Pair(true,null);
          }
          // else return false --> user is not a member of the group assigned to this task
          return new Pair(false,mainAssigneeObject.getName());
        }
      }catch(SQLException ex){
        // SQL errors and other exceptions become WebCenterRemoteException with a general tag,
        // after being logged.
        log.log(Level.SEVERE,ex.getMessage(),ex);
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
      }catch(Exception ex){
        log.log(Level.SEVERE,ex.getMessage());
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
      }
    }
    /**
     * Returns the groups allocated to the provided role. 
     * @param ctx
     * @param roleId
     * @param projectId
     * @return
     * @throws SQLException
     * @throws Exception 
     */
    private Vector<ProjectGroupMember> getProjectGroupsAssignedToRole(AppContext ctx, String roleId, String projectId) throws SQLException, Exception {
        // Returns the project's group members matched by one filter on roleId, possibly an empty
        // list. isValidNewAssignee uses it to test group assignees and users reached through those
        // groups.
        Vector<Criteria> groupFilterList = new Vector<Criteria>();
        Criteria groupCriteria = new Criteria();
        groupCriteria.setCategory(13);
        groupCriteria.setField(4);
        groupCriteria.setFromValue(roleId);
        groupFilterList.add(groupCriteria);
        Vector<ProjectGroupMember> groupMembers = new Vector<ProjectGroupMember>();    
        ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
        projGroupMemberMgrDB.getProjectGroupMembers(ctx, projectId, groupMembers, null, groupFilterList, false);
        return groupMembers;
    }
}

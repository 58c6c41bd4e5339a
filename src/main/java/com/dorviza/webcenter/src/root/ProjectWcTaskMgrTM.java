package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadMessageView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskThreadView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.TaskListViewContainer;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public interface ProjectWcTaskMgrTM {

    /** The tab section of a task type that a save changed. */
    enum TaskTypeSaveType { CHECKLIST_ITEMS, CHECKLIST_PROPERTIES, CREATION, DASHBOARDS, DISCUSSIONS, DOCUMENTS, GENERAL_INFO }

    /** What a save of a task type's workflow did. */
    enum WorkflowSaveType { CLEAR, IMPORT, SAVE }

    /**
     * Interface fields are implicitly public static final, so this is a compile-time constant that
     * clients use as the JNDI lookup string. It has to stay equal to the name under which the
     * implementing bean is bound; if the two differ, the lookup fails at run time rather than at
     * compile time.
     */
    public static final String JNDI_NAME = "webcenter/ejb/ProjectWcTaskMgrTM";

    /**
     * Returns all the WcTasks of a project, including the documents for up to user's role.
     * If <tt>criteria</tt> is not <tt>null</tt>, and it is not empty, the criteria is applied to the query.
     * If <tt>sortMethod</tt> is not <tt>null</tt>, the results are sorted with this method.
     *
     * @param sessionKey
     * @param projectId the identifier of Project whose tasks are to be loaded
     * @return all the WcTasks of a project, including the documents for up to user's role.
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadProjectWcTasksWithDocuments(String sessionKey, String projectId, Vector<Criteria> criteria, String sortMethod) throws WebCenterRemoteException;
    
    /**
     * Load the tasks with their visible documents.
     * @param sessionKey
     * @param projectId
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadProjectWcTasksWithVisibleDocuments(String sessionKey, String projectId, Vector<Criteria> criteria, String sortMethod) throws WebCenterRemoteException;
    /**
     * Loads the specified task, including the documents. For a to-do job, it only includes the 'to-do' documents.
     *
     * @param sessionKey
     * @param taskId      the identifier of ProjectWcTask to be loaded
     * @param projectId
     * @return specified task, including the documents. For a to-do job, it only includes the 'to-do' documents.
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskView findById(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;

    /**
     * Loads the specified task type with checklist and specifications.
     *
     * @param sessionKey
     * @param taskTypeId  the identifier of WcTaskType to be loaded
     * @param markAsUsed  force usage mark
     * @return specified task type with checklist and specifications.
     * @throws WebCenterRemoteException
     */
    public WcTaskTypeView findTaskTypeById(String sessionKey, String taskTypeId, boolean markAsUsed) throws WebCenterRemoteException;

    /**
     * This method has the same parameters and return type as findById, including the
     * project-then-task order, so a call site can switch between the two without other changes.
     * Passing the task id first compiles without error, because both ids are Strings.
     */
    public ProjectWcTaskView findByIdAll(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;

    /**
     * Saves new owners of tasks to the server-side.
     *
     * @param sessionKey
     * @param projectId
     * @param aTaskIds
     * @param oldNewAssignee
     * @throws WebCenterRemoteException
     */
    public Map<String, Integer> saveNewTasksOwners(String sessionKey, String projectId, Vector<String> aTaskIds, String[][] oldNewAssignee) throws ProjectWcTaskException, WebCenterRemoteException;

    /**
     * Saves the specified task to the server-side.
     *
     * @param sessionKey
     * @param task       the ProjectWcTask to be saved.
     * @return the saved task
     * @throws WebCenterRemoteException
     */
    public ProjectWcTask save(String sessionKey, ProjectWcTask task) throws ProjectWcTaskException, WebCenterRemoteException;

    /**
     * Loads a list of all the task's attribute values, attribute label and attribute data type.
     * If attribute list param is specified, only for those attribute.
     *
     * @param sessionKey
     * @param taskId    the identifier of ProjectWcTask whose attribute values are to be loaded
     * @param projectId the identifier of Project for which the ProjectWcTask whose attribute values are to be loaded
     * @param attributeList att list
     * @return a list of all the task's attribute values, attribute label and attribute data type.
     * @throws WebCenterRemoteException
     */
    public Vector<AttributeValueView> loadAttributesViewByTask(String sessionKey, String taskId, String projectId, Vector<Criteria> attributeList) throws WebCenterRemoteException;

    /**
     * Loads for each task the attribute values.
     *
     * @param sessionKey
     * @param taskIds the identifiers of ProjectWcTasks
     * @param attIds identifiers of attributes for filter
     * @return the attribute values per task.
     * @throws WebCenterRemoteException
     */
    public Map<String, Vector<AttributeValueView>> loadAttributesViewByTasks(String sessionKey, Vector<String> taskIds, Vector<String> attIds) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @param projectId the identifier of Project containing the specified task
     * @param taskId    the identifier of the specified ProjectWcTask
     * @return the checklist list of a task
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskChecklistView> loadProjectWcTaskChecklist(String sessionKey, String projectId, String taskId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @return the list of all the non-deleted WcTaskTypes.
     * @throws WebCenterRemoteException
     */

    public Vector<WcTaskTypeView> loadWcTaskTypeList(String sessionKey, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @param taskTypeIds the list of ids of WcTaskTypes to load
     * @return the list of all the non-deleted WcTaskTypes with the specified ids.
     * @throws WebCenterRemoteException
     */

    public Vector<WcTaskTypeView> loadWcTaskTypeListByIDs(String sessionKey, Vector<String> taskTypeIds) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @return a map of all the non-deleted WcTaskTypes, using their ids as key.
     * @throws WebCenterRemoteException
     */
    public Map<String, WcTaskTypeView> loadWcTaskTypeMap(String sessionKey) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @param taskId the id of the WcTaskType to load the checklist of.
     * @return the checklist of the specified WcTaskType.
     * @throws WebCenterRemoteException
     */
    public Vector<WcTaskTypeChecklistItem> loadWcTaskTypeChecklist(String sessionKey, String taskId) throws WebCenterRemoteException;

    /**
     * @param sessionKey
     * @param taskTypeId Loads specifications to specified task type
     * @param criteria specifications list
     * @return the task type specifications list
     * @throws WebCenterRemoteException
     */
    public Vector<WcTaskTypeSpecificationView> loadWcTaskTypeSpecifications(String sessionKey, String taskTypeId, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    /**
     * Save task type for administration. Thi saves task type also. Wfdata and docCreation data gets not overwritten. If wfdata or doc creation data needs to be saved, use separate methods.
     * @param sessionKey
     * @param taskType WcTask type that is saved
     * @return  WcTask type that is saved
     * @throws WebCenterRemoteException
     */
    public WcTaskType saveTaskType(String sessionKey, WcTaskType taskType) throws WebCenterRemoteException;
    
    /**
     * Finds task type
     * @param sessionKey
     * @param id task type id
     * @return WcTask type
     * @throws WebCenterRemoteException
     */
    public WcTaskType findTaskTypeById(String sessionKey, String id) throws WebCenterRemoteException;
    
    /**
     * Finds a task type witht specified name
     * @param sessionKey
     * @param taskTypeName task type name
     * @return WcTask type
     * @throws WebCenterRemoteException
     */
    public WcTaskType findTaskTypeByName(String sessionKey, String taskTypeName) throws WebCenterRemoteException;
    
    /**
     * @param sessionKey
     * @param taskTypeId the id of the WcTaskType to check usage for
     * @return true if the taskType is being used, false otherwise
     * @throws WebCenterRemoteException
     */
    public boolean isTaskTypeInUse(String sessionKey, String taskTypeId) throws WebCenterRemoteException;
    
    /**
     * Updates a task type's specifications.
     * Deletes from the DB the specifications thas have an id that is in ids Vector and is not in specifications Vector
     * All specifications are considered valid then and updated
     * @param sessionKey
     * @param ids
     * @param specificationsV
     * @param taskTypeId
     * @throws WebCenterRemoteException
     */
    public void updateSpecificationsOfTaskType(String sessionKey, Vector<String> ids, Vector<WcTaskTypeSpecification> specificationsV, String taskTypeId) throws WebCenterRemoteException;
    
    /**
     * @param sessionKey
     * @param additionalData Information that needs to end up in the task
     * @param type WcTypeID
     * @throws WebCenterRemoteException
     * @return The serverside saved task with updated workflow data
     */
    public ProjectWcTask createTaskOfType(String sessionKey, ProjectWcTask additionalData, String type) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param taskId
     * @param projectId
     * @throws WebCenterRemoteException
     * @return object instance if found, null otherwise
     */
    public ProjectWcTaskThread findProjWcTaskThread(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @param threadId
     * @param pageNumber
     * @param pageSize
     * @return a Vector with ProjectTaskThreadMessages of the specified thread(page)
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskThreadMessageView> loadMessagesByPage(String sessionKey, String projectId, String taskId, String threadId, int pageNumber, int pageSize) throws WebCenterRemoteException;

    /**
     * loads messages without pagination
     *
     * @param sessionKey
     * @param projectId
     * @param taskId
     */
    public Vector<ProjectWcTaskThreadMessageView> loadMessages(String sessionKey, String projectId, String taskId, String threadId) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @param threadId
     * @return count of messages for a thread
     * @throws WebCenterRemoteException
     */
    public long getMessagesTotal(String sessionKey, String projectId, String taskId, String threadId) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @return object instance
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskThreadView findProjWcTaskThreadView(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param projectWcTaskThreadMessage
     * @return saved message object
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskThreadMessage saveThreadMessage(String sessionKey, ProjectWcTaskThreadMessage projectWcTaskThreadMessage) throws WebCenterRemoteException;

    /**
     * Mark the WcTask having the specified id as deleted.
     *
     * @param sessionKey
     * @param id          the identifier of WcTask to be marked as deleted
     * @throws WebCenterRemoteException
     */
    public void markAsDeleted(String sessionKey, String id) throws WebCenterRemoteException;

    /**
     * Mark the WcTaskType having the specified id as deleted.
     * @param sessionKey
     * @param id
     * @throws WebCenterRemoteException
     */
    public void markAsDeletedTaskType(String sessionKey, String id) throws WebCenterRemoteException;
    
    /**
     * Mark the ProjectWcTaskThreadMessage having the specified id as deleted.
     * @param sessionKey
     * @param id
     * @throws WebCenterRemoteException
     */
    public void markAsDeletedThreadMessage(String sessionKey, String id) throws WebCenterRemoteException;

    /**
     * Loads specifications saved to the ProjectWcTask
     * @param sessionKey
     * @param projectWcTaskId project wc task identifier
     * @param parentProjWcTaskId parent project wc task identifier
     * @param criteria criteria
     * @return task specifications
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskSpecification> loadProjectWcTaskSpecifications(String sessionKey, String projectWcTaskId, String parentProjWcTaskId, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    /**
     * Loads SpecificationViews saved to the ProjectWcTask
     * @param sessionKey
     * @param projectWcTaskId
     * @param parentProjWcTaskId
     * @param criteria
     * @return Vector<ProjectWcTaskSpecificationView>
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskSpecificationView> loadProjectWcTaskSpecificationViews(String sessionKey, String projectWcTaskId, String parentProjWcTaskId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
    * Adds ProjectDocVersions specified by docVersionIds to ProjectWcTask specified by taskId.
    * After adding to thr task, the CheckboxAttribute for the checklist is set to true.
    * @param sessionKey
    * @param taskId
    * @param docVersionIds
    * @return ids of documents skipped from add
    * @throws ProjectWcTaskException
    * @throws WebCenterRemoteException
    */
    public HashSet<String> addDocumentsToTask(String sessionKey, String projectId, String taskId, Vector<String> docVersionIds) throws ProjectWcTaskException, WebCenterRemoteException;
    
    /**
    * Removes ProjectDocVersions specified by docVersionIds from ProjectWcTask specified by taskId.
    * After removing from the task, the CheckboxAttribute for the checklist is set to false.
     * @param sessionKey
     * @param taskId
     * @param docVersionIds
     * @throws ProjectWcTaskException
     * @throws WebCenterRemoteException
     */
    public void removeDocumentsFromTask(String sessionKey, String taskId, String aAttachedTaskId, Vector<String> docVersionIds) throws ProjectWcTaskException, WebCenterRemoteException;

    /**
    * Removes ProjectDocVersions specified by docVersionIds from ProjectWcTask specified by taskId.
     * @param sessionKey
     * @param aTaskId
     * @param aAttachedTaskId
     * @param aDocIds
     * @param cascadeAttachedTask
     * @throws ProjectWcTaskException
     * @throws WebCenterRemoteException
     */
    public void removeDocumentsFromTask(String sessionKey, String aTaskId, String aAttachedTaskId, Vector<String> aDocIds, boolean cascadeAttachedTask) throws ProjectWcTaskException, WebCenterRemoteException;

    /**
     * Loads documents attached to the ProjectWcTask, for specified rolePut
     *
     * @param sessionKey
     * @param taskId the ProjectWcTask identifier
     * @return Vector<DocVersionView>
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskDocVersionView> loadProjectWcTaskDocumentsLocal(String sessionKey, String taskId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Loads documents attached to the ProjectWcTask, for specified rolePut.
     *
     * @param sessionKey
     * @param taskId the ProjectWcTask identifier
     * @param includeDocs to be deleted
     * @return Vector<DocVersionView>
     * @throws WebCenterRemoteException
     */
    //TODO remove includeDocs
    public Vector<ProjectWcTaskDocVersionView> loadProjectWcTaskDocuments(String sessionKey, String taskId, String projectId, Vector<Criteria> criteria, boolean includeDocs) throws WebCenterRemoteException;

    /**
     * Loads task attachments for tasks in one query.
     *
     * @param sessionKey
     * @param taskIds tasks to load attachments to
     * @return task attachments
     * @throws WebCenterRemoteException
     */
    public Map<String, Vector<ProjectWcTaskDocVersionView>> loadProjectWcTaskDocuments(String sessionKey, Vector<String> taskIds, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Loads potential documents which can be attached to the task
     *
     * @param sessionKey
     * @param taskId the ProjectWcTask identifier
     * @return Vector<DocVersionView>
     * @throws WebCenterRemoteException
     */
    public Vector<DocVersionView> loadPotentialTaskDocuments(String sessionKey, String projectId, String taskId, Vector<Criteria> criteria) throws WebCenterRemoteException;


    /**
     * Finds a specification from the list of specifications that a task types has.
     * @param sessionKey
     * @param taskTypeId identifier of task type
     * @param specificationId identifier of specification
     * @return task type specification
     * @throws WebCenterRemoteException
     */
    public WcTaskTypeSpecification findWcTaskTypeSpecification(String sessionKey, String taskTypeId, String specificationId) throws WebCenterRemoteException;

    /**
     * Saves task type workflow XML to the server-side
     * @param sessionKey
     * @param taskTypeId workflow id
     * @param wfData workflow file as byte[]
     * @throws WebCenterRemoteException
     */
    public boolean saveWcTaskTypeWorkflowInfo(String sessionKey, String taskTypeId, byte[] wfData, String wfInfoData) throws WebCenterRemoteException;

    /**
     * Saves task type document creation XML to the server-side
     * @param sessionKey
     * @param taskTypeId workflow id
     * @param sDigestData
     * @throws WebCenterRemoteException
     */
    public boolean saveWcTaskTypeDocCreationSetupXML(String sessionKey, String taskTypeId, byte[] sDigestData) throws WebCenterRemoteException;

    /**
     * Saves task type document rendering profile XML.
     *
     * @param sessionKey
     * @param id
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean saveWcTaskTypeDocRenderingSetupXML(String sessionKey, String id, byte[] data) throws WebCenterRemoteException;

    /**
     * Load task type workflow XML to the server-side
     * @param sessionKey
     * @param sTaskId workflow id
     * @return digest file as byte[]
     * @throws WebCenterRemoteException
     */
    public byte[] loadWcTaskTypeWorkflowXML(String sessionKey, String sTaskId) throws WebCenterRemoteException;

    /**
     * Loads task type workflow info XML
     * @param sessionKey
     * @param sTaskId task type id
     * @return workflow info file as byte[] and workflow info id
     * @throws WebCenterRemoteException
     */
    public Pair<byte[], String> loadWcTaskTypeWorkflowInfo(String sessionKey, String sTaskId) throws WebCenterRemoteException;

    /**
     * Loads task workflow XML to the server-side
     * @param sessionKey
     * @param sTask task project wc task
     * @return digest file as byte[]
     * @throws WebCenterRemoteException
     */
    byte[] loadProjectWcTaskWorkflowXML(String sessionKey, ProjectWcTask sTask) throws WebCenterRemoteException;

    /**
     * Loads task workflow info XML
     * @param sessionKey
     * @param sTask task with workflow info id
     * @return workflow info file as byte[] and workflow info id
     * @throws WebCenterRemoteException
     */
    public Pair<byte[], String> loadProjectWcTaskWorkflowInfo(String sessionKey, ProjectWcTask sTask) throws WebCenterRemoteException;

    /**
     * Loads layout xml for specified task type
     * @param sessionKey
     * @param sTaskId layout id
     * @return layout file as byte[]
     * @throws WebCenterRemoteException
     */
    public byte[] loadWcTaskTypeLayoutXML(String sessionKey, String sTaskId) throws WebCenterRemoteException;

    /**
     * Loads WcTaskTypeDocCreationSetup XML file
     * @param sessionKey
     * @param sTaskId digest id
     * @return digest file as byte[]
     * @throws WebCenterRemoteException
     */
    public byte[] loadWcTaskTypeDocCreationSetupXML(String sessionKey, String sTaskId) throws WebCenterRemoteException;

    /**
     * Load task type document rendering profile.
     *
     * @param sessionKey
     * @param id
     * @return
     * @throws WebCenterRemoteException
     */
    public byte[] loadWcTaskTypeDocRenderingSetupXML(String sessionKey, String id) throws WebCenterRemoteException;

    /**
     * Loads WF info report xml
     *
     * @param sessionKey
     * @param taskId task id
     * @return report xml
     * @throws WebCenterRemoteException
     */
    byte[] loadProjectWcTaskWfReportXML(String sessionKey, String taskId) throws WebCenterRemoteException;

    /**
     * Loads WF info report xml
     *
     * @param sessionKey
     * @param task task
     * @return report xml
     * @throws WebCenterRemoteException
     */
    byte[] loadProjectWcTaskWfReportXML(String sessionKey, ProjectWcTask task) throws WebCenterRemoteException;

    /**
     * Saves task type specification
     * @param sessionKey
     * @param taskTypeSpecification
     * @throws WebCenterRemoteException
     */
    public WcTaskTypeSpecification saveTaskTypeSpecification(String sessionKey, WcTaskTypeSpecification taskTypeSpecification) throws WebCenterRemoteException;
    
    /**
     * @param sessionKey
     * @param item the ProjectWcTaskChecklistItem to be saved to the server-side.
     * @return the saved checklist item.
     * @throws ProjectWcTaskException
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskChecklistItem saveChecklistItem(String sessionKey, ProjectWcTaskChecklistItem item) throws ProjectWcTaskException, WebCenterRemoteException;
    
    /**
     * @param sessionKey
     * @param item the ProjectWcTaskChecklistItem to be saved to the server-side.
     * @param canChangeTemplate if the user can change the template
     * @return the saved checklist item.
     * @throws ProjectWcTaskException
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskChecklistItem saveChecklistItem(String sessionKey, ProjectWcTaskChecklistItem item, boolean canChangeTemplate) throws ProjectWcTaskException, WebCenterRemoteException;
    
    /**
     * Load all project tasks.
     *
     * @param sessionKey
     * @param projectId
     * @return all project tasks.
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadProjectWcTasks(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    /**
     * @param sessionKey
     * @param projectId the identifier of Project containing the specified ProjectWcTask
     * @param taskId the identifier of ProjectWcTask
     * @param checklistItemId the identifier of ProjectWcTaskChecklistItem to be loaded
     * @return the specified ProjectWcTaskChecklistItem
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskChecklistItem findWcTaskChecklistItem(String sessionKey, String projectId, String taskId, String checklistItemId) throws WebCenterRemoteException;
    
    /**
     * Load the viewable statuses of a task type.
     *
     * @param sessionKey
     * @param typeId
     * @return statuses of a task type.
     * @throws WebCenterRemoteException
     */
    public Vector<WcTaskTypeStatusView> loadTaskTypeStatusViewList(String sessionKey, String typeId,Vector<Criteria> criteriaV) throws WebCenterRemoteException;
    
    /**
     * Removes statuses identified by statusIdV from task type identified by typeId
     * @param sessionKey
     * @param statusIdV
     * @param typeId
     * @throws WebCenterRemoteException
     */
    public void removeStatusesFromTaskType(String sessionKey, Vector<String> statusIdV, String typeId) throws WebCenterRemoteException;
    
    /**
     * Removes checklist items identified by itemIdV from task type identified by typeId
     * @param sessionKey
     * @param itemIdV
     * @param typeId
     * @throws WebCenterRemoteException
     */
    public void removeChecklistItemsFromTaskType(String sessionKey, Vector<String> itemIdV, String typeId ) throws WebCenterRemoteException;
    
    /**
     * Add new checklistitems to task type
     * @param sessionKey
     * @param newItemIdV
     * @param typeId
     * @throws WebCenterRemoteException
     */
    public void addChecklistItemsToTaskType(String sessionKey, Vector<WcTaskTypeChecklistItem> newItemIdV, String typeId) throws WebCenterRemoteException;
    
    /**
     * Check if a ProjectWcTask is complete or in not.
     * @param sessionKey
     * @param taskId
     * @return true if the task is complete
     * @throws WebCenterRemoteException
     */
    public boolean isCompleteTask(String sessionKey, String taskId) throws WebCenterRemoteException;

    /**
     * Counts the checklist items of a ProjectWcTask.
     * @param sessionKey
     * @param taskId
     * @return total count of checklist items
     * @throws WebCenterRemoteException
     */
    public int loadTotalChecklistItems(String sessionKey, String taskId) throws WebCenterRemoteException;
    
    /**
     * Loads tasks in a project and their documents, up to the specified limit of rows (limit).
     *
     * @param sessionKey
     * @param projectId the identifier of Project whose tasks are to be loaded
     * @param limit the maximum count of rows to load
     * @return a pair of boolean and vector<ProjectWcTaskView>
     * @throws WebCenterRemoteException
     */
    public Pair<Boolean, Vector<ProjectWcTaskView>> loadGroupWcTasksWithDocuments(String sessionKey, String projectId,Vector<Criteria> criteria, short sortField, boolean ascending, int limit) throws WebCenterRemoteException;
    
    /**
     * 
     * @param sessionKey
     * @param taskId
     * @return true/false
     * @throws WebCenterRemoteException
     */
    public boolean canUserChangeAssignee(String sessionKey, String taskId) throws WebCenterRemoteException;
    
    /**
     * Find handled and active task list of a user for search tab
     *
     * @param sessionKey
     * @param userComment
     * @param lastPerformed
     * @param sortingField
     * @return list of tasks having specified id and having at least one checklist item exported before aLastPerformed
     * described by userComment
     * @throws WebCenterRemoteException
     */
    public Pair<Integer, Vector<ProjectWcTaskView>> loadHandledProjectWcTaskListSorted(String sessionKey, String userComment, Timestamp lastPerformed, short sortingField, int maxResults) throws WebCenterRemoteException;
    
    /**
     * Loads wc statuses filtered with the specified criteria
     * @param sessionKey
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<WcStatus> loadWcStatusList(String sessionKey, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    /**
     * Loads byte array image for specified wcstatus id
     * @param sessionKey
     * @param statusId
     * @return
     * @throws WebCenterRemoteException
     */
    public byte[] loadWcStatusImage(String sessionKey, String statusId) throws WebCenterRemoteException;
    
    /**
     * Saves wcstatus
     *
     * @param sessionKey
     * @param wcStatus
     * @return
     * @throws WebCenterRemoteException
     */
    public WcStatus saveWcStatus(String sessionKey, WcStatus wcStatus) throws WebCenterRemoteException;
    
    /**
     * Checks if a wcstatus is in use, meaning it is applied to at leas one checklist item of a task type
     *
     * @param sessionKey
     * @param aWcStatusId
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isWcStatusInUse(String sessionKey, String aWcStatusId) throws WebCenterRemoteException;
    
    /**
     * Mark as deleted wcstatus
     *
     * @param sessionKey
     * @param wcStatusId
     * @throws WebCenterRemoteException
     */
    public void markAsDeletedWcStatus(String sessionKey, String wcStatusId) throws WebCenterRemoteException;
    
    /**
     * Adds wcstatuses specified by statusIdV to checklist items of tasks of specified type
     *
     * @param sessionKey
     * @param statusIdV
     * @param typeId
     * @throws WebCenterRemoteException
     */
    public void addStatusesToTaskType(String sessionKey, Vector<String> statusIdV, String typeId) throws WebCenterRemoteException;
    
    /**
     * Returns true if specified user is a task owner user in specified project
     *
     * @param sessionKey
     * @param aProjectId
     * @param aUserId
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isUserTaskOwnerInProject(String sessionKey, String aProjectId, String aUserId) throws WebCenterRemoteException;
    
    /**
     * Returns true if specified user is a task owner user in specified project. false otherwise
     *
     * @param sessionKey
     * @param aTask project wc task to check comment ownersip for
     * @param aUserId
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isUserTaskAssignee(String sessionKey, ProjectWcTask aTask, String aUserId) throws WebCenterRemoteException;

    /**
     * Returns true if specified user is member of groups assinged to task for the project.
     *
     * @param sessionKey
     * @param aProjectId
     * @param aUserId
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isUserFromGroupTaskOwner(String sessionKey, String aProjectId, String aUserId) throws WebCenterRemoteException;
    
    /**
     * Loads user project tasks ownership infromation.
     *
     * @param sessionKey
     * @param aProjectId
     * @return list with id, label, icon info for user tasks ownership infromation. It also loads group tasks ownership information.
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadUserTaskOwnerList(String sessionKey, String aProjectId) throws WebCenterRemoteException;

    /**
     * Reassign user tasks. All tasks owned by defaultOwner are reassigned to newOwner
     *
     * @param sessionKey
     * @param aProjectId
     * @param aDefaultOwner
     * @throws WebCenterRemoteException
     */
    public void reassignTaskOwnershipByOwner(String sessionKey, String aProjectId, String aDefaultOwner) throws WebCenterRemoteException;
    
    /**
     * Loads tasks assigned to groups for the current project.
     *
     * @param sessionKey
     * @param aProjectId
     * @return list of tasks assigned to groups for the current project.
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadUserByGroupTaskOwnerList(String sessionKey, String aProjectId) throws WebCenterRemoteException;
    
    /**
     * Load all project white tasks from specified project which are assigned to specified user or a group of which this user is a member
     * @param sessionKey
     * @param taskIdV
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadWcTasksByIds(String sessionKey, Vector<String> taskIdV) throws WebCenterRemoteException;
    
    /**
     * Load all project white tasks from specified project which are assigned to specified user or a group of which this user is a member
     * @param sessionKey
     * @param taskIdV
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadWcTasksByIds(String sessionKey, Vector<String> taskIdV, boolean assignedTasksOnly) throws WebCenterRemoteException;
    
    /**
     * Loads project wc task view for the specified id
     * @param sessionKey
     * @param wcTaskId
     * @return
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskView loadProjectWcTaskViewById(String sessionKey, String wcTaskId) throws WebCenterRemoteException;
    
    /**
     * Checks if current session has a project task management advanced license
     * @param sessionKey
     * @return true or false
     * @throws WebCenterRemoteException
     */
    public boolean hasAdvancedTaskManagementLicense(String sessionKey) throws WebCenterRemoteException;
    
    /**
     * Checks if current session has a project task management license
     * @param sessionKey
     * @return true or false
     * @throws WebCenterRemoteException
     */
    public boolean hasTaskManagementLicense(String sessionKey) throws WebCenterRemoteException;

    /**
     * Retrieve the maximum task due date for a project.
     *
     * @param sessionKey
     * @param projectId
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public Timestamp getMaxProjectWcTaskDueDate(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Retrieve the maximum task due date for the non-deleted tasks of a project.
     *
     * @param sessionKey
     * @param projectId
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public Timestamp getMaxLiveProjectWcTaskDueDate(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Retrieve the minimum task due date for a project.
     *
     * @param sessionKey
     * @param projectId
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public Timestamp getMinProjectWcTaskDueDate(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Retrieve the minimum task start date for a project.
     *
     * @param sessionKey
     * @param projectId
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public Timestamp getMinProjectWcTaskStartDate(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;

    /**
     * Retrieve die total tasks in a project given a criteria.
     *
     * @param sessionKey
     * @param projectId
     * @param criteria
     * @return
     * @throws WebCenterRemoteException
     */
    public int getTotalProjectWcTasks(String sessionKey, String projectId, Vector<Criteria> criteria) throws WebCenterRemoteException;
    
    /**
     * Copies all task data without checking project copy requirements
     * @param sessionKey
     * @param aCopyTask
     * @return
     * @throws WebCenterRemoteException
     */
    public ProjectWcTask copyTaskFromAnotherTask(String sessionKey, CopyTask aCopyTask) throws WebCenterRemoteException;

    /**
     * Verifies if the task has specification that are considered required
     *
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean isTaskHasRequiredSpecifications(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;
    
    /**
     * Generate a new project resource(task) name.
     * @param sessionKey
     * @param projectId
     * @param taskTypeId
     * @return
     * @throws WebCenterRemoteException
     */
    public String generateProjectWcTaskName(String sessionKey, String projectId, String taskTypeId) throws WebCenterRemoteException;

    /**
     * Loads a task by the project id and name
     *
     * @param sessionKey
     * @param aProjectId
     * @return ProjectWcTAsk object
     * @throws WebCenterRemoteException
     */
    public ProjectWcTask findTaskByProjectAndName(String sessionKey, String aProjectId, String aName)throws WebCenterRemoteException;

    /**
     * Get all tasks assigned to or containing specified group
     * @param sessionKey
     * @param groupId
     * @param loadDeleted
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadTasksByGroupOwner(String sessionKey, String groupId, boolean loadDeleted) throws WebCenterRemoteException;

    /**
     * Load successors of the task only.
     *
     * @param sessionKey
     * @param id
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTask> loadTaskSuccessors(String sessionKey, String id)throws WebCenterRemoteException;

    /**
     * Loads predecessors of the task
     *
     * @param sessionKey
     * @param projectWcTaskId
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTask> loadTaskPredecessors(String sessionKey, String projectWcTaskId)throws WebCenterRemoteException;

    /**
     * Saves given predecessors to given task
     *
     * @param sessionKey
     * @param projectWcTaskId
     * @param relationIds
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean saveWcTaskPredecessors(String sessionKey, String projectWcTaskId, Vector<String> relationIds) throws WebCenterRemoteException;

    /**
     * Loads tasks which has dependencies with one of the tasks in project.
     *
     * @param sessionKey
     * @param projectWcTaskId
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<WcTaskRelation> loadTaskRelationsWithPredecessors(String sessionKey, String projectWcTaskId) throws WebCenterRemoteException;

    /**
     * Deletes a list of relations
     *
     * @param sessionKey
     * @param itemsV
     * @return
     * @throws WebCenterRemoteException
     */
    public boolean deleteWcTaskRelations(String sessionKey, Vector<WcTaskRelation> itemsV) throws WebCenterRemoteException;
    
    /**
     * Deletes relations from the database by their ids
     *
     * @param sessionKey
     * @param idsV
     * @return true if deleting was successful. Otherwise false.
     * @throws WebCenterRemoteException
     */
    public boolean deleteWcTaskRelationsByID(String sessionKey, Vector<String> idsV) throws WebCenterRemoteException;

    /**
     * Load predecessors for tasks list
     * 
     * @param sessionKey
     * @param thisProjTasksV project external edit tasks
     * @return
     * @throws WebCenterRemoteException
     */
    public HashMap<String, Vector<String>> loadPredecessorsForTaskList(String sessionKey, Vector<ProjectWcTaskView> thisProjTasksV) throws WebCenterRemoteException;

    /**
     * Load successors for task list
     * 
     * @param sessionKey
     * @param thisProjTasksV
     * @return
     * @throws WebCenterRemoteException
     */
    public HashMap<String, Vector<String>> loadSuccessorsForTaskList(String sessionKey, Vector<ProjectWcTaskView> thisProjTasksV) throws WebCenterRemoteException;

    /**
     * Loads all project tasks this user is an assignee of
     * @param sessionKey
     * @param projectId
     * @param userId
     * @param alsoGroups
     * @param loadDeleted
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> getOwnedProjectTasks(String sessionKey, String projectId, String userId, boolean alsoGroups, boolean loadDeleted) throws WebCenterRemoteException;
    
    /**
     * Loads the tasks for which specified userId is the main assignee
     * @param sessionKey
     * @param projectId
     * @param userId
     * @param loadDeleted
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> getMainAssigneeOwnedProjectTasks(String sessionKey, String projectId, String userId, boolean loadDeleted) throws WebCenterRemoteException;

    /**
     * Shift date for list of tasks with given time.
     *
     * @param sessionId
     * @param tasks
     * @param aProjectId
     * @param aDays
     * @param aHours
     * @param aMins
     * @param aLimitDate
     * @param aShiftToFollow
     * @return tasks updated on the server side
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> shiftMultipleTaskDates(String sessionId, Vector<ProjectWcTaskView> tasks, String aProjectId, int aDays, int aHours, int aMins, Timestamp aLimitDate, int aShiftToFollow) throws WebCenterRemoteException;

    /**
     * Relaunches workflow process for a task which has workflow attached. Succeeds in case concurrent call has been generated and results of first call could
     * be returned.
     *
     * @param aSessionKey
     * @param aTaskId task which workflow needs to be started
     * @param aWorkflowId task type id
     * @return workflow process id
     */
    public String relaunchWorkflow(String aSessionKey, String aTaskId, String aProjectId, String aWorkflowId) throws WebCenterRemoteException;

    /**
     * Load full project tasks with extra data
     * @param sessionKey
     * @param projectId
     * @param loadDocs
     * @param loadPredecessors
     * @param loadSuccessors
     * @return
     * @throws WebCenterRemoteException
     */
    public TaskListViewContainer loadProjectWcTasksWithDocsAndDeps(String sessionKey, String projectId, boolean loadDocs, boolean loadPredecessors, boolean loadSuccessors,Vector<Criteria> criteria, String orderBy) throws WebCenterRemoteException;

    /**
     * Load project wc tasks count with passed attribute value. This method uses backwards search when checking for default attribute value.
     * @param sessionKey
     * @param projectId
     * @param attId
     * @param value
     * @return
     */
    public int countTasksWithAttrValue(String sessionKey, String projectId, String attId, String value) throws WebCenterRemoteException;

    /**
     * Loads task priority and additional data for it.
     *
     * @param sessionKey
     * @param tasks
     * @return
     * @throws com.valvonex.wc.ejb.WebCenterRemoteException
     */
    public Vector<ProjectWcTaskView> loadTaskOwnerRoleAssignmentData(String sessionKey, Vector<ProjectWcTaskView> tasks) throws WebCenterRemoteException;

    /**
     * Finds task types using specified specification id
     * @param sessionKey
     * @param specificationId
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<WcTaskType> findBySpecificationId(String sessionKey, String specificationId) throws WebCenterRemoteException;

    /**
     * Checks if the new assignee for specified task is valid for it
     * @param sessionKey
     * @param task
     * @param newAssigneeId
     * @return true or false if user is valid new assignee
     * @throws WebCenterRemoteException
     */
    public Pair<Boolean, String> isValidNewAssignee(String sessionKey, ProjectWcTask task, String newAssigneeId, boolean isAllLicensed) throws WebCenterRemoteException;
    
    /**
     * Starts task (process) on document version. Check task type if it contains in checklist item having initalize source hotfolder option set to true.
     * If so, starts workflow process on the found hotfolder.
     * If check license is true, than checks if current session user has license before starting process.
     * 
     * @param sessionKey
     * @param docVersionIds
     * @param checkPrivileges
     * @return
     * @throws WebCenterRemoteException
     */
    public List<ProjectWcTask> startTaskOnDocumentVersions(String sessionKey, Vector<String> docVersionIds, String projectId, boolean checkPrivileges) throws WebCenterRemoteException;
    
    /**
     * Loads all task's attribute values by attribute ID.
     *
     * @param sessionKey
     * @param taskId    the identifier of ProjectWcTask whose attribute values are to be loaded
     * @param projectId the identifier of Project for which the ProjectWcTask whose attribute values are to be loaded
     * @param attributeIdV
     * @return
     * @throws WebCenterRemoteException
     */
    public Vector<AttributeValueView> loadAttributesByAttributeIDs(String sessionKey, String taskId, String projectId, Collection<String> attributeIdV) throws WebCenterRemoteException;
    
    /**
     *
     * @param sessionKey
     * @param taskTypeId
     * @return task type modified time stamp
     * @throws WebCenterRemoteException
     */
    public java.sql.Timestamp getTaskTypeModifiedTimeStamp(String sessionKey, String taskTypeId) throws WebCenterRemoteException;

    /**
     * Finds task view by id. Task view contains basic data, without attachments and checklist.
     *
     * @param sessionKey
     * @param taskId
     * @return
     * @throws WebCenterRemoteException
     */
    public ProjectWcTaskView findTaskById(String sessionKey, String taskId)throws WebCenterRemoteException;
    
    /**
     * Creates task only for initizalizing comments. This way the additional discussion type is introduced beside task one's.
     *
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @return created task id
     * @throws WebCenterRemoteException
     */
    public String createTaskDiscussion(String sessionKey, String projectId, String taskId) throws WebCenterRemoteException;

    /**
     * Creates and starts a list of tasks on the specified document versions, given the task type id. Used by automator
     *
     * @param sessionKey
     * @param docVerIds
     * @param typeId
     * @return list of created tasks
     * @throws WebCenterRemoteException
     */
    public List<ProjectWcTask> createAndStartWcTask(String sessionKey, Vector<String> docVerIds, String typeId) throws WebCenterRemoteException;


    /**
     * Generates due date from attribute. Retrieve the task respecting the pass project and task id with the specific attribute date
     * When due date is present. Load all checklist items (modified etc.), if calculate due date option name enabled peform the calculation. Take care of shift to follow changes too.
     *
     * @param sessionKey
     * @param projectId
     * @param taskId
     * @param startDate
     * @return dueDate
     * @throws java.sql.SQLException
     */
    public Timestamp generateDueDateFromAttribute(String sessionKey, String projectId, String taskId, String startDate) throws SQLException ;

    /**
     * Checks if wctasktype has signed workflows
     * @return
     */
    public boolean hasSignedWorkflows() throws WebCenterRemoteException;

}

/*
 * Builds the bulk task data that the render framework shows in search results, filling one
 * DPTaskBulkData per call to load. Requested item IDs that pass IdGenerator.isIDFormat are read
 * from storage, and the rest become blank views for tasks still being created. load then adds
 * statuses, attributes, documents and task types, and in edit mode permissions and assignee
 * details. Most helpers queue lookups on a FetchHandler, fill maps in consume callbacks, run all
 * lookups with one loadAllAndGet, and on failure log it and return what was gathered. Step order
 * in load matters because later steps read what earlier ones put into the shared data object.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.task;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultLoader;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.TaskLoadCriteria;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateless local bean with bean-managed transactions, so no container transaction wraps these
 * reads; the public static helpers can also be called without an instance.
 */
@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPTaskResultLoader extends DPBaseResultLoader<DPTaskBulkData> {
	private static final Logger log = LogMgr.getLogger(DPTaskResultLoader.class);

	/**
	 * Injected manager used by the instance methods; the static helpers cannot reach this field
	 * and look the bean up themselves.
	 */
	@Inject
	private ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean;


	@Override
	public DPTaskBulkData load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields,
		Collection<String> itemsToLoad, RFDataObjectTypeEnum crawlType, boolean fullXmlDump, boolean extended,
		SearchTimingInfo timings, Set<String> fieldIdsEditable) throws IOException, SQLException {
		timings.startTimer("loadTaskData");

		DPTaskBulkData data = new DPTaskBulkData();
		// Must run first: it sets itemIdsToLoad, attributeIds, attrIdsEditable and the field
		// visibility that every later step consults.
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);

		timings.startTimer("Tasks - Basic Info");
		// The three flags tell the task query which user details to join, so creator and owner
		// data are fetched only when a matching column is visible; owner is needed for both the
		// owner and completedBy columns.
		data.tasks = loadTasksWithBasicInfo(ctx, userSessionId, itemsToLoad,
			data.isFieldVisible("db_creator"),
			data.isFieldVisible("db_owner") || data.isFieldVisible("db_completedBy"),
			data.isFieldVisible("db_owner_location"));
		// The map is built before initNewTasks runs, so it still holds any new task that
		// initNewTasks later drops from data.tasks.
		data.tasksMap = transformToMap(data.tasks);
		timings.stopTimer("Tasks - Basic Info");

		timings.startTimer("Tasks - Statuses");
		data.statusMap = loadTaskStatusses(data.tasks, ctx);
		timings.stopTimer("Tasks - Statuses");

		// Cascading attribute information is needed when scripts are shown, when any attribute is
		// editable or when any column starting with db_attr is visible.
		if (data.isFieldVisible("scripts") ||
			data.attrIdsEditable.size() > 0 ||
			data.isFieldWithPrefixVisible("db_attr")) {

			timings.startTimer("Tasks - cascading attributes");
			// Must run before the attributeIds check below, because it adds the parent attributes
			// of editable cascading dropdowns to data.attributeIds.
			loadAndSetCascadingAttributes(data, userSessionId, ctx);
			timings.stopTimer("Tasks - cascading attributes");

			timings.startTimer("Tasks - restricted reference properties");
			try {
				// A failure here only loses the restricting-attribute information; it is logged
				// and the rest of the result is still built.
				data.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap =
					loadRestrictingAttributesForReferencePropertiesRestrictedByParentContext(ctx,
						data.attributeCategoriesInformation.getAllDocumentReferenceAttributes());
			} catch (Exception e) {
				log.log(Level.SEVERE,
					"Failed to load \"RestrictingAttributesForReferencePropertiesRestrictedByParentContext\" information to display in search results",
					e);
			}
			timings.stopTimer("Tasks - restricted reference properties");
		}

		if (!data.attributeIds.isEmpty()) {
			timings.startTimer("Tasks - Load Attributes");
			data.attributeValueViewList = projectWcTaskMgrTMBean.loadAttributesViewByTasks(userSessionId,
				data.itemIdsToLoad, data.attributeIds);
			// The map is keyed by task ID and then by attribute ID; only attribute values that
			// exist for stored tasks appear in it.
			data.attrValueMap = transformToAttributeMap(data.attributeValueViewList);
			timings.stopTimer("Tasks - Load Attributes");

			/**
			 * The mechanism above does not return 'empty' base attribute values, so we have to add the
			 * specifications that are used for creating the attribute fields in the add task dialog, if a
			 * new task has just been created.
			 */
			Map<String, Map<String, BaseAttrValue>> taskCreationSpecifications =
				loadTaskCreationSpecifications(ctx, itemsToLoad);
			// putAll only adds or replaces entries keyed by new-task UIDs, which the stored-task
			// load above is not given, so entries for stored tasks are left as they are.
			data.attrValueMap.putAll(taskCreationSpecifications);
		}

		if (data.isFieldVisible("db_docNames")) {
			timings.startTimer("Tasks - Load Documents");
			data.projectTaskDocuments =
				projectWcTaskMgrTMBean.loadProjectWcTaskDocuments(userSessionId, data.itemIdsToLoad, null);
			timings.stopTimer("Tasks - Load Documents");
		}

		timings.startTimer("Tasks - Task Type");
		// Task types must be set before initNewTasks, which drops new tasks without a type and
		// copies its defaults from the type into the rest.
		loadAndSetTaskTypes(data.tasks, ctx);
		timings.stopTimer("Tasks - Task Type");

		// Returns true only if at least one new task kept its task type and was filled in.
		boolean hasNotYetCreatedTasks = initNewTasks(ctx, data);


		if (data.isFieldVisible("db_creator") && hasNotYetCreatedTasks) {
			// only for new tasks
			UserDB userDB = new UserDB();
			User currentUser = new User();
			// A failed load leaves currentUser null, so new tasks then get a null creator instead
			// of an empty User object.
			if (!userDB.load(ctx, searchuser.getUserId(), currentUser)) {
				currentUser = null;
			}
			User currentUserDelegate = new User();
			// The delegate is loaded only when the search user has a delegate ID; without one, or
			// if loading fails, the delegate stays null.
			if (!StringUtils.checkForValue(searchuser.getDelegateId()) ||
			!userDB.load(ctx, searchuser.getDelegateId(), currentUserDelegate)) {
				currentUserDelegate = null;
			}

			// This sets the creator and delegate on every new task left in data.tasks.
			for (ProjectWcTaskView taskView : data.tasks) {
				// Stored tasks already carry the creator read from the database, so only the
				// new-task views get the current user.
				if (IdGenerator.isIDFormat(taskView.getObjectID())) {
					continue;
				}
				taskView.setTaskCreator(currentUser);
				taskView.setTaskCreatorDelegate(currentUserDelegate);
			}
		}

		if (data.editingEnabled) {
			timings.startTimer("Tasks - Permissions");
			// if client requires editmode
			Pair<Map<String, Project>, Map<String, Boolean>> projectsAndPermissions =
				loadProjectsAndTaskPermissions(data.tasks, userSessionId, ctx);
			// projIdToProject must be set before loadProjectWithStatusMap, which reads projects
			// from it by project ID.
			data.projIdToProject = projectsAndPermissions.getLeft();
			data.hasChangeTaskPermissionMap = projectsAndPermissions.getRight();

			data.isTaskAssigneeMap = loadTaskAssignees(data.tasks, userID);
			data.mainAssigneeMap = loadMainAssignees(data.tasks, ctx);
			data.isUserSignoffOnCompletionNeededMap = loadUserSignoffOnCompletion(data.tasks, userSessionId, ctx);

			if (data.isFieldVisibleAndEditable("db_owner")) {
				// Assignee validity is computed only when the owner column is both visible and
				// editable, since it costs one manager call per task.
				data.isValidNewAssigneeMap = loadValidAssignees(data.tasks, userSessionId, userID, ctx);
			}

			data.isProjectStatusActiveMap = loadProjectWithStatusMap(data.tasks, data.projIdToProject, ctx);
			timings.stopTimer("Tasks - Permissions");
		}

		timings.stopTimer("loadTaskData");
		return data;
	}

	/**
	 * Returns statuses keyed by status ID, so tasks sharing a status share one entry. Tasks with
	 * an empty status ID are skipped, and a lookup that yields null adds nothing. New tasks carry
	 * the fixed status ID set in forNewTaskMakeInitialTaskView and are resolved here like the
	 * others.
	 */
	private Map<String, WcStatus> loadTaskStatusses(Vector<ProjectWcTaskView> tasks, AppContext ctx) {
		Map<String, WcStatus> statusMap = new HashMap<String, WcStatus>();
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		WcStatusDB statusDB = new WcStatusDB();
		for (ProjectWcTaskView task : tasks) {
			if (StringUtils.checkForValue(task.getStatusID())) {
				statusDB.load(fh, ctx, task.getStatusID())
					.errorsBubbleTo(fetchResult)
					.consume(status -> {
						if (status != null) {
							statusMap.put(task.getStatusID(), status);
						}
					});
			}
		}
		try {
			// The map is filled by the consume callbacks, so it is complete only after this call
			// returns; on an exception the partial map is returned.
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load task statuses", e);
		}
		return statusMap;
	}

	/**
	 * Normally the task creation specifications are only fetched together with a task itself.
	 * However when a new task is being created, there are no finished tasks,
	 * hence this call to fetch these specifications.
	 * 
	 * @param ctx
	 *        The AppContext to use for calling SQL.
	 *        
	 * @param itemsToLoad
	 *        A list of item object ids.
	 */
	private Map<String, Map<String, BaseAttrValue>> loadTaskCreationSpecifications(AppContext ctx,
		Collection<String> itemsToLoad) throws SQLException {
		Map<String, Map<String, BaseAttrValue>> result = new HashMap<String, Map<String, BaseAttrValue>>();

		// Only UIDs recognised by ItemUidUtils.isNewTaskUid get specifications; stored task IDs
		// are ignored here.
		List<String> newTaskIds =
			itemsToLoad.stream().filter(ItemUidUtils::isNewTaskUid).collect(Collectors.toList());
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		for (String newTaskId : newTaskIds) {

			Vector<WcTaskTypeSpecificationView> specList = new Vector<>();
			String taskTypeId = ItemUidUtils.getTaskTypeId(newTaskId);
			// The task type ID is read from the new-task UID itself, so it needs no prior task
			// load.
			taskTypeDB.loadSpecifications(ctx, taskTypeId, specList, null);

			Map<String, BaseAttrValue> attrs = new HashMap<String, BaseAttrValue>();
			// Each specification becomes a BaseAttrValue holding only its attribute, keyed by the
			// specification's object ID, which gives the add-task dialog empty fields to render.
			specList.stream().forEach((spec) -> {
				BaseAttrValue val = new BaseAttrValue();
				val.setAttribute(spec.getSpecification());
				attrs.put(spec.getSpecification().getObjectID(), val);
			});
			result.put(newTaskId, attrs);
		}

		return result;
	}

	/**
	* Create a Maps of Maps of the attributes by task id, attributeValueViewList structure.
	*/
	private Map<String, Map<String, BaseAttrValue>>
		transformToAttributeMap(Map<String, Vector<AttributeValueView>> attributeValueViewList) {
		Map<String, Map<String, BaseAttrValue>> attrValueMap =
			new HashMap<String, Map<String, BaseAttrValue>>();
		if (attributeValueViewList != null) {
			for (Map.Entry<String, Vector<AttributeValueView>> entry : attributeValueViewList.entrySet()) {
				Map<String, BaseAttrValue> entryMap = new HashMap<String, BaseAttrValue>();
				for (AttributeValueView valview : entry.getValue()) {
					BaseAttrValue val = valview.getValue();
					entryMap.put(val.getAttributeID(), val);
				}
				attrValueMap.put(entry.getKey(), entryMap);
			}
		}
		return attrValueMap;
	}

	/**
	 * Loads the type of every task, new tasks included, and stores it on the task view through the
	 * callback. If loadAllAndGet fails, some tasks may keep no type, and initNewTasks then drops
	 * those that are new.
	 */
	private void loadAndSetTaskTypes(Vector<ProjectWcTaskView> tasks, AppContext ctx) {
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		for (ProjectWcTaskView task : tasks) {
			taskTypeDB.load(fh, ctx, task.getTaskTypeID())
				.errorsBubbleTo(fetchResult)
				.consume(loaded -> {
					task.setTaskType((WcTaskType) loaded);
				});
		}
		try {
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load task types", e);
		}
	}

	/**
	 * Only stored tasks with both task and project IDs get an entry. A task without a main
	 * assignee gets an explicit null value, so the key is still present, while assignee groups are
	 * loaded together and filled in by callback.
	 */
	private Map<String, Group> loadMainAssignees(Vector<ProjectWcTaskView> tasks, AppContext ctx) {
		Map<String, Group> mainAssigneeMap = new HashMap<String, Group>();
		GroupDB groupDB = new GroupDB();
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		for (ProjectWcTaskView task : tasks) {
			String taskId = task.getObjectID();
			String projId = task.getProjectID();
			if (!IdGenerator.isIDFormat(taskId)) {
				continue;
			}
			if (StringUtils.checkForValue(taskId) && StringUtils.checkForValue(projId)) {
				String mainAssigneeId = task.getMainAssigneeID();
				if (StringUtils.checkForValue(mainAssigneeId)) {
					groupDB.load(fh, ctx, mainAssigneeId)
						.errorsBubbleTo(fetchResult)
						.consume(loaded -> {
							mainAssigneeMap.put(taskId, loaded);
						});
				} else {
					mainAssigneeMap.put(taskId, null);
				}
			}
		}
		try {
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load task permissions", e);
		}
		return mainAssigneeMap;
	}

	/**
	 * Calls the manager once per task, synchronously, and keeps only the boolean half of its
	 * returned pair. The second argument handed to isValidNewAssignee is the given user ID.
	 */
	private Map<String, Boolean> loadValidAssignees(Vector<ProjectWcTaskView> tasks, String userSessionId,
		String userID, AppContext ctx) {
		Map<String, Boolean> isValidNewAssigneeMap = new HashMap<String, Boolean>();
		for (ProjectWcTaskView task : tasks) {
			String taskId = task.getObjectID();
			String projId = task.getProjectID();
			if (StringUtils.checkForValue(taskId) && StringUtils.checkForValue(projId)) {
				boolean isValidAss = projectWcTaskMgrTMBean
					.isValidNewAssignee(userSessionId, task, userID, false).getLeft();
				isValidNewAssigneeMap.put(taskId, isValidAss);
			}
		}
		return isValidNewAssigneeMap;
	}

	/**
	 * Password settings are loaded once and shared by all tasks. Each task with both task and
	 * project IDs maps to the signature settings the manager returns for it, and the session is
	 * authenticated again for each such task.
	 */
	private Map<String, ElectronicSignatureSettings> loadUserSignoffOnCompletion(Vector<ProjectWcTaskView> tasks,
		String userSessionId, AppContext ctx) throws SQLException {
		Map<String, ElectronicSignatureSettings> isUserSignoffOnCompletionNeededMap =
			new HashMap<String, ElectronicSignatureSettings>();
		PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
		PasswordSettings passwordSettings = new PasswordSettings();
		passwordSettingsDB.load(ctx, passwordSettings);
		for (ProjectWcTaskView task : tasks) {
			// check if it should display user signoff on completion message or not
			String taskId = task.getObjectID();
			String projId = task.getProjectID();
			if (StringUtils.checkForValue(taskId) && StringUtils.checkForValue(projId)) {
				isUserSignoffOnCompletionNeededMap.put(taskId,
					projectWcTaskMgrTMBean.getTaskCompletionSignatureSettings(
						AccessControlMgr.getInstance().authenticate(userSessionId), passwordSettings, task));
			}
		}
		return isUserSignoffOnCompletionNeededMap;
	}

	private void loadAndSetCascadingAttributes(DPTaskBulkData data, String userSessionId, AppContext ctx) {
		// attribute cascading dropdown functionality

		// Map<Item ID, parsed task type category>
		Map<String, CascadingDropdownsCache.ParsedCategory> itemIdToParsedCategoryXmlMap = new HashMap<>();

		// Each task ID maps to the parsed category of its task type, taken from the shared
		// CascadingDropdownsCache singleton, which both parses and caches it.
		data.tasks.forEach(task -> {
			String taskTypeId = task.getTaskTypeID();
			itemIdToParsedCategoryXmlMap.put(task.getObjectID(), CascadingDropdownsCache.getInstance()
				.getParsedTaskTypeAndCache(ctx, userSessionId, taskTypeId));
		});

		data.attributeCategoriesInformation =
			parseAndLoadAttributeCategoriesInformation(ctx, itemIdToParsedCategoryXmlMap);

		// also load the parent attributes, because they are the ones triggering the cascading dropdown menu
		Set<String> cascadingAttributeIdsToLoad = data.attributeCategoriesInformation
			.getAllDependentCascadingAttributeIdsForEditableAttributes(data.attrIdsEditable);
		for (String attId : cascadingAttributeIdsToLoad) {
			// The contains check keeps attributeIds free of duplicates when a parent attribute was
			// already requested.
			if (!data.attributeIds.contains(attId)) {
				data.attributeIds.add(attId);
			}
		}
	}

	/**
	 * Certain fields of a task are still missing, extract them from the task type.
	 * 
	 * @return whether the base tasks vector contained at least one not stored item.
	 */
	private boolean initNewTasks(AppContext ctx, DPTaskBulkData data) {
		boolean hasNotYetCreatedTasks = false;
		Iterator<ProjectWcTaskView> iterator = data.tasks.iterator();
		while (iterator.hasNext()) {
			ProjectWcTaskView taskView = iterator.next();
			// assert: the objectID of all tasks is never null here, because loadTasksWithBasicInfo already made it correct
			if (IdGenerator.isIDFormat(taskView.getObjectID())) {
				continue;
			}

			// A new task whose type did not load cannot be filled from its type, so it is removed
			// from data.tasks.
			if (taskView.getTaskType() == null) {
				iterator.remove();
				continue;
			}
			hasNotYetCreatedTasks = true;
			forNewTaskFillTaskView(ctx, taskView);
		}
		return hasNotYetCreatedTasks;
	}

	/**
	 * The project ID comes from the contextUid part of the new-task UID and the task type ID from
	 * the same UID. The status is a fixed status ID, the task is not complete, and all dates and
	 * the modification stamp are null.
	 */
	private static ProjectWcTaskView forNewTaskMakeInitialTaskView(AppContext ctx, String newTaskId) {
		// A new task is being created
		String taskTypeId = ItemUidUtils.getTaskTypeId(newTaskId);
		String projectId = ItemUidUtils.extractUid(newTaskId, "contextUid");

		// empty task. The task type specifies the rest...
		ProjectWcTaskView taskView = new ProjectWcTaskView();
		taskView.setObjectID(newTaskId);
		taskView.setDescription("");
		String firstInProgressStatus = "00001_0000000001";
		taskView.setStatusID(firstInProgressStatus);
		taskView.setProjectID(projectId);
		taskView.setTaskTypeID(taskTypeId);
		taskView.setTaskComplete(false);
		taskView.setEstimatedDate(null);
		taskView.setStartedDate(null);
		taskView.setActualCompletedDate(null);
		taskView.setModTimeStamp(null);
		return taskView;
	}

	private static void forNewTaskFillTaskView(AppContext ctx, ProjectWcTaskView taskView) {
		// the objectID is never null here, because for a new task creation,
		// the assigned id string usually is something else but IdGenerator.isIDFormat is false.
		WcTaskType tt = taskView.getTaskType();

		// The task name is the type name with "_X" appended, for example a type named Review
		// yields Review_X.
		taskView.setName(tt.getTaskTypeName() + "_X");
		taskView.setTaskType(tt);
		taskView.setIsWorkflowTask(tt.isWorkflow());
		// lead time in milliseconds: days and hours of the task type
		taskView.setLeadTime((tt.getApproximateLengthOfTask() * 24 + tt.getApproximateTime()) * 3600 * 1000);

		// The due date link and offset are copied only when the type links its due date to an
		// attribute; otherwise they keep the values of the fresh view.
		if (tt.hasDueDateAttributeLink()) {
			taskView.setDueDateAttributeID(tt.getDueDateAttributeID());
			taskView.setDueDateOffset(tt.getDueDateOffset());
		}

		// With restricted assignees the type's main assignee becomes the owner, marked by the true
		// flag; without a main assignee, or without restriction, the owner is cleared.
		if (tt.isRestrictAssignees()) {
			taskView.setMainAssigneeID(tt.getMainAssigneeID());
			if (tt.getMainAssigneeID() != null) {
				taskView.setOwner(tt.getMainAssigneeID(), true);
			} else {
				taskView.setOwner(null, false);
			}
		} else {
			taskView.setOwner(null, false);
		}
	}

	/**
	 * Loads the initial data for all tasks. For each {@code id} of all {@code itemsToLoad}: create an
	 * instance of {@link ProjectWcTaskView}.
	 * 
	 * @return the task vector containing the initial data.
	 */
	public static Vector<ProjectWcTaskView> loadTasksWithBasicInfo(AppContext ctx, String userSessionId,
		Collection<String> itemsToLoad, boolean loadTaskCreator, boolean loadTaskOwner,
		boolean loadTaskOwnerLocation) {
		// The method is static, so it looks the manager bean up instead of using the injected
		// field.
		ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);

		Vector<String> idsToLoad = new Vector<String>();
		Vector<ProjectWcTaskView> results = new Vector<ProjectWcTaskView>();
		for (String id : itemsToLoad) {
			// IDs that are not in stored-object format are treated as new-task UIDs and become
			// blank views without any database access.
			if (!IdGenerator.isIDFormat(id)) {
				// not a valid object ID
				results.add(forNewTaskMakeInitialTaskView(ctx, id));
			} else {
				idsToLoad.add(id);
			}
		}

		// All stored IDs are loaded in a single call that skips permission checks. The result
		// holds the new-task views first, in input order, followed by the loaded tasks.
		if (idsToLoad.size() > 0) {
			TaskLoadCriteria taskLoadCriteria = new TaskLoadCriteria();
			taskLoadCriteria.setLoadTaskCreator(loadTaskCreator);
			taskLoadCriteria.setLoadTaskOwner(loadTaskOwner);
			taskLoadCriteria.setLoadTaskOwnerLocation(loadTaskOwnerLocation);
			results.addAll(projectWcTaskMgrTMBean.loadWcTasksByIds_NoPermissionsCheck(userSessionId,
				idsToLoad, taskLoadCriteria));
		}
		return results;
	}

	/**
	* Create map of the tasks by object ID.
	*/
	public static Map<String, ProjectWcTaskView> transformToMap(Vector<ProjectWcTaskView> tasks) {
		Map<String, ProjectWcTaskView> map = new HashMap<String, ProjectWcTaskView>();
		for (ProjectWcTaskView task : tasks) {
			map.put(task.getObjectID(), task);
		}
		return map;
	}

	/**
	 * Determines if a {@code userID} is a task assignee for the given {@code tasks}.
	 * 
	 * @return {@code Map<TaskId,isTaskAssignee>}.
	 */
	public static Map<String, Boolean> loadTaskAssignees(Vector<ProjectWcTaskView> tasks, String userID) {
		// Only stored task IDs are passed to the query, so the returned map has no entries for new
		// tasks.
		return EjbSetup.withContext((ctx) -> {
			return new ProjectWcTaskMgrDB().isUserTaskAssignee(ctx,
				tasks.stream()
					.map(BaseObject::getObjectID)
					.filter((taskId) -> IdGenerator.isIDFormat(taskId))
					.collect(Collectors.toSet()),
				userID);

		});
	}

	/**
	 * Extracts and loads the projects of the given tasks and returns (in this order):
	 * <ol>
	 * <li>the projects Mapped via project id
	 * <li>map of tasks to CHANGETASK permission. Only loads tasks that have valid ids, other permissions
	 * map id will contain a true result.
	 * </ol>
	 */
	public static Pair<Map<String, Project>, Map<String, Boolean>> loadProjectsAndTaskPermissions(
		Vector<ProjectWcTaskView> tasks, String userSessionId, AppContext ctx) {
		Map<String, Project> projects = new HashMap<String, Project>();
		Map<String, Boolean> hasChangeTaskPermissionMap = new HashMap<String, Boolean>();
		ProjectDB projectDB = new ProjectDB();
		FetchHandler fh = new FetchHandler();
		FetchResult<Void> fetchResult = FetchResult.nop();
		for (ProjectWcTaskView task : tasks) {
			String taskId = task.getObjectID();
			String projId = task.getProjectID();
			if (StringUtils.checkForValue(taskId) && StringUtils.checkForValue(projId)) {
				if (IdGenerator.isIDFormat(taskId)) {
					EjbSetup.withContextNoReturn((ctxt, ejbsetup) -> {
						ejbsetup.analyzeProjectPermission(fh, userSessionId, task.getProjectID(),
							Permission.CHANGETASK)
							.errorsBubbleTo(fetchResult)
							.consume(loaded -> {
								hasChangeTaskPermissionMap.put(taskId, loaded);
							});
					});
				} else {
					hasChangeTaskPermissionMap.put(taskId, true);
				}
				// A project shared by several tasks is queued once per task; the map keeps one
				// entry per project ID.
				projectDB.load(fh, ctx, projId)
					.errorsBubbleTo(fetchResult)
					.consume(loaded -> {
						projects.put(projId, loaded);
					});
			}
		}
		try {
			fh.loadAllAndGet(fetchResult);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load task permissions", e);
		}
		return new Pair<>(projects, hasChangeTaskPermissionMap);
	}

	/**
	 * For the project of each task, insert whether the project status is active.
	 * 
	 * @return {@code Map<ProjectId,isActive>}
	 */
	public static Map<String, Boolean> loadProjectWithStatusMap(Vector<ProjectWcTaskView> tasks,
		Map<String, Project> projects, AppContext ctx) {
		Map<String, Boolean> isProjectStatusActiveMap = new HashMap<String, Boolean>();
		ProjectStatusesDB projectStatusesDB = new ProjectStatusesDB();
		try {
			// Custom project statuses are read once and used for every project lookup below.
			Map<String, CustomProjectStatus> projectStatusMap = projectStatusesDB.getCustomProjectStatuses(ctx);
			for (ProjectWcTaskView task : tasks) {
				String taskId = task.getObjectID();
				String projId = task.getProjectID();
				if (StringUtils.checkForValue(taskId) && StringUtils.checkForValue(projId)) {
					// The project must already be in the given map, normally the one produced by
					// loadProjectsAndTaskPermissions. Any exception stops the loop, is logged, and
					// returns the entries gathered so far.
					Project project = projects.get(projId);
					boolean isProjActive = project.isProjectStatusActive(projectStatusMap);
					// Keyed by project ID, so tasks in the same project write the same entry
					// again.
					isProjectStatusActiveMap.put(projId, isProjActive);
				}
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Could not load task permissions", e);
		}
		return isProjectStatusActiveMap;
	}

}

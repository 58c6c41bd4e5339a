/*
 * Runs a workflow node that creates project tasks of a configured task type and then waits until
 * those tasks reach a status listed as one of the node's outputs. The editor-facing methods
 * describe the node's parameter tabs as parallel arrays of keys, defaults and types. Execute
 * optionally repeats over attribute values, turns the assignee settings into one or more owners,
 * creates or reuses a task per owner, and registers each task id as a trigger and as a sub-task
 * entry in iData. Task changes arrive through handleTrigger or handleBootTrigger and go to
 * handleTaskUpdate, which records sub-task status and emits output data with filtered documents
 * once no sub-task is still waiting. During enrichWorkflowNode the field
 * currentTaskTypeSpecifications maps specification ids to names, or names to ids, and is cleared
 * again afterwards.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.WCTaskTypeCache;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.mail.EmailLanguageMgr;
import com.dorviza.webcenter.mail.xml.NotificationXMLUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationView;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFEngineUtl;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.eng.WF_TWFResource;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extends the notification executer so the notification tab can reuse the inherited
 * sendNotification, with a helper subclass that adds task-specific smartnames.
 */
public class WFEngineNewTaskExecuter extends WFEngineAbstractNotificationExecuter
{
	/**
	 * Static and shared by all instances, and filled once by the static block below.
	 * checkParameterStringValue passes names found here to the superclass; any other unlisted name
	 * is treated as a task-type specification and renamed.
	 */
	private static Vector<String> sOtherOptionNames = new Vector<String>(); // these options should be specified by the user and not from the specifications

	/**
	 * These six menu keys are also the switch labels in getParameterKeys, getParameterClasses and
	 * getParameterTypes, so for each menu the three returned arrays must keep the same length and
	 * order.
	 */
	private static final String TASKTABPARAMETERS = "task.tab.parameters";
	private static final String TASKTABSPECIFICATIONS = "task.tab.specifications";
	private static final String TASKTABDUEDATE = "task.tab.duedate";
	private static final String TASKTABOUTPUT = "task.tab.output";
	private static final String TASKTABITERATE = "task.tab.iterate";
	private static final String TASKTABNOTIFICATION = "task.tab.notification";


	/**
	 * Non-null only while enrichWorkflowNode runs. It maps specification id to name when the node
	 * holds a task type id, and name to id when it holds a task type name.
	 * resolveSpecificationNames reads it, so it only holds data for the node currently being
	 * enriched.
	 */
	private Map<String, String> currentTaskTypeSpecifications = null;

	static
	{
		// Lists nested sub-parameter keys such as attribute, offset and the notif entries along
		// with the top-level ones, so none of them is taken for a specification id.
		String[] otheroptionnames = new String[] { "task.name", "task.description", "task.leaddays", "task.leadtime", "task.failifexists", "task.outputfiles",
				"task.fileregex", "task.assignee", "task.leadreference", "task.minleaddays", "task.minleadtime", "task.duedateflexiblepercentage",
				"task.duedateoption", "task.duedateflexiblereference", "task.leadplanning", "task.duedatelinked", "task.duedatelinkedtt", "task.duedateprojectdate",
				"attribute", "offset", "task.group.assignment", "task.role.assignment", "task.iterateAttribute", "task.iterateOrNot", "task.notification", "notif.to", "notif.subject", "notif.message"

		};

		for (int i = 0; i < otheroptionnames.length; i++)
		{
			sOtherOptionNames.add(otheroptionnames[i]);
		}

	}

	@Override
	public void handleCancel(WF_TTaskExecution task, Collection<String> triggersToCancel) throws Exception
	{
		// Sub-tasks are cleared first, so the error token built from iData carries no sub-task
		// entries. It then goes out as error 999 on the @AnyError@ output before the token is
		// consumed.
		iData.removeAllSubTasks();
		WFEngineTokenData outdata = new WFEngineTokenData(iData.getData());
		outdata.addError(999, "wferror.wfcanceled");
		task.addOutData("@AnyError@", outdata);
		task.getWFToken().setConsumed();

		// delete tasks
		for (String trigger : triggersToCancel)
		{
			// Triggers are the ids of the created tasks (see handleCreatedTasks), so the same
			// string both unregisters the trigger and names the task to delete.
			task.removeDepTrigger(trigger);
			getProjectWcTaskMgr().doDeleteProjectWcTask(getWebCenterContext(), new Operator("SYSTEM_000000001"), trigger, false);

		}
	}

	@Override
	public String getType()
	{
		return "wctask";
	}

	@Override
	public String getIcon()
	{
		return "/custom/workflow/start-point.png";
	}

	@Override
	public boolean isTransparent()
	{
		return false;
	}

	@Override
	public boolean isUpdatingTokenData()
	{
		return true;
	}

	@Override
	public String[] getMenus()
	{
		return new String[] { TASKTABPARAMETERS, TASKTABSPECIFICATIONS, TASKTABDUEDATE, TASKTABITERATE, TASKTABNOTIFICATION, TASKTABOUTPUT };
	}

	@Override
	public String[] getParameterKeys(String menu)
	{
		String[] retval = new String[0];
		// A menu that matches no label returns an empty array. A null menu throws
		// NullPointerException, because a switch on a null String does.
		switch (menu)
		{
		case TASKTABPARAMETERS:
			// Positions line up with the six defaults in getParameterClasses and the six types in
			// getParameterTypes; for example task.assignee is last in all three and is a radio
			// with a Pair default.
			retval = new String[] { "task.type", "task.name", "task.description", "task.status", "task.failifexists", "task.assignee" };
			break;
		case TASKTABSPECIFICATIONS:
			retval = new String[] { "task.specifications" };
			break;
		case TASKTABDUEDATE:
			retval = new String[] { "task.duedateoption", "task.minleaddays", "task.minleadtime" };
			break;
		case TASKTABITERATE:
			retval = new String[] { "task.iterateOrNot" };
			break;
		case TASKTABNOTIFICATION:
			retval = new String[] { "task.notification" };
			break;
		case TASKTABOUTPUT:
			retval = new String[] { "task.outputfiles", "task.fileregex" };
			break;
		}
		return retval;
	}

	@Override
	public Object[] getParameterClasses(String menu)
	{
		Object[] retval = new Object[0];
		switch (menu)
		{
		case TASKTABPARAMETERS:
		{
			// build collection of assignees
			WFEngineParameterWrapper taskrole = new WFEngineParameterWrapper("task.role", "Roles", "invprojectmgr");
			// The role defaults, invprojectmgr and task.role.oneOfRole, are also the values
			// checkAssigneeAndCreateTasks falls back to when these parameters are empty or
			// missing.
			WFEngineParameterWrapper assignToRole = new WFEngineParameterWrapper("task.role.assignment", "RoleAssignment", "task.role.oneOfRole");
			WFEngineParameterWrapper[] selectRoles = { taskrole, assignToRole };

			WFEngineParameterWrapper taskGroup = new WFEngineParameterWrapper("task.group", "Groups", "");
			WFEngineParameterWrapper assignToGroup = new WFEngineParameterWrapper("task.group.assignment", "GroupAssignment", "task.group.oneOfGroup");
			WFEngineParameterWrapper[] selectGroups = { taskGroup, assignToGroup };

			WFEngineParameterWrapper taskuser = new WFEngineParameterWrapper("task.user", "Users", "");
			WFEngineParameterWrapper[] selectUser = { taskuser };

			// Each radio choice key maps to the sub-parameters shown for that choice. The Pair
			// below names task.Atyperole as the default choice, which matches the fallback in
			// checkAssigneeAndCreateTasks.
			Hashtable<String, WFEngineParameterWrapper[]> assignee = new Hashtable<String, WFEngineParameterWrapper[]>();

			assignee.put("task.Atyperole", selectRoles);
			assignee.put("task.Btypegroup", selectGroups);
			assignee.put("task.Ctypeuser", selectUser);

			// Defaults in the order of the keys for this menu: empty type, name and description, a
			// fixed initial status id, failifexists off, and the assignee radio.
			retval = new Object[] { "", "", "", "00001_0000000002", false, new Pair<Hashtable, String>(assignee, "task.Atyperole") };
		}
			break;
		case TASKTABSPECIFICATIONS:
			retval = new Object[] { "" };
			break;
		case TASKTABDUEDATE:
		{

			// Fixed-lead fields. Empty lead days and lead time parse to 0 through the
			// NumberFormatException handlers in calculateAndSetDueDateAndLeadTime, and the
			// reference defaults to the now smartname.
			WFEngineParameterWrapper basedOnDate = new WFEngineParameterWrapper("task.leadreference", "Data", "<now/>");
			WFEngineParameterWrapper leadDate = new WFEngineParameterWrapper("task.leaddays", "String", "");
			WFEngineParameterWrapper leadTime = new WFEngineParameterWrapper("task.leadtime", "String", "");
			WFEngineParameterWrapper leadPlanning = new WFEngineParameterWrapper("task.leadplanning", "Enum", new String[] { "task.leadplanningforwards",
					"task.leadplanningbackwards" });
			WFEngineParameterWrapper[] fixedLead = { basedOnDate, leadDate, leadTime, leadPlanning };

			// Flexible fields. The reference defaults to the task due date smartname, and 20 is
			// read as a percentage of working hours, so it becomes 0.2.
			WFEngineParameterWrapper flexReference = new WFEngineParameterWrapper("task.duedateflexiblereference", "String", "<tname.taskduedate/>");
			WFEngineParameterWrapper flexPercentage = new WFEngineParameterWrapper("task.duedateflexiblepercentage", "String", "20");
			WFEngineParameterWrapper[] flexibleLead = { flexReference, flexPercentage };

			WFEngineParameterWrapper projectDate = new WFEngineParameterWrapper("task.duedateprojectdate", "DateTimePicker", "");
			WFEngineParameterWrapper[] linkedDate = { projectDate };

			Hashtable<String, WFEngineParameterWrapper[]> dueDate = new Hashtable<String, WFEngineParameterWrapper[]>();
			dueDate.put("task.duedatefixed", fixedLead);
			dueDate.put("task.duedateflexible", flexibleLead);
			// This choice has no sub-parameters, because the attribute and offset come from the
			// task type itself.
			dueDate.put("task.duedatelinkedtt", new WFEngineParameterWrapper[0]);
			dueDate.put("task.duedatelinked", linkedDate);

			// The trailing "0" and "0" are the defaults for task.minleaddays and task.minleadtime,
			// which means no minimum lead.
			retval = new Object[] { new Pair<Hashtable, String>(dueDate, "task.duedateoption"), "0", "0" };
		}
			break;
		case TASKTABITERATE:
		{
			Hashtable<String, WFEngineParameterWrapper[]> iterateOrNot = new Hashtable<String, WFEngineParameterWrapper[]>();

			WFEngineParameterWrapper iterateAttribute = new WFEngineParameterWrapper("task.iterateAttribute", "Attribute", "");
			iterateOrNot.put("task.iterate", new WFEngineParameterWrapper[] { iterateAttribute });
			iterateOrNot.put("task.iterateNot", new WFEngineParameterWrapper[0]);

			// Defaults to task.iterateNot, which is also Execute's fallback when the parameter is
			// empty.
			retval = new Object[] { new Pair<Hashtable, String>(iterateOrNot, "task.iterateNot") };
		}
			break;
		case TASKTABNOTIFICATION:
		{
			Hashtable<String, WFEngineParameterWrapper[]> notificationSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();

			WFEngineParameterWrapper notifTo = new WFEngineParameterWrapper("notif.to", "String", "<currenttaskownerid/>");
			WFEngineParameterWrapper notifSubject = new WFEngineParameterWrapper("notif.subject", "String", "");
			WFEngineParameterWrapper notifMessage = new WFEngineParameterWrapper("notif.message", "HTML", "");

			notificationSubComponents.put("visible", new WFEngineParameterWrapper[] { notifTo, notifSubject, notifMessage });

			// A checkbox whose default is false. Its sub-parameters sit under the "visible" key
			// and are shown when it is checked.
			Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> notifactionCheckbox = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(
					notificationSubComponents, false);

			retval = new Object[] { notifactionCheckbox };

		}
			break;
		case TASKTABOUTPUT:
		{
			// The Enum choices for task.outputfiles, then "*" as the default task.fileregex that
			// addTaskDocumentsToOutputData passes to WFEngineUtl.matches.
			String[] folderchoice = new String[] { "task.outputfiles.allfiles", "task.outputfiles.newfiles", "task.outputfiles.nofiles" };
			String defaultvalue = "*";
			retval = new Object[] { folderchoice, defaultvalue };

		}
			break;
		}
		return retval;
	}

	@Override
	public String[] getParameterTypes(String menu)
	{
		String[] retval = new String[0];
		switch (menu)
		{
		case TASKTABPARAMETERS:
			// One type per key of the same menu in getParameterKeys, in the same order.
			retval = new String[] { "ReadOnlyString", "String", "String", "TaskStatus", "Boolean", "radio" };
			break;
		case TASKTABDUEDATE:
			retval = new String[] { "radio", "String", "String" };
			break;
		case TASKTABSPECIFICATIONS:
			retval = new String[] { "TaskTypeSpecifications" };
			break;
		case TASKTABITERATE:
			retval = new String[] { "radio" };
			break;
		case TASKTABNOTIFICATION:
			retval = new String[] { "Boolean" };
			break;
		case TASKTABOUTPUT:
			retval = new String[] { "Enum", "String" };
			break;

		}
		return retval;
	}

	@Override
	public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames()
	{
		// Declares which extra smartnames each notification field offers.
		// CurrentTaskNotificationSmartnameHelper fills their values for each task when the
		// notification is sent.
		Map<String, Collection<WFEngineCustomSmartnameWrapper>> customSmartnames = new HashMap<String, Collection<WFEngineCustomSmartnameWrapper>>();

		WFEngineCustomSmartnameWrapper currentTaskAssignee = new WFEngineCustomSmartnameWrapper("currenttaskownerid", "emailcat");
		WFEngineCustomSmartnameWrapper currentTaskDueDate = new WFEngineCustomSmartnameWrapper("currenttaskduedate", "dateCategory");
		WFEngineCustomSmartnameWrapper currentTaskLink = new WFEngineCustomSmartnameWrapper("currenttasklink", "linkscat");
		WFEngineCustomSmartnameWrapper currentTaskID = new WFEngineCustomSmartnameWrapper("currenttaskid", "taskcat");

		Collection<WFEngineCustomSmartnameWrapper> toField = new ArrayList<WFEngineCustomSmartnameWrapper>();
		toField.add(currentTaskAssignee);
		customSmartnames.put("notif.to", toField);

		Collection<WFEngineCustomSmartnameWrapper> messageField = new ArrayList<WFEngineCustomSmartnameWrapper>();
		messageField.add(currentTaskDueDate);
		messageField.add(currentTaskLink);
		messageField.add(currentTaskID);
		customSmartnames.put("notif.message", messageField);

		return customSmartnames;
	}

	@Override
	public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames()
	{
		Collection<WFEngineCustomSmartnameWrapper> customSmartNames = new ArrayList<WFEngineCustomSmartnameWrapper>();
		// The iterator smartname holds the current iteration value, which Execute sets before each
		// round of task creation.
		customSmartNames.add(new WFEngineCustomSmartnameWrapper("iterator", "itercat"));
		return customSmartNames;
	}

	@Override
	public Map<String, Element> getParameterCustomData(Element root)
	{
		Map<String, Element> customData = new HashMap<String, Element>();

		// Lets task.status be left blank. In that case handleCreatedTasks keeps the status the
		// task was created with.
		Element allowEmptyTaskStatus = root.getOwnerDocument().createElement("allowEmpty");
		allowEmptyTaskStatus.setTextContent("1");
		customData.put("task.status", allowEmptyTaskStatus);

		return customData;
	}

	@Override
	public String getCategory()
	{
		return "wctasks";
	}

	@Override
	public String getHelpTopic()
	{
		return "common/wc/reference/re_wc_WFTaskType";
	}

	@Override
	public void handleTrigger(WF_TTaskExecution wftte, String trigger, Object triggerData) throws Exception
	{
		// triggerData is cast to ProjectWcTask, so triggers must carry the changed task. A true
		// result means the node is finished: sub-tasks are cleared, the trigger is removed and the
		// token is consumed.
		if (handleTaskUpdate((ProjectWcTask) triggerData, wftte))
		{
			iData.removeAllSubTasks();
			removeTrigger(trigger, wftte);
			wftte.getWFToken().setConsumed();
		}

	}

	@Override
	public void Execute(WF_TTaskExecution wftte) throws Exception
	{
		sLogger.info("Execute New Task");

		// Set up tname by defining the variables, if they aren't defined yet
		T_TName bag = getTName();

		// iterate over the attribute to create several tasks or not??
		String iterate = (String) getParameter(wftte, "task.iterateOrNot");
		// A missing or empty option means no iteration.
		if (!StringUtils.checkForValue(iterate))
		{
			iterate = "task.iterateNot";
		}

		if (!bag.IsDefined("iterator"))
		{
			bag.Define("iterator", T_TName.sName, T_TName.sTable);
		}

		String[] iteratorValues = null;
		Map<String, Set<String>> attValueDocMap = null;
		if (iterate.equals("task.iterate"))
		{

			// Returns the attribute values to repeat over and a map from each value to document
			// ids. Either part may be null.
			Pair<String[], Map<String, Set<String>>> iterateInfo = getIterateAttributeValues(wftte, "task.iterateAttribute");
			iteratorValues = iterateInfo.getLeft();
			attValueDocMap = iterateInfo.getRight();
		}
		// Without iteration, or with no values, one empty value is used, so the loop below runs
		// exactly once with iterator set to "".
		if (iteratorValues == null)
		{
			iteratorValues = new String[1];
			iteratorValues[0] = "";
		}

		// It could be that more than one task had to be created if an attribute was chosen to narrow down the execution...
		List<ProjectWcTask> createdTasks = new ArrayList<ProjectWcTask>();

		for (String iteratorValue : iteratorValues)
		{
			// Each value is trimmed and stored under iterator before its tasks are created. For
			// example, values "A" and " B" give two rounds with "A" and "B".
			iteratorValue = iteratorValue.trim();
			bag.SetValue("iterator", iteratorValue);

			createdTasks.addAll(checkAssigneeAndCreateTasks(wftte, attValueDocMap));
		}

		// This fails only when no round produced any task, for example when an all-of-group
		// assignment meets an empty group in every round.
		if (createdTasks.isEmpty())
		{
			throw new WFEngineNodeExecutionException("wferror.taskcouldnotbecreated");
		}

		handleCreatedTasks(wftte, createdTasks);
	}

	/**
	 * Loads the current project's assignments for a role into a RoleAssignmentDataView. It throws
	 * membernotfound when the group can't be loaded or when the assignment load reports false.
	 */
	private RoleAssignmentDataView getRoleMemberList(String roleID) throws Exception
	{
		ProjectMgrDB projectMgrDB = new ProjectMgrDB();
		Project project = getCurrentProject();

		// get role
		Group g = getGroup(roleID);
		if (g == null) {
			sLogger.log(Level.WARNING, "Failed to load group " + roleID);
			throw new WFEngineNodeExecutionException("wferror.membernotfound");			
		}
		
		RoleAssignmentDataView result = new RoleAssignmentDataView(g, project);		
		if (projectMgrDB.loadRoleAssignmentDataView(getWebCenterContext(), project.getObjectID(), roleID, result) == false) {			
			sLogger.log(Level.WARNING, "Failed to load role assignments " + roleID);
			throw new WFEngineNodeExecutionException("wferror.membernotfound");			
		}
		
		return result;
	}

	/**
	 * Reads the workflow resource named by the node's resourceref spec and collects the id text of
	 * each output element under the first outputs element. handleTaskUpdate compares task status
	 * ids against these, so each output id is treated as a completion status. A missing resource
	 * gives an empty list.
	 */
	private ArrayList<String> getOutputs(WF_TTaskExecution wftte) throws Exception
	{
		ArrayList<String> retval = new ArrayList<String>();
		String rscRef = wftte.getTaskSpecDetail("resourceref");
		WF_TWFResource rsc = wftte.getWFToken().getWF().getResource(rscRef);
		if (rsc != null)
		{
			Element el = (Element) rsc.getXML().getElementsByTagName("outputs").item(0);
			NodeList nl = el.getElementsByTagName("output");
			for (int i = 0; i < nl.getLength(); i++)
			{
				Element output = (Element) nl.item(i);
				String outputID = output.getElementsByTagName("id").item(0).getTextContent();
				retval.add(outputID);
			}
		}
		return retval;
	}

	/**
	 * Returns true when the caller should remove the trigger and consume the token. It throws
	 * after consuming the token when the task has been deleted.
	 */
	private boolean handleTaskUpdate(ProjectWcTask task, WF_TTaskExecution wftte) throws Exception
	{
		boolean removeTrigger = false;

		if (!task.isDeleted())
		{
			String actStatusID = task.getStatusID();
			List<String> outputs = getOutputs(wftte);

			// Loop through sub tasks to figure out current status
			Hashtable subTasks = (Hashtable) iData.getData().get("subtasks");
			String subTaskKey = "";

			int waitingOnTasks = 0;
			if (subTasks != null)
			{
				Enumeration<String> subTasksKeys = subTasks.keys();
				while (subTasksKeys.hasMoreElements())
				{
					subTaskKey = subTasksKeys.nextElement();
					Hashtable<String, String> subTask = (Hashtable<String, String>) subTasks.get(subTaskKey);
					String subTaskID = subTask.get("taskid");

					// Matched without regard to case. Only the entry for the changed task gets its
					// new status and a freshly loaded owner name.
					if (subTaskID.equalsIgnoreCase(task.getObjectID()))
					{
						subTask.put("status", actStatusID);
						String owner = getTaskOwnerName(task);
						subTask.put("owner", owner);
					}

					// Counts every entry, the updated one included, whose status is not an output.
					// For example, three sub-tasks with two in output statuses give waitingOnTasks
					// 1.
					String statusID = subTask.get("status");
					if (!outputs.contains(statusID))
					{
						waitingOnTasks++;
					}
				}
			}
			else
			{
				iData.setStatus(actStatusID);
			}

			// True for an output status and also for the cancel status id checked below.
			if (isCompletedTaskAccordingToWFE(outputs, task))
			{
				sLogger.info("Task " + task.getObjectID() + ": Setting status to completed");

				removeTrigger = true;

				// Canceled Task, means cancel workflow
				if ("00001_0000000005".equals(actStatusID))
				{
					// A canceled task cancels the workflow. Error data goes out on @AnyError@
					// without sub-task entries, and removeTrigger stays true so the caller
					// consumes the token.
					WFEngineTokenData outputdata = new WFEngineTokenData(iData.getData());
					outputdata.removeAllSubTasks();
					outputdata.addError(999, "wferror.wfcanceled");
					wftte.addOutData("@AnyError@", outputdata);
				}
				else
				{
					// If it is truly a completion status and there are still subtasks,
					// then only remove the trigger but don't set the token as completed
					if (waitingOnTasks > 0)
					{
						// Other sub-tasks are still open, so only this task's trigger is dropped
						// and false is returned, which leaves the token waiting for the remaining
						// triggers.
						removeTrigger(task.getObjectID(), wftte);
						removeTrigger = false;
					}
					else
					{
						// Fresh output data carrying only the node's task id and the collected
						// documents. The incoming file list is read only for the new-files filter.
						WFEngineTokenData outputdata = new WFEngineTokenData();
						outputdata.setTaskID(iData.getTaskID());
						Vector<String> fileIDs = iData.getFiles();

						if (subTasks == null)
						{
							addTaskDocumentsToOutputData(wftte, task.getObjectID(), fileIDs, outputdata);
						}
						else
						{
							// With sub-tasks, documents from every sub-task are gathered;
							// addTaskDocumentsToOutputData skips ids it already added.
							Vector<Hashtable<String, String>> subTasksToCheck = iData.getSubtasks();
							for (Hashtable<String, String> subtask : subTasksToCheck)
							{
								String subTaskId = subtask.get("taskid");
								addTaskDocumentsToOutputData(wftte, subTaskId, fileIDs, outputdata);
							}
						}
						// The output is named after the status of the task that completed last, so
						// the flow continues along the output matching that status. The task is
						// then passed to automaticallyDeleteProjectWcTask along with its type.
						wftte.addOutData(task.getStatusID(), outputdata);
						removeTrigger = true;
						getProjectWcTaskMgr().automaticallyDeleteProjectWcTask(getWebCenterContext(), task.getObjectID(), task.getTaskTypeID());
					}
				}
			}
			else
			{
				sLogger.info("Task " + task.getObjectID() + ": current task status " + actStatusID + " is not a completion status.");
			}
		}
		else
		{
			// A deleted task ends the node: sub-tasks are cleared, the token is consumed and the
			// taskisdeleted error is thrown to the engine.
			sLogger.info("Task " + task.getObjectID() + ": Deleted. Let's update the workflow");

			iData.removeAllSubTasks();
			wftte.getWFToken().setConsumed();
			removeTrigger = true;
			throw new WFEngineNodeExecutionException("wferror.taskisdeleted");
		}
		return removeTrigger;
	}

	/**
	 * The cancel status id counts as complete even when it is not listed as an output.
	 */
	private boolean isCompletedTaskAccordingToWFE(List<String> outputs, ProjectWcTask task)
	{
		String actStatusID = task.getStatusID();
		return outputs.contains(actStatusID) ||
				// Canceled Task, means cancel workflow
				"00001_0000000005".equals(actStatusID);
	}

	/**
	 * Loads the given task's documents and adds the versions that pass the output-files option and
	 * the name regex to outputData, keyed by document version id.
	 */
	private void addTaskDocumentsToOutputData(WF_TTaskExecution wftte, String taskid, Vector<String> inputDocuments, WFEngineTokenData outputData) throws Exception
	{
		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
		Vector<ProjectWcTaskDocVersionView> subTaskDocuments = new Vector<ProjectWcTaskDocVersionView>();
		taskMgrDB.loadTaskDocuments(getWebCenterContext(), getCurrentProjectID(), taskid, subTaskDocuments, null);

		String fileoption = (String) getParameter(wftte, "task.outputfiles");
		String fileregex = (String) getParameter(wftte, "task.fileregex");

		// With task.outputfiles.nofiles, or when the task has no documents, nothing is added.
		if (subTaskDocuments.size() > 0 && !fileoption.equals("task.outputfiles.nofiles"))
		{
			for (ProjectWcTaskDocVersionView doc : subTaskDocuments)
			{
				String docname = doc.getDoc().getName();
				String docid = doc.getDocVersion().getObjectID();

				boolean add = true;

				// filter out files that are existing
				if (fileoption.equals("task.outputfiles.newfiles"))
				{
					if (inputDocuments.contains(docid))
					{
						add = false;
					}
				}
				// regular expression matcher
				if (add)
				{
					// The name filter is applied only to documents that survived the new-files
					// check.
					add = WFEngineUtl.matches(docname, fileregex, true);
				}

				// add file
				if (add)
				{
					Vector<String> outfileIDs = outputData.getFiles();

					// Several sub-tasks can share a document, and this check keeps each version id
					// once.
					if (outfileIDs.contains(docid) == false)
					{
						outputData.addFile(docid, docname);
					}
				}
			}
		}
	}

	/**
	 * Runs when the engine restarts. Each active trigger is a task id that is reloaded and
	 * re-evaluated; ids that fail to load are skipped. A single ProjectWcTask instance is reused
	 * for every load. On true only the trigger is removed here.
	 */
	@Override
	public void handleBootTrigger(WF_TTaskExecution wftte) throws Exception
	{
		ProjectWcTaskDB taskDB = new ProjectWcTaskDB();
		ProjectWcTask task = new ProjectWcTask();
		String[] taskIDs = wftte.getActTriggers();
		for (int i = 0; i < taskIDs.length; i++)
		{
			String taskID = taskIDs[i];
			if (taskDB.load(getWebCenterContext(), taskID, task))
			{
				if (handleTaskUpdate(task, wftte))
				{
					removeTrigger(task.getObjectID(), wftte);
				}
			}
		}
	}

	/**
	 * Create task of the specified type
	 * 
	 * @param wftte
	 * @param taskOwner
	 * @param attValueDocMap Map of attribute value -> document ids. Only used in iteration tasks
	 * @return successfully created ProjectWcTask
	 * @throws Exception
	 */
	private ProjectWcTask createTask(WF_TTaskExecution wftte, final Pair<String, Boolean> taskOwner, final Map<String, Set<String>> attValueDocMap)
			throws Exception
	{

		// The create is guarded by shouldCreateTask. When it refuses, the master workflow is
		// aborted and toomanytasksintheproject is thrown.
		if (shouldCreateTask(getWebCenterContext()))
		{
			ProjectWcTask maintask = getCurrentTask();

			ProjectWcTaskDB db = new ProjectWcTaskDB();

			// This fixed operator is the event user for the create, the specification save and the
			// document linking below.
			Operator eventUser = new Operator("00001_0000000001");

			String taskName = (String) getParameter(wftte, "task.name");

			Element taskTypeElement = wftte.getTaskSpecElement("wctask_type");
			String taskTypeID = taskTypeElement.getAttribute("id");
			
			// An empty name falls back to the task_type_name text stored in the node's wctask_type
			// element.
			if (!StringUtils.checkForValue(taskName))
			{
				taskName = taskTypeElement.getElementsByTagName("task_type_name").item(0).getTextContent();
			}
			
			if (taskName != null) {
				taskName = taskName.trim();
			}
			
			String taskDescription = (String) getParameter(wftte, "task.description");
			// Only the text "true", in any case, enables reuse; anything else, null included,
			// parses to false. When true, an existing sub-task of the current workflow is searched
			// for and reused.
			boolean updateTask = Boolean.parseBoolean((String) getParameter(wftte, "task.failifexists"));
			ProjectWcTask task = null;

			if (updateTask)
			{
				String workflowID = getCurrentTask().getObjectID();				

				// search for sub tasks with the same name as we're attempting to create
				List<Pair<String, String>> potentialSubTasks = db.loadPotentialSubTasksWithName(getWebCenterContext(), getCurrentProjectID(), workflowID, taskName);
				int number = Integer.MAX_VALUE;
				String taskID = null;
				for (Pair<String, String> potentialSubTask : potentialSubTasks)
				{
					String potentialName = potentialSubTask.getLeft();
					// An exact name wins at once. Otherwise the text after taskName plus one
					// separator character is parsed, and the smallest positive number wins. For
					// example, with taskName "Review", "Review 3" and "Review 2" give 3 and 2, so
					// "Review 2" is picked unless "Review" itself exists.
					if (potentialName.equals(taskName))
					{
						taskID = potentialSubTask.getRight();						
						break;
					}
					else
					{
						String lastPart = potentialName.substring(taskName.length() + 1);
						if (StringUtils.checkForValue(lastPart))
						{
							try {
								int newNumber = Integer.parseInt(lastPart);
								if (newNumber > 0 && newNumber < number) {
									number = newNumber;
									taskID = potentialSubTask.getRight();
								}
							}
							catch (NumberFormatException e) {
								// simply ignore, it happens
							}
						}
					}
				}

				// find appropriate task
				if (IdGenerator.isIDFormat(taskID)) {
					// A candidate id is loaded only when it has the ID format; otherwise task
					// stays null and a new one is created.
					task = db.loadTask(getWebCenterContext(), taskID);
				}
			}

			boolean createNew = false;
			// A new task is also made when the reused candidate is a workflow task already in a
			// completion status for this node, so finished tasks are not picked up again.
			if (task == null || (updateTask && task.isWorkflowTask() && isCompletedTaskAccordingToWFE(getOutputs(wftte), task)))
			{
				createNew = true;

				String newTaskName = taskName;
				// The base name goes through figureOutTaskName for the project before it is set on
				// the new task.
				newTaskName = ProjectWcTaskMgr.figureOutTaskName(getWebCenterContext(),
						getCurrentProjectID(), taskName);

				// Create the new task
				task = new ProjectWcTask();
				task.setStartTaskOption((short) 0);
				task.setName(newTaskName);

			}

			// Applied to reused tasks as well, so their description and due date are overwritten
			// by this node's settings.
			task.setDescription(taskDescription);

			// use an own computation ...
			calculateAndSetDueDateAndLeadTime(wftte, task, taskTypeID);

			// Left is the owner id; right is true for a group or role owner and false for a user,
			// as checkAssigneeAndCreateTasks builds it.
			task.setOwner(taskOwner.getLeft(), taskOwner.getRight());
			if (maintask != null)
			{
				// Links the new or reused task to the running workflow task as its master.
				task.setMasterID(maintask.getObjectID());
			}

			if (createNew)
			{
				// The task type must exist in the cache before createTaskOfType is called;
				// otherwise taskTypeNotFound is thrown.
				WcTaskTypeView taskType = WCTaskTypeCache.get(getWebCenterContext(), taskTypeID);
				if(taskType == null)
				{
					throw new WFEngineNodeExecutionException("wferror.taskTypeNotFound");
				}
				
				task = getProjectWcTaskMgr().createTaskOfType(getWebCenterContext(), task, taskTypeID, getCurrentProjectID(), eventUser);
			}

			// Only a new task with at least one specification returns true here. Existing tasks
			// have their specifications updated row by row and need no full save.
			if (updateSpecifications(wftte, task, createNew))
			{
				// not the best way but only need to save when something in the specifications have changed!!!
				getProjectWcTaskMgr().doSaveProjectWcTask(getWebCenterContext(), task, getCurrentProjectID(), eventUser);
			}

			// Document versions tied to the current iteration value are linked; without iteration
			// the list is empty and nothing is linked.
			Vector<String> taskDocVersionIDs = getDocVersionIDsToAddFromIteration(attValueDocMap);
			if (taskDocVersionIDs.size() > 0) {
				getProjectWcTaskMgr().linkDocumentsToWcTask(getWebCenterContext(), eventUser, task, taskDocVersionIDs);
			}

			return task;
		}
		else
		{
			abortMasterWorkflow();
			throw new WFEngineNodeExecutionException("wferror.toomanytasksintheproject");
		}
	}

	/**
	 * Sets due date, lead time or a due-date attribute link on the task. Fixed, flexible, linked
	 * and linked-to-task-type are picked by task.duedateoption, with fixed as the default.
	 */
	private void calculateAndSetDueDateAndLeadTime(WF_TTaskExecution wftte, ProjectWcTask task, String taskTypeID) throws Exception
	{

		// Figuring out what type of due date we are calculating...
		boolean fixedduedate = true; // default
		boolean linkedduedate = false;
		boolean linkedduedatett = false;
		// Any exception while reading the option is swallowed and fixed mode is kept. Both linked
		// options leave fixedduedate true.
		try
		{
			String duedateoption = (String) getParameter(wftte, "task.duedateoption");

			if (duedateoption != null)
			{
				if (duedateoption.equals("task.duedateflexible"))
				{
					fixedduedate = false;
				}
				else if (duedateoption.equals("task.duedatelinked"))
				{
					linkedduedate = true;
				}
				else if (duedateoption.equals("task.duedatelinkedtt"))
				{
					linkedduedatett = true;
				}
			}
		}
		catch (Exception ex)
		{
			;
		}

		// Now calculating
		int leadTime = 0;
		int leadDays = 0;
		int mintime = 0;
		int mindays = 0;
		boolean forward = true;
		Timestamp reftimestamp = null;

		// The attribute and offset come from the task type. Because linkedduedate is false, the
		// else branch below still runs and also sets a lead time and a due date from the fixed
		// parameters.
		if (linkedduedatett)
		{
			WcTaskTypeView taskTypeView = WCTaskTypeCache.get(getWebCenterContext(), taskTypeID);
			if(taskTypeView == null)
			{
				throw new WFEngineNodeExecutionException("wferror.taskTypeNotFound");
			}
			WcTaskType taskType = taskTypeView.getTaskType();
			String attributeID = taskType.getDueDateAttributeID();
			long dueDateOffset = taskType.getDueDateOffset();

			if (IdGenerator.isIDFormat(attributeID))
			{
				task.setDueDateAttributeID(attributeID);
				task.setDueDateOffset(dueDateOffset);
			}
			else
			{
				fixedduedate = true;
			}
		}

		if (linkedduedate)
		{
			// The parameter must be a Map holding attribute and offset. A missing attribute or a
			// non-numeric offset throws, and an empty offset leaves the task's offset as it was.
			// No lead time or due date is set in this branch.
			Object obj = getParameter(wftte, "task.duedateprojectdate");
			if (obj != null && obj instanceof Map)
			{
				Map<String, String> parameters = (Map<String, String>) obj;
				String attributeID = parameters.get("attribute");
				String offset = parameters.get("offset");

				if (!StringUtils.checkForValue(attributeID))
				{
					throw new WFEngineNodeExecutionException("wferror.invalidAttribute");
				}
				task.setDueDateAttributeID(attributeID);

				if (StringUtils.checkForValue(offset))
				{
					try
					{
						long offsetValue = Long.parseLong(offset);
						task.setDueDateOffset(offsetValue);
					}
					catch (NumberFormatException ex)
					{
						throw new WFEngineNodeExecutionException("wferror.invalidOffset");
					}
				}
			}
		}
		else
		{
			if (fixedduedate)
			{
				try
				{
					// Integer.parseInt also throws NumberFormatException for null, so both missing
					// and empty values become 0.
					leadTime = Integer.parseInt((String) getParameter(wftte, "task.leadtime"));
				}
				catch (NumberFormatException ex)
				{
					leadTime = 0;
				}
				try
				{
					leadDays = Integer.parseInt((String) getParameter(wftte, "task.leaddays"));
				}
				catch (NumberFormatException ex)
				{
					leadDays = 0;
				}

				try
				{
					// The reference is a millisecond timestamp string. BaseAttrValue.zeroTime, an
					// unparsable value or null all fall back to today.
					long timestamp = Long.parseLong((String) getParameter(wftte, "task.leadreference"));
					if (timestamp == BaseAttrValue.zeroTime.getTime())
					{
						reftimestamp = TimestampUtility.getTodayTimestamp();
					}
					else
					{
						reftimestamp = new Timestamp(timestamp);
					}
				}
				catch (Exception ex)
				{
					reftimestamp = TimestampUtility.getTodayTimestamp();
				}

				// Backwards planning is accepted as the enum key or as the plain word "backwards"
				// in any case; everything else plans forwards.
				String planning = (String) getParameter(wftte, "task.leadplanning");
				if (planning != null)
				{
					if (planning.equals("task.leadplanningbackwards"))
					{
						forward = false;
					}
					else if (planning.equalsIgnoreCase("backwards"))
					{
						forward = false;
					}
				}

			}
			else
			{
				// In flexible mode lead time is a share of the working time from today to a
				// reference date. The reference defaults to the workflow task's due date when the
				// parameter is zero, missing or unparsable.
				reftimestamp = TimestampUtility.getTodayTimestamp();

				// First get duedateflexiblereference default will be the task duedate
				Timestamp flexreftimestamp;
				try
				{
					long timestamp = Long.parseLong((String) getParameter(wftte, "task.duedateflexiblereference"));
					if (timestamp == BaseAttrValue.zeroTime.getTime())
					{
						flexreftimestamp = getCurrentTask().getDueDate();
					}
					else
					{
						flexreftimestamp = new Timestamp(timestamp);
					}
				}
				catch (Exception ex)
				{
					flexreftimestamp = getCurrentTask().getDueDate();
				}
				// Now get the percentage
				double percentage;
				try
				{
					String pstring = ((String) getParameter(wftte, "task.duedateflexiblepercentage"));
					if (pstring.contains("%"))
					{
						pstring = pstring.replace("%", "");
					}
					// A trailing percent sign is removed before parsing, so "20%" becomes 0.2. Any
					// failure gives 0, which means no lead time.
					percentage = Double.parseDouble(pstring.trim()) / 100;

				}
				catch (Exception ex)
				{
					percentage = 0;
				}

				// Calculate lead time
				int hours = TimestampUtility.getWorkingDaysDateDiffInHours(reftimestamp, flexreftimestamp, 0);
				int totalhours = (int) Math.ceil(hours * percentage);
				leadDays = (int) Math.floor(totalhours / 24);
				leadTime = totalhours - leadDays * 24;

			}
			// get mintimes
			try
			{
				mintime = Integer.parseInt((String) getParameter(wftte, "task.minleadtime"));
			}
			catch (NumberFormatException ex)
			{
				mintime = 0;
			}
			try
			{
				mindays = Integer.parseInt((String) getParameter(wftte, "task.minleaddays"));
			}
			catch (NumberFormatException ex)
			{
				mindays = 0;
			}
			// Totals are compared in hours, and both parts are replaced by the minimum when below
			// it. For example, a lead of 0 days 5 hours against a minimum of 1 day 0 hours becomes
			// 1 day 0 hours.
			if (leadDays * 24 + leadTime < mindays * 24 + mintime)
			{
				leadDays = mindays;
				leadTime = mintime;
			}

			// Stored in milliseconds using long arithmetic: 1 day 2 hours gives 26 × 3,600,000 =
			// 93,600,000. It is stored before the sign flip, so it stays positive for backwards
			// planning.
			task.setLeadTime((leadDays * 24L + leadTime) * 3600L * 1000L);

			// Now figure duedate
			if (!forward)
			{
				// Negating both parts moves the due date before the reference instead of after it.
				leadDays = -leadDays;
				leadTime = -leadTime;
			}
			Timestamp ts = TimestampUtility.calculateNewDueDate(reftimestamp, 1, reftimestamp, leadDays, leadTime, 0L, reftimestamp, 0);
			// Clearing nanoseconds keeps the due date at whole seconds.
			ts.setNanos(0);

			task.setDueDate(ts);
		}
	}

	/**
	 * New tasks use the specification views held on the task object and return true so the caller
	 * saves the whole task. Existing tasks load their views from the database and write each
	 * modified view directly, returning false.
	 */
	private boolean updateSpecifications(WF_TTaskExecution wffte, ProjectWcTask task, boolean isnew) throws Exception
	{
		boolean didUpdate = false;
		Vector<ProjectWcTaskSpecificationView> specs = new Vector<ProjectWcTaskSpecificationView>();
		ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
		if (isnew)
		{
			specs = task.getSpecificationViews();
		}
		else
		{
			specDB.loadTaskSpecificationViews(getWebCenterContext(), task.getProjectID(), task.getObjectID(), specs, null, false);
		}

		for (ProjectWcTaskSpecificationView spec : specs)
		{
			if (spec.getAttribute().isDocReferenceType())
			{
				// Document-reference specifications are rebuilt from the raw parameter text. Other
				// types are changed only when a non-null value differs from the current string
				// form.
				String rawParameter = getRawParameter(wffte, spec.getAttributeID());
				Vector<DocumentReferenceAttributeView> docRefValues = getDocumentReferenceAttributeValueCopyFromRawParameter(rawParameter);
				spec.updateDocReferences(docRefValues); // will only update if relevant - no need for extra check
			}
			else
			{
				String value = (String) getParameter(wffte, spec.getAttributeID());
				if (value != null && !value.equals(spec.getValueAsString()))
				{
					spec.setStringValue(value);
				}
			}

			// For new tasks didUpdate becomes true as soon as any specification exists, changed or
			// not.
			if (isnew)
			{
				didUpdate = true;
			}
			else if (spec.isModified())
			{
				specDB.update(getWebCenterContext(), spec);
			}
		}
		return didUpdate;
	}

	/**
	 * Resolves one node parameter's string value by name. Assignee fields keep the special values
	 * as they are, resolve prefixed ids directly and run other text through smartnames. Status and
	 * attribute values are resolved with their own prefixes.
	 */
	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger)
	{

		if (name.equals("task.group") || name.equals("task.user") || name.equals("task.role"))
		{

			// special assignee values are left as they are
			if (value.equals("invprojectmgr") || value.equals("invsalesperson") || value.equals("invprojectmaster"))
			{
				;
			}
			else
			{
				String stringValue = value;
				if (stringValue.startsWith("usr.") || stringValue.startsWith("role.") || stringValue.startsWith("grp."))
				{
					resolveAndSetParameterValueOnly(nodeParameters, name, value, null, logger);
				}
				else
				{
					resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, stringValue, logger);
				}
			}
		}
		else if (name.equals("task.status"))
		{
			// A status given as a smartname is resolved as one; otherwise it is looked up with the
			// taskstatus. prefix.
			if (getSmartNameResolver().containsSmartName(value))
			{
				resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
			}
			else
			{
				resolveAndSetParameterValueOnly(nodeParameters, name, value, "taskstatus.", logger);
			}
		}
		else if (name.equals("attribute"))
		{
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "att.", logger);
		}
		else if (!sOtherOptionNames.contains(name))
		{

			resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);

			resolveSpecificationNames(nodeParameters, name, logger);

		}
		else
		{
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}

	/**
	 * Moves the value from key name to the mapped key, for example from a specification id to its
	 * name on export. A missing mapping or entry is reported as spec. plus the name, and the key
	 * is left unchanged.
	 */
	public void resolveSpecificationNames(Map<String, Object> nodeParameters, String name, WF_TIteratorLogger logger)
	{
		Object currentValue = nodeParameters.get(name);

		if (currentTaskTypeSpecifications != null)
		{
			String newname = currentTaskTypeSpecifications.get(name);
			if (newname != null)
			{
				nodeParameters.remove(name);
				nodeParameters.put(newname, currentValue);
			}
			else
			{
				logger.reportValueNotFound("spec." + name);
			}
		}
		else
		{
			logger.reportValueNotFound("spec." + name);
		}
	}

	@Override
	public void enrichWorkflowNode(String type, Element node, Element resourceNode, final WF_TIteratorLogger logger, T_TName tname)
	{
		// The task type is read from the node's first wctask_type element; its id attribute holds
		// either an id or a type name.
		Element wctaskelement = (Element) node.getElementsByTagName("wctask_type").item(0);
		String tasktypeid = wctaskelement.getAttribute("id");

		// check whether we need to use specification mapping
		if (tname.GetAllKeys().length > 0)
		{
			final Map<String, String> taskSpecificationMapping = new HashMap<String, String>();

			final String taskTypeID = tasktypeid;

			ContextPoviderBean contextProviderBean = getContextProviderBean();

			// check whether this task type exists
			if (IdGenerator.isIDFormat(tasktypeid))
			{
				// id
				try
				{
					contextProviderBean.execInContext(new ContextPoviderBean.InContextExec<Object>()
					{
						@Override
						public Object exec(AppContext ctx) throws Exception
						{
							addSpecificationsToMap(ctx, taskTypeID, taskSpecificationMapping, false);
							return null;
						}
					});

				}
				catch (Exception e)
				{
					sLogger.log(Level.SEVERE, "Error while checking export for task node with task type id " + taskTypeID, e);
				}
			}
			else
			{
				// Name
				try
				{
					contextProviderBean.execInContext(new ContextPoviderBean.InContextExec<Object>()
					{
						@Override
						public Object exec(AppContext ctx) throws Exception
						{
							WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
							WcTaskType taskType = taskTypeDB.findByName(ctx, taskTypeID);
							if (taskType != null)
							{
								addSpecificationsToMap(ctx, taskType.getObjectID(), taskSpecificationMapping, true);
							}
							return null;
						}
					});
				}
				catch (Exception e)
				{
					sLogger.log(Level.SEVERE, "Error while checking import for task node with task type id " + taskTypeID, e);
				}
			}
			// Stored before super.enrichWorkflowNode and cleared after it, so the mapping is only
			// visible while that call runs.
			currentTaskTypeSpecifications = taskSpecificationMapping;
		}

		super.enrichWorkflowNode(type, node, resourceNode, logger, tname);

		try
		{
			// The type id is translated through the tasktype. key. The result is expected to carry
			// the same prefix, which is cut off by its length; a missing key is reported and the
			// attribute is left unchanged.
			String newvalue = getValueForKey("tasktype." + tasktypeid);
			newvalue = newvalue.substring("tasktype.".length());
			wctaskelement.setAttribute("id", newvalue);
		}
		catch (T_ENoSuchKeyException e)
		{
			logger.reportValueNotFound("tasktype." + tasktypeid);
		}

		currentTaskTypeSpecifications = null;
	}

	/**
	 * With reverse false the map goes from specification id to name; with reverse true it goes
	 * from name to id. A later specification with a duplicate key overwrites the earlier one.
	 */
	private void addSpecificationsToMap(AppContext ctx, String taskTypeID, Map<String, String> map, boolean reverse) throws SQLException
	{
		WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
		Vector<WcTaskTypeSpecificationView> tasktypespeclist = new Vector<WcTaskTypeSpecificationView>();
		taskTypeDB.loadSpecifications(ctx, taskTypeID, tasktypespeclist, null);
		for (WcTaskTypeSpecificationView specview : tasktypespeclist)
		{
			Attribute spec = specview.getSpecification();
			String specid = spec.getObjectID();
			String specname = spec.getName();
			if (reverse)
			{
				map.put(specname, specid);
			}
			else
			{
				map.put(specid, specname);
			}
		}
	}

	/**
	 * Searches the project's unique member groups by id. When a group is the project manager, that
	 * group is also accepted by id. Returns null when neither matches.
	 */
	private Group getGroupProjectMemberById(String groupID) throws Exception
	{
		ProjectDB projDB = new ProjectDB();
		Vector<Group> existingGroupMembers = new Vector<Group>();
		projDB.loadUniqueProjectMemberGroups(getWebCenterContext(), getCurrentProjectID(), existingGroupMembers, null, false);

		for (Group g : existingGroupMembers)
		{
			if (g.getObjectID().equals(groupID))
			{
				return g;
			}
		}
		Project currentProject = getCurrentProject();
		// check if the group is PM
		if (currentProject.isGroupPM() && currentProject.getManagerID().equals(groupID))
		{
			return getGroup(currentProject.getManagerID());
		}

		return null;
	}

	/**
	 * Returns a boolean despite its name. A user counts as a project member when directly a
	 * member, when in the manager group if the manager is a group, or when the user is the
	 * manager.
	 */
	private boolean getUserProjectMemberById(String userID) throws Exception
	{
		Vector<UserMemberView> projectUserMembers = new Vector<UserMemberView>();
		ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();
		projectUserMemberMgrDB.getProjectAllUserMembers(getWebCenterContext(), getCurrentProjectID(), projectUserMembers, null);

		for (UserMemberView user : projectUserMembers)
		{
			if (user.getUser().getObjectID().equals(userID))
			{
				return true;
			}
		}

		Project currentProject = getCurrentProject();
		if (currentProject.isGroupPM())
		{
			GroupDB grDB = new GroupDB();
			Vector<UserInGroup> userList = new Vector<UserInGroup>();
			grDB.loadUserList(getWebCenterContext(), currentProject.getManagerID(), userList, null, false);
			for (UserInGroup user : userList)
			{
				if (user.getUserID().equals(userID))
					return true;
			}
		}
		else
		{
			if (currentProject.getManagerID().equals(userID))
				return true;
		}

		return false;
	}

	/**
	 * Matches the name without regard to case and requires isRole to equal requireRole. Only the
	 * group search, not the role search, also checks a group manager.
	 */
	private Group getGroupProjectMemberByName(String name, boolean requireRole) throws Exception
	{
		ProjectDB projDB = new ProjectDB();
		Vector<Group> existingGroupMembers = new Vector<Group>();
		projDB.loadUniqueProjectMemberGroups(getWebCenterContext(), getCurrentProjectID(), existingGroupMembers, null, false);

		for (Group g : existingGroupMembers)
		{
			if (g.getName().equalsIgnoreCase(name) && g.isRole() == requireRole)
			{
				return g;
			}
		}

		Project currentProject = getCurrentProject();
		// check if the group is PM
		if (!requireRole && currentProject.isGroupPM())
		{
			Group pm = getGroup(currentProject.getManagerID());
			if (pm != null && pm.getName().equalsIgnoreCase(name))
			{
				return pm;
			}
		}

		return null;
	}

	/**
	 * Turns the assignee tab into owners and calls createTask once per owner. An unknown assignee
	 * type returns an empty list, which Execute then reports.
	 */
	private List<ProjectWcTask> checkAssigneeAndCreateTasks(WF_TTaskExecution wftte, Map<String, Set<String>> attValueDocMap) throws Exception {
		List<ProjectWcTask> taskList = new ArrayList<ProjectWcTask>();
		
		// first check of assignee is a user or group
		String assigneeType = (String) getParameter(wftte, "task.assignee");
		if (!StringUtils.checkForValue(assigneeType))
		{
			assigneeType = "task.Atyperole";
		}

		String assignee = "";
		String assignment = "";
		if (assigneeType.equals("task.Atyperole"))
		{
			// get the assignee from the dropdown
			assignee = (String) getParameter(wftte, "task.role");
			if (!StringUtils.checkForValue(assignee))
			{
				assignee = "invprojectmgr";
			}

			// find out what to do with assignment
			assignment = (String) getParameter(wftte, "task.role.assignment");
			// Only null falls back. An empty string is kept, matches neither all-of option and so
			// ends in the one-task default.
			if (assignment == null) {
				sLogger.log(Level.WARNING, "Role assignment parameter not found, falling back to default one of role.");
				assignment = "task.role.oneOfRole";
			}
			
			String ownerId = null;
			Group group = null;
			
			// get global roles and special string values...
			if (assignee.equals("invprojectmgr"))
			{
				Project project = getCurrentProject();
				ownerId = project.getManagerID();
				if (project.isGroupPM()) {
					group = getGroup(ownerId);
					if (group == null) {
						sLogger.log(Level.WARNING, "PM with id " + ownerId + " not found.");
						throw new WFEngineNodeExecutionException("wferror.membernotfound");												
					}
				}
			}
			else if (assignee.equals("invsalesperson"))
			{
				Project project = getCurrentProject();
				ProjectMgrDB projectMgrDB = new ProjectMgrDB();
				// The salesperson must be a project member before the task is assigned to them.
				if (projectMgrDB.isProjectMember(getWebCenterContext(), project.getObjectID(), project.getSalespersonID(), false, true) == false) {
					sLogger.log(Level.WARNING, "Member " + project.getSalespersonID() + " not found in project.");
					throw new WFEngineNodeExecutionException("wferror.membernotfound");												
				}
				
				ownerId = project.getSalespersonID();				
			}
			else if (assignee.equals("invprojectmaster"))
			{				
				// Uses the owner of the running workflow task, which again may be a group that
				// must load.
				ProjectWcTask currentTask = getCurrentTask();
				ownerId = currentTask.getOwnerID();
				if (currentTask.isOwnerGroup()) {
					group = getGroup(ownerId);
					if (group == null) {
						sLogger.log(Level.WARNING, "Worflow Master with ID " + ownerId + " not found.");
						throw new WFEngineNodeExecutionException("wferror.membernotfound");												
					}
				}
			}
			// find role or group
			else if (assignee.startsWith("grp.") || assignee.startsWith("role."))
			{
				// Both prefixes are stripped to an id, but the project member found must be a role
				// in either case.
				if (assignee.startsWith("grp.")) {
					ownerId = assignee.substring("grp.".length());
				}
				else {
					ownerId = assignee.substring("role.".length());
				}

				// search for a group / role in the project members
				group = getGroupProjectMemberById(ownerId);
				if (group == null || group.isRole() == false) {
					sLogger.log(Level.WARNING, "Role with id " + ownerId + " not found in project.");
					throw new WFEngineNodeExecutionException("wferror.membernotfound");												
				}
			}
			// assume role name without prefix
			else
			{
				// search for a role with a particular name in the project members
				group = getGroupProjectMemberByName(assignee, true);
				if (group == null) {
					sLogger.log(Level.WARNING, "Role with name " + assignee + " not found in project.");
					throw new WFEngineNodeExecutionException("wferror.membernotfound");												
				}
				ownerId = group.getObjectID();
			}

			// One task per distinct user of the role or group. The user set removes duplicates,
			// and an empty set throws roleAssignmentNotFound.
			if (assignment.equalsIgnoreCase("task.role.allOfRole") && group != null) {
				// so create one task for each user the one of this particular role
				Collection<String> roleUsers = getUsersFromGroupOrRole(ownerId, group.isRole());
				if (roleUsers.isEmpty())
				{
					throw new WFEngineNodeExecutionException("wferror.roleAssignmentNotFound");
				}				
				else {
					// create one task per user in the group/role
					for (String uid : roleUsers)
					{
						ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(uid, false), attValueDocMap);
						taskList.add(task);
					}
				}				
			}
			else if (assignment.equalsIgnoreCase("task.role.allOfRoleOnePerGroup") && group != null) {
				// so create one task per group but only for the groups within the role
				if (group.isRole()) {
					// For a role, one task goes to each directly assigned user and one to each
					// assigned group as a group owner. A non-role group gets a single group task.
					RoleAssignmentDataView roleAssignments = getRoleMemberList(group.getObjectID());

					// build set of tasks to create
					Vector<User> userList = roleAssignments.getAssignedUsers();
					Vector<RoleAssignmentDataView.GroupRoleAssignmentView> groupViews = roleAssignments.getAssignedGroupRoleAssignmentViews();
					if (userList.isEmpty() && groupViews.isEmpty())
					{
						throw new WFEngineNodeExecutionException("wferror.roleAssignmentNotFound");
					}

					// assign direct users
					for (User user : userList) {
						ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(user.getObjectID(), false), attValueDocMap);
						taskList.add(task);							
					}

					// assign group within role
					for (RoleAssignmentDataView.GroupRoleAssignmentView groupView : groupViews) {
						ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(groupView.getGroup().getObjectID(), true), attValueDocMap);
						taskList.add(task);
					}															
				}
				else {
					// default one of role implementation
					ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(group.getObjectID(), true), attValueDocMap);
					taskList.add(task);
				}
			}
			else {
				// default one of role implementation
				ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(ownerId, (group != null)), attValueDocMap);
				taskList.add(task);
			}
		}
		else if (assigneeType.equals("task.Btypegroup"))
		{
			assignee = (String) getParameter(wftte, "task.group");
			assignment = (String) getParameter(wftte, "task.group.assignment");
			if (assignment == null) {
				sLogger.log(Level.WARNING, "Group assignment parameter not found, falling back to default one of group.");
				assignment = "task.group.oneOfGroup";
			}
			
			Group group = null;
			if (assignee.startsWith("grp."))
			{
				// Four is the length of "grp.", so the rest is the group id. Without the prefix,
				// the value is looked up as a non-role group name.
				String groupID = assignee.substring(4);
				group = getGroupProjectMemberById(groupID);
				if (group == null) {
					sLogger.log(Level.WARNING, "Group with id " + groupID + " not found in project.");
					throw new WFEngineNodeExecutionException("wferror.membernotfound");						
				}
			}
			else {
				group = getGroupProjectMemberByName(assignee, false);
				if (group == null) {
					sLogger.log(Level.WARNING, "Group with name " + assignee + " not found in project.");
					throw new WFEngineNodeExecutionException("wferror.membernotfound");						
				}				
			}

			// One task per member. An empty group gives no tasks and no error here.
			if (assignment.equalsIgnoreCase("task.group.allOfGroup")) {
				// this one is easy ..., create a task to each member of the group
				Collection<String> groupUsers = getUsersFromGroupOrRole(group.getObjectID(), false);
				for (String uid: groupUsers) {
					ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(uid, false), attValueDocMap);
					taskList.add(task);
				}
			}
			else {
				// default one of group implementation
				ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(group.getObjectID(), true), attValueDocMap);
				taskList.add(task);
			}			
		}
		else if (assigneeType.equals("task.Ctypeuser"))
		{
			assignee = (String) getParameter(wftte, "task.user");
			// The user value must carry the usr. prefix and name a project member; otherwise
			// membernotfound is thrown.
			if (!assignee.startsWith("usr.")) {
				sLogger.log(Level.WARNING, "User assignee " + assignee + " is invalid.");
				throw new WFEngineNodeExecutionException("wferror.membernotfound");		
			}

			String userID = assignee.substring("usr.".length());
			if (getUserProjectMemberById(userID) == false) {
				sLogger.log(Level.WARNING, "User with id " + userID + " not found in project.");
				throw new WFEngineNodeExecutionException("wferror.membernotfound");								
			}				

			// assign the task to the user
			ProjectWcTask task = createTask(wftte, new Pair<String, Boolean>(userID, false), attValueDocMap);
			taskList.add(task);
		}
		
		return taskList;		
	}

	/**
	 * Collects user ids for a role from encoded member ids, or all users of a group. For example
	 * "Uxyz" gives user "xyz"; text after "_UA" is a user id; any other id loses its first
	 * character and is expanded as a group.
	 */
	private Set<String> getUsersFromGroupOrRole(String gid, boolean isRole) throws Exception {
		Set<String> retval = new HashSet<String>();

		if (isRole) {
			ProjectMgrDB pdb = new ProjectMgrDB();
			for (String uid : pdb.loadMemberIDsAssignedToProjectRole(getWebCenterContext(), getCurrentProjectID(), gid)) {

				// user in role
				String userid = null;
				String groupid = null;
				if (uid.startsWith("U")) {
					userid = uid.substring(1);
				}
				// user assigned to group
				else if (uid.contains("_UA")) {
					userid = uid.substring(uid.indexOf("_UA") + 3);
				}
				// group in role
				else {
					groupid = uid.substring(1);
				}
				
				if (userid != null) {					
					retval.add(userid);
				}
								
				if (groupid != null) {
					Collection<UserInGroup> usersInGroup = getUsersFromGroup(groupid);
					for (UserInGroup uig : usersInGroup) {
						retval.add(uig.getUserID());
					}
				}
			}			
		}
		else {
			// easy case, just pick *all* the users from the group
			Collection<UserInGroup> usersInGroup = getUsersFromGroup(gid);
			for (UserInGroup uig : usersInGroup) {
				retval.add(uig.getUserID());
			}			
		}
		
		return retval;
	}

	private void handleCreatedTasks(WF_TTaskExecution wftte, List<ProjectWcTask> taskList) throws Exception
	{
		Set<String> handledTasks = new HashSet<String>();
		// The same task can come back more than once, for example when reuse is enabled across
		// iterations, so its trigger is added once while its sub-task entry is added or updated
		// each time.
		for (ProjectWcTask task : taskList) {
			if (handledTasks.contains(task.getObjectID()) == false) {
				handledTasks.add(task.getObjectID());
				addTrigger(task.getObjectID(), wftte);
			}
		
			// add sub tasks to node data
			ProjectWCTaskOwner taskOwner = getTaskOwner(task);
			iData.addOrUpdateSubTask(task.getObjectID(), task.getName(), task.getStatusID(), getTaskOwnerName(taskOwner));
	
			String taskStatus = (String) getParameter(wftte, "task.status");
			String taskStatusID = null;
	
			// An empty status keeps the created status. The same id as the current status also
			// changes nothing.
			if (taskStatus.isEmpty())
			{
				taskStatusID = task.getStatusID();
			}
			else if (IdGenerator.isIDFormat(taskStatus) && (taskStatus.equals(task.getStatusID())))
			{
				taskStatusID = taskStatus;
			}
			else
			{
				// Otherwise the status is looked up for the task's type first by id, then by name;
				// if neither finds it, taskstatusnotavailable is thrown.
				WcTaskTypeStatusDB db = new WcTaskTypeStatusDB();
				WcTaskTypeStatus status = null;
				if (IdGenerator.isIDFormat(taskStatus))
				{
					status = db.findStatusByTypeAndStatusID(getWebCenterContext(), task.getTaskTypeID(), taskStatus, true);
				}
				if (status == null)
				{
					WcTaskTypeStatusView statusView = db.findStatusByTypeAndName(getWebCenterContext(), task.getTaskTypeID(), taskStatus, true);
					if (statusView != null)
					{
						status = statusView.getTypeStatus();
					}
				}
				if (status == null)
				{
					throw new WFEngineNodeExecutionException("wferror.taskstatusnotavailable");
				}
				taskStatusID = status.getStatusID();
	
			}
	
			if (!task.getStatusID().equals(taskStatusID))
			{
				// The status change is made on behalf of the task creator. The task is then
				// checked right away, because the new status may already be an output, which
				// finishes the node.
				getProjectWcTaskMgr().advanceWcTaskToNewStatus(getWebCenterContext(), Operator.getOperatorFromUserAndDelegateId(task.getCreatorID(), task.getCreatorDelegateID()), task, taskStatusID, true,
						null, null, false);
				if (handleTaskUpdate(task, wftte))
				{
					removeTrigger(task.getObjectID(), wftte);
					wftte.getWFToken().setConsumed();
				}
			}
			else if (task.isModified())
			{
				// A reused task that changed, for example in its description or due date, is saved
				// and checked the same way.
				getProjectWcTaskMgr().doSaveProjectWcTask(getWebCenterContext(), task, task.getProjectID(), new Operator("00001_0000000001"));
	
				if (handleTaskUpdate(task, wftte))
				{
					removeTrigger(task.getObjectID(), wftte);
					wftte.getWFToken().setConsumed();
				}
			}
	
			// Send notifications
			boolean sendNotification = Boolean.parseBoolean((String) getParameter(wftte, "task.notification"));
			// One notification per task. The loaded owner's role flag is copied first, so the
			// helper picks the role. or grp. prefix.
			if (sendNotification)
			{
				if (taskOwner != null)
				{
					task.setOwnerIsRole(taskOwner.isRole());
				}
				sendNotification(wftte, new CurrentTaskNotificationSmartnameHelper(task));
			}
		}
	}

	/**
	 * Returns the group name or the user's display name with id, or "" when the owner or its
	 * details are missing.
	 */
	private String getTaskOwnerName(ProjectWCTaskOwner taskOwner)
	{
		if (taskOwner != null)
		{
			if (taskOwner.isGroup())
			{
				Group groupOwner = taskOwner.getGroupOwner();
				if (groupOwner != null)
				{
					return groupOwner.getName();
				}
			}
			else
			{
				User userOwner = taskOwner.getUserOwner();
				if (userOwner != null)
				{
					return userOwner.getDisplayNameAndUserId();
				}
			}
		}
		return "";
	}

	private String getTaskOwnerName(ProjectWcTask task)
	{
		ProjectWCTaskOwner owner = getTaskOwner(task);
		return getTaskOwnerName(owner);
	}

	/**
	 * Returns null when the task has no owner id, when the owner did not load, or when loading
	 * throws; the exception is logged.
	 */
	private ProjectWCTaskOwner getTaskOwner(ProjectWcTask task)
	{
		if (task != null && StringUtils.checkForValue(task.getOwnerID()))
		{

			ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
			ProjectWCTaskOwner owner;
			try
			{
				owner = taskMgrDB.loadTaskOwner(getWebCenterContext(), task);
				if (!owner.isLoaded())
				{
					return null;
				}
			}
			catch (Exception e)
			{
				sLogger.log(Level.WARNING, "Failed to load subtask owner");
				return null;
			}
			return owner;
		}
		return null;
	}

	/**
	 * Every parameter read in this class goes through getParameterReresolved after the inherited
	 * lookup.
	 */
	@Override
	protected Object getParameter(WF_TTaskExecution task, String pname)
	{
		Object param = super.getParameter(task, pname);
		return getParameterReresolved(param);
	}

	@Override
	protected boolean resolveSmartNamesOverAllFiles()
	{
		return true; // we need to access the Workflow subtask document by id
	}

	/**
	 * Supplies the currenttask smartnames offered in getParameterCustomSmartnames, using the task
	 * being notified.
	 */
	private class CurrentTaskNotificationSmartnameHelper extends NotificationSmartnameHelper
	{
		private final ProjectWcTask currentTask;

		public CurrentTaskNotificationSmartnameHelper(ProjectWcTask currentTask)
		{
			super();
			this.currentTask = currentTask;
		}

		@Override
		protected String convertRawToField(T_TName bag, String rawTo) throws Exception
		{
			String toField = super.convertRawToField(bag, rawTo);

			// The owner id is always put in the bag. For group or role owners, the placeholder in
			// the To field becomes an encoded smartname with a role. or grp. prefix; user owners
			// keep the plain placeholder.
			bag.Define("currenttaskownerid", T_TName.sName, T_TName.sTable);
			bag.SetValue("currenttaskownerid", currentTask.getOwnerID());

			if (currentTask.isOwnerGroup())
			{
				String prefix = null;
				if (currentTask.isOwnerRole())
				{
					prefix = "role.";
				}
				else
				{
					prefix = "grp.";
				}
				toField = toField.replace("<currenttaskownerid/>", createEncodedSmartNameWithPrefix(prefix, "currenttaskownerid"));
			}

			return toField;
		}

		@Override
		protected void addHumanReadableDateInfo(T_TName bag, String userLanguage, String fileName, String fileId) throws Exception
		{
			super.addHumanReadableDateInfo(bag, userLanguage, fileName, fileId);

			bag.Define("currenttaskduedate", T_TName.sName, T_TName.sTable);
			// The due date is formatted in the recipient's language.
			bag.SetValue("currenttaskduedate",
					NotificationXMLUtil.getFormattedDateAndTime(currentTask.getDueDate(), EmailLanguageMgr.getInstance(), userLanguage));
		}

		@Override
		protected void addMessageInfo(T_TName bag, SendTo u, String webURL, String fileName, String fileId) throws Exception
		{
			super.addMessageInfo(bag, u, webURL, fileName, fileId);

			bag.Define("currenttasklink", T_TName.sName, T_TName.sTable);
			// The link is built per recipient and opens the task execution page with the project
			// and task ids.
			bag.SetValue("currenttasklink", constructWebCenterURLForUser(u, webURL, "wctaskexecutionpage.jsp?menu_file=mytodolist&projectID="
					+ getCurrentProjectID() + "&curProjTaskID=" + currentTask.getObjectID()));

			bag.Define("currenttaskid", T_TName.sName, T_TName.sTable);
			bag.SetValue("currenttaskid", currentTask.getObjectID());

		}
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

}

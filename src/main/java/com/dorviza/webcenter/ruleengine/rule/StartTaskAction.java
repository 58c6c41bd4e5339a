/*
 * Runs a rule-engine action that starts tasks of one task type in a list of projects, and writes
 * that action to JSON. executeAction first counts each project's recently created tasks against a
 * limit read from the JavaScript bean. If any project is at the limit, no task is started
 * anywhere. Otherwise the task manager bean creates and starts the tasks. Every failure is logged
 * and returned as a StartTaskActionError rather than thrown. A null return means success.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.exceptions.RuleEngineErrorTags;
import com.dorviza.webcenter.javascript.JavaScriptTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IAction;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTaskAction implements IAction
{
    static private final Logger _logger = LogMgr.getLogger(StartTaskAction.class);
    /**
     * Passed unchanged as the counting window to getAmountOfTasksCreatedInLastInterval; being
     * static and non-final, one value is shared by every instance.
     */
    static private int interval = 30;
    private String taskTypeID;


    public StartTaskAction(String taskTypeID)
    {
        this.taskTypeID = taskTypeID;
    }


    public IActionError executeAction(AppContext ctx, List<String> projectIds)
    {
        try
        {
            JavaScriptTMBean javascriptBean = LocalBeanFinder.find(JavaScriptTMBean.class);
            // Read once per call, so every project in the list is checked against the same limit.
            int maxTasks = javascriptBean.getMaximumTasksDuringInterval();

            // Collects the names of projects already at the limit as "Alpha, Beta, ", each
            // followed by a comma and a space.
            StringBuilder sb = new StringBuilder();
            for(String id : projectIds)
            {
                int amount = new ProjectWcTaskDB().getAmountOfTasksCreatedInLastInterval(ctx, id, interval);
                // A limit of zero or less turns the check off. The check fails once the count
                // reaches the limit, so no project goes past maxTasks.
                if(maxTasks > 0 && amount >= maxTasks)
                {
                    Project project = new Project();
                    new ProjectDB().load(ctx, id, project);
                    sb.append(project.getName()).append(", ");
                }
            }
            // One collected name is enough to abort the whole action, even for projects under the
            // limit; the exception is caught below and returned as an error.
            if(StringUtils.checkForValue(sb.toString()))
            {
                // Drops the trailing ", " so that "Alpha, Beta, " becomes "Alpha, Beta" in the
                // message.
                sb.replace(sb.length() - 2, sb.length(), "");
                throw new WebCenterRemoteException(RuleEngineErrorTags.MAX_AMOUNT_OF_TASKS_REACHED, "The maximum number of Project Tasks in Project(s) \"" + sb.toString() + "\" was reached");
            }

            ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);
            // All projects go to the manager in one call, under a fixed operator, with the single
            // task type this action holds.
            List<ProjectWcTask> startedTasks = projectWcTaskMgrTMBean.createAndStartWcTaskByIdLocal(new Operator("00001_0000000004"), ctx, projectIds, taskTypeID);
            for (ProjectWcTask task : startedTasks)
            {
                // A null entry is reported as a deleted task type; the check runs after the
                // manager call has returned, so it reports the outcome rather than preventing it.
                if (task == null)
                    throw new WebCenterRemoteException(RuleEngineErrorTags.TASK_DELETED, "The specified task type was deleted");
            }
            return null;
        }
        catch (Exception wre)
        {
            _logger.log(Level.SEVERE, "Exception occurred during execution of StartWorkflowAction", wre);
            try {
                // Loads the task type only to give the error a readable name; if this lookup also
                // fails, the method throws instead of returning an error.
                WcTaskType task = new WcTaskType();
                new WcTaskTypeDB().load(ctx, taskTypeID, task);
                return new StartTaskActionError(task.getTaskTypeName(), taskTypeID, wre);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Exception occurred during execution of StartWorkflowAction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
    }


    public void setTaskTypeID(String taskTypeID)
    {
        this.taskTypeID = taskTypeID;
    }


    public String getTaskTypeID()
    {
        return taskTypeID;
    }


    public JSONObject toJSON(){
    	JSONObject returnJson = null;
    	try{
    		returnJson = new JSONObject();
    		// Stores the task type by id, whereas toExportJSON stores its name.
    		returnJson.put(Rule.ActionStrings.Type, Rule.ActionStrings.StartTaskType);
    		returnJson.put(Rule.ActionStrings.TaskTypeID, taskTypeID);
    	}catch (JSONException e){
    		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    	}
    	return returnJson;
    }

    public JSONObject toExportJSON(AppContext ctx)
    {
        JSONObject returnJson = null;
        try
        {
            returnJson = new JSONObject();
            returnJson.put(Rule.ActionStrings.Type, Rule.ActionStrings.StartTaskType);
            WcTaskType task = new WcTaskType();
            new WcTaskTypeDB().load(ctx, taskTypeID, task);

            // The name key is written in every case that reaches this point, as an empty string
            // when the loaded type has no name.
            if(StringUtils.checkForValue(task.getTaskTypeName()))
            {
                returnJson.put(Rule.ExportStrings.TaskTypeName, task.getTaskTypeName());
            }
            else
            {
                returnJson.put(Rule.ExportStrings.TaskTypeName, "");
            }
        }
        catch(SQLException e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return returnJson;
    }
}

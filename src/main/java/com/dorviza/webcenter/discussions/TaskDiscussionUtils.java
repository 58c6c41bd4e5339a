/*
 * Resolves task-related discussion data from the database: it loads a task's view by ID, decides
 * which object and context type a task's discussion belongs to, and lists the documents linked to
 * a task. getProjectTaskView produces the ProjectWcTaskView that getContextForTaskDiscussion takes
 * as input, and every method is static and reads through the AppContext passed in.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTM;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskDocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jakarta.ejb.EJB;

public class TaskDiscussionUtils
{
    @EJB
    private static ProjectWcTaskMgrTM projectTaskBean;

    /**
     * Fills a new, empty view in place through loadWcTaskById and returns that same object.
     */
    public static ProjectWcTaskView getProjectTaskView(AppContext ctx, String taskId) throws SQLException, Exception
    {
        ProjectWcTaskView taskView = new ProjectWcTaskView();
        ProjectWcTaskMgrDB projectTaskDB = new ProjectWcTaskMgrDB();
        projectTaskDB.loadWcTaskById(ctx, taskId, taskView);
        return taskView;
    }

    /**
     * Starts from the task's own ID and the TASK context; the task type's discussion context value
     * then picks another target: 1 the parent workflow, 2 the root workflow, 3 the project. Any
     * other value keeps the task itself.
     */
    public static Pair<DiscussionThread.ThreadContextType, String> getContextForTaskDiscussion(AppContext ctx, ProjectWcTaskView taskView) throws SQLException, Exception
    {
        String id = taskView.getObjectID();
        DiscussionThread.ThreadContextType context = DiscussionThread.ThreadContextType.TASK;

        WcTaskType taskType = taskView.getTaskType();
        int taskTypeDiscussionContext = taskType.getDiscussionContext();

        // discussion on the parent workflow
        if(taskTypeDiscussionContext == 1)
        {
            String parentWorkflowId = taskView.getMasterID();
            // Without a master ID the discussion stays on the task itself.
            if(StringUtils.checkForValue(parentWorkflowId))
            {
                id = parentWorkflowId;
            }
        }
        // discussion on the root workflow
        else if(taskTypeDiscussionContext == 2)
        {
            ProjectWcTaskDB taskDB = new ProjectWcTaskDB();

            String rootWorkflowId = taskView.getMasterID();
            if(StringUtils.checkForValue(rootWorkflowId))
            {
                ProjectWcTaskView workflowTaskView = taskView;
                // Walks up the master chain, one load per step. For task T with master W1, W1 with
                // master W2, and W2 with none, the first pass loads W1 and continues, and the
                // second loads W2, finds no master and stops, so the ID becomes W2 while the
                // context type stays TASK.
                while(true)
                {
                    rootWorkflowId = workflowTaskView.getMasterID();
                    workflowTaskView = taskDB.loadTask(ctx,rootWorkflowId);
                    if(!StringUtils.checkForValue(workflowTaskView.getMasterID()))
                    {
                        break;
                    }
                }
                id = rootWorkflowId;
            }
        }
        // discussion on the project
        else if(taskTypeDiscussionContext == 3)
        {
            // Only this branch changes the context type, to PROJECT, paired with the task's
            // project ID.
            id = taskView.getProjectID();
            context = DiscussionThread.ThreadContextType.PROJECT;
        }

        return new Pair<DiscussionThread.ThreadContextType, String>(context, id);
    }

    /**
     * Queries with a one-element ID list, so the result map holds at most the entry keyed by
     * taskId; a task with no documents yields an empty list, not null.
     */
    public static List<String> getDocumentsLinkedToTask(AppContext ctx, String taskId) throws SQLException, Exception
    {
        ProjectWcTaskMgrDB projectTaskDB = new ProjectWcTaskMgrDB();
        Vector<String> ids = new Vector<String>();
        ids.add(taskId);
        Map<String, Vector<ProjectWcTaskDocVersionView>> documentsMap = new HashMap<String, Vector<ProjectWcTaskDocVersionView>>();
        projectTaskDB.loadTaskDocuments(ctx, ids, documentsMap, null);
        Vector<ProjectWcTaskDocVersionView> documents = documentsMap.get(taskId);
        List<String> docVerIds = new ArrayList<String>();
        if (documents != null)
        {
            for (ProjectWcTaskDocVersionView taskDocView : documents)
            {
                // Adds the object ID of each linked document in the loaded order, one per entry,
                // keeping any duplicates.
                docVerIds.add(taskDocView.getDoc().getObjectID());
            }
        }
        return docVerIds;
    }



}

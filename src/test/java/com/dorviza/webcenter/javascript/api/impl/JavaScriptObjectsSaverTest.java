/*
 * JavaScriptObjectsSaver is built with anonymous ProjectTMBean and ProjectWcTaskMgr subclasses
 * whose save methods only append a line to saved, and with null for its last two arguments. Each
 * test registers two projects and two tasks on a fresh WebCenterJSAPIContext. One of each is
 * modified and one is not. The test then checks the lines that a single
 * detectAndChangeModifiedObjects call produced.
 */
package com.dorviza.webcenter.javascript.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.rule.js.JavaScriptObjectsSaver;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The save step of a script run: objects the script reached are registered on the context as the
 * script API does, and only those marked modified are written.
 */
class JavaScriptObjectsSaverTest {

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<String> saved = new ArrayList<>();

    private final JavaScriptObjectsSaver saver = new JavaScriptObjectsSaver(new ProjectTMBean() {
        @Override
        public Project save(Project project, boolean updateModifiedDate) {
            saved.add("project " + project.getObjectID());
            return project;
        }
    }, new ProjectWcTaskMgr() {
        @Override
        public boolean doSaveProjectWcTaskWithIndexModifierUpdate(AppContext ctx, ProjectWcTask task,
                                                                  String projectID, Operator operator) {
            // The line records the project ID and operator the saver passes, so the assertions can
            // check both.
            saved.add("task " + task.getObjectID() + " of " + projectID + " by " + operator.getUserID());
            return true;
        }
    }, null, null);

    private WebCenterJSAPIContext contextAfterScript() {
        // Only the registered objects matter here; the constructor's lambda and its two further
        // arguments return or pass null.
        WebCenterJSAPIContext context = new WebCenterJSAPIContext(() -> null, null, null);
        context.addPotentiallyChangedProject(project("00001_0000000101", true));
        context.addPotentiallyChangedProject(project("00001_0000000102", false));
        context.addPotentiallyChangedTask(task("00001_0000000201", true));
        context.addPotentiallyChangedTask(task("00001_0000000202", false));
        return context;
    }

    @Test
    void savesOnlyModifiedObjectsWithTheGivenOperatorForTasks() throws Exception {
        saver.detectAndChangeModifiedObjects(contextAfterScript(), Operator.getWorkflowOperator());
        // The project line comes before the task line. The task is saved under its own project ID
        // and the user ID of the operator passed in.
        assertEquals(List.of("project 00001_0000000101", "task 00001_0000000201 of 00001_0000000101 by 00001_0000000004"), saved);
    }

    @Test
    void tasksFallBackToTheAdminOperator() throws Exception {
        saver.detectAndChangeModifiedObjects(contextAfterScript(), null);
        // With no operator given, the task is saved under a different user ID than the workflow
        // operator's.
        assertEquals("task 00001_0000000201 of 00001_0000000101 by 00001_0000000001", saved.get(1));
    }

    private static Project project(String id, boolean modified) {
        Project project = new Project();
        project.setObjectID(id);
        project.setModified(modified);
        return project;
    }

    private static ProjectWcTaskView task(String id, boolean modified) {
        ProjectWcTaskView task = new ProjectWcTaskView();
        task.setObjectID(id);
        // Every task belongs to project 00001_0000000101, the ID expected in the saved task lines.
        task.setProjectID("00001_0000000101");
        task.setTaskStatus(new WcStatus());
        task.setTaskType(new WcTaskType());
        task.setModified(modified);
        return task;
    }
}

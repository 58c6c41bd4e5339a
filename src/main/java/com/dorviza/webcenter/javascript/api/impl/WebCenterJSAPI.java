/*
 * Root API object handed to scripts: it resolves the current project and task from its
 * WebCenterJSAPIContext and registers the project wrapper there as potentially changed.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.API;
import com.dorviza.webcenter.javascript.api.Task;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.IdGenerator;

/**
 * Implementation of the JavaScript API to interact with WebCenter
 *
 */
public class WebCenterJSAPI implements API{
    private final WebCenterJSAPIContext context;
    private WebCenterJSProject cachedProject = null;
    
    WebCenterJSAPI(WebCenterJSAPIContext context) {
        this.context = context;
    }

    @Override
    public WebCenterJSProject getProject() {
        if (cachedProject == null) {
            Project currentProject = context.getCurrentProject();
            WebCenterJSProject jsProject = context.addPotentiallyChangedProject(currentProject);
            cachedProject = jsProject;
        }
        return cachedProject;
    }
    
    @Override
    public Task getTask() {
        String currentTaskID = context.getCurrentTaskID();
        if (IdGenerator.isIDFormat(currentTaskID)) {
            WebCenterJSProject currentProject = this.getProject();
            WebCenterJSTask[] allTasks = currentProject.getTasks();
            for (WebCenterJSTask task : allTasks) {
                if (task.getTask().getObjectID().equalsIgnoreCase(currentTaskID)) {
                    return task;
                }
            }
            return null;
        } else {
            throw new UnsupportedOperationException("There is no Task context available.");
        }
    }
}

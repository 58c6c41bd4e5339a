/*
 * Runs a stored JavaScript, identified by id, once for each project a rule hands it, within a
 * per-project limit read from JavaScriptTMBean. executeAction loads the script, checks the limit,
 * records each start and calls startJavaScript. startJavaScript announces the run through the
 * event bus and a notification, then evaluates the script in a SandboxedRhino bound to the
 * project. Afterwards it saves the projects and tasks the script context reports as changed. A
 * failure is returned as a JavaScriptActionError naming the script, and success returns null.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.RuleEngineErrorTags;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.javascript.JavaScriptTMBean;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.javascript.api.sandbox.SandboxedRhino;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IAction;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptAction implements IAction {

    private final static Logger _logger = LogMgr.getLogger(JavaScriptAction.class);

    /**
     * Id of the script to run; toJSON stores it, while toExportJSON writes only the script's name.
     */
    private String scriptId;

    public JavaScriptAction(String scriptId) {
        this.scriptId = scriptId;
    }

    public String getJSActionID() {
        return scriptId;
    }

    @Override
    public IActionError executeAction(AppContext ctx, List<String> projectIds) {
        JavaScriptScriptDB scriptDB = new JavaScriptScriptDB();
        JavaScriptScript script = new JavaScriptScript();

        try {

            ProjectDB projectDB = new ProjectDB();
            JavaScriptTMBean jsBean = LocalBeanFinder.find(JavaScriptTMBean.class);

            // A limit of zero or less refuses every project, since the check below needs max to be
            // positive.
            int max = jsBean.getMaximumJSActionsDuringInterval();
            StringBuilder sb = new StringBuilder();

            scriptDB.load(ctx, scriptId, script);

            // A missing or deleted script is thrown here and then, through the outer catch,
            // returned as a JavaScriptActionError.
            if (!script.isLoaded() || script.isDeleted()) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "The specified script does not exist");
            }

            for (String projectID : projectIds) {
                try {
                    Project project = new Project();
                    projectDB.load(ctx, projectID, project);

                    // A project runs only while its recorded start count is below the limit. With
                    // max 5, a count of 4 runs and is recorded first, while a count of 5 adds the
                    // project's name to the refused list instead.
                    if (max > 0 && max > jsBean.readStartJavaScript(projectID)) {
                        jsBean.submitStartJavaScript(projectID);
                        startJavaScript(ctx, project, script);
                    } else {
                        sb.append(project.getName()).append(", ");
                    }

                    // The check sits inside the loop, so the first refused project ends the whole
                    // call: projects before it have already run, and later ones are not tried. For
                    // a refused project named Alpha, the list "Alpha, " is trimmed to "Alpha" for
                    // the message.
                    if (StringUtils.checkForValue(sb.toString())) {
                        //this removes the trailing ", "
                        sb.replace(sb.length() - 2, sb.length(), "");
                        throw new WebCenterRemoteException(RuleEngineErrorTags.MAX_AMOUNT_OF_JS_ACTIONS_REACHED,
                                "The maximum number of Project Tasks in Project(s) \"" + sb.toString() + "\" was reached");
                    }
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "SqlException during execution of javascript action (JavaScriptAction)", e);
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                }
            }
        } catch (Exception wre) {
            // Every failure, including the WebCenterRemoteExceptions thrown above, lands here. The
            // script is reloaded only to put its name into the returned error, and if that reload
            // fails the call throws after all.
            _logger.log(Level.SEVERE, "Exception occurred during execution of JavaScriptAction", wre);

            try {
                scriptDB.load(ctx, scriptId, script);
                return new JavaScriptActionError(script.getName(), scriptId, wre);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Exception occurred during execution of JavaScriptAction", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }

        // Null signals that every project ran.
        return null;
    }

    private void startJavaScript(AppContext ctx, Project currentProject, JavaScriptScript script)
            throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception {
        // The bean is looked up before anything is announced, so a missing EventHandlerBean stops
        // the run before any event is submitted.
        EventHandlerBean eventHandlerBean = LocalBeanFinder.find(EventHandlerBean.class);
        if (eventHandlerBean == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load EventHandlerBean in JavaScriptAction");
        }

        WebCenterJSAPIContext context = new WebCenterJSAPIContext(ctx, currentProject);
        SandboxedRhino sandboxedRhino = new SandboxedRhino(context);

        EventBusBean eventBusBean = LocalBeanFinder.find(EventBusBean.class);

        Operator operator = new Operator("SYSTEM_000000001");
        // The event and the notification are sent before the script is evaluated, so they go out
        // even when evaluation fails.
        eventBusBean.submitEvent(new ExecutedJSRuleActionEvent(ctx, operator, currentProject.getObjectID(), script));
        //trigger the notification on execution
        eventHandlerBean.notifyOnJavaScriptExecuted(ctx, currentProject.getObjectID(), script);

        ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
        ProjectWcTaskMgr projectWcTaskMgr = LocalBeanFinder.find(ProjectWcTaskMgr.class);

        try {
            // A script error is logged and rethrown, so the save loops below are never reached for
            // that run.
            sandboxedRhino.eval(script.getScript());

        } catch (Exception e) {
            _logger.log(Level.WARNING, "Error during JavaScript evaluation", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        //save the projects that potentially have changed
        for (Project project : context.getPotentiallyChangedProjects()) {
            // The context lists projects and tasks that may have changed, and only those flagged
            // as modified are written back.
            if (project.isModified()) {
                projectTMBean.save(project, true);
            }
        }
        //save the project wc tasks that potentially have changed
        for (ProjectWcTask projectWcTask : context.getPotentiallyChangedTasks()) {
            if (projectWcTask.isModified()) {
                projectWcTaskMgr.doSaveProjectWcTask(ctx, projectWcTask, projectWcTask.getProjectID(), new Operator(
                        "00001_0000000001"));
            }
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject returnJson = null;

        try {
            returnJson = new JSONObject();
            returnJson.put(Rule.ActionStrings.Type, Rule.ActionStrings.StartJavaScriptType);
            returnJson.put(Rule.ActionStrings.JavaScriptID, scriptId);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }

        return returnJson;
    }

    @Override
    public JSONObject toExportJSON(AppContext ctx) {
        JSONObject returnJson = null;
        try {
            returnJson = new JSONObject();
            returnJson.put(Rule.ActionStrings.Type, Rule.ActionStrings.StartJavaScriptType);
            //so we can get back the correct script id on import, we need to add the name of the script
            JavaScriptScript script = new JavaScriptScript();
            new JavaScriptScriptDB().load(ctx, scriptId, script);

            // A script that cannot be found gives an empty name, so the export still completes; an
            // SQL failure maps to the SQL error tag and any other exception to the generic one.
            if (StringUtils.checkForValue(script.getName())) {
                returnJson.put(Rule.ExportStrings.JavaScriptName, script.getName());
            } else {
                returnJson.put(Rule.ExportStrings.JavaScriptName, "");
            }
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return returnJson;
    }

}

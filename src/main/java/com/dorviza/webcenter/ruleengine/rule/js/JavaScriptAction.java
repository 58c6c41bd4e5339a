/*
 * Runs a stored JavaScript as a rule action on each given project, subject to a per-project limit
 * read from JavaScriptTMBean. executeAction loads the script, checks and records each allowed run,
 * and turns failures into a JavaScriptActionError instead of throwing. startJavaScript announces
 * the run, evaluates the script in a SandboxedRhino bound to a context for the project, then hands
 * that context to JavaScriptObjectsSaver so modified objects are saved. toExportJSON writes the
 * script name where toJSON writes its id.
 */
package com.dorviza.webcenter.ruleengine.rule.js;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.exceptions.ProjectWcTaskException;
import com.dorviza.webcenter.exceptions.RuleEngineErrorTags;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.javascript.JavaScriptTMBean;
import com.dorviza.webcenter.javascript.api.WebCenterJSAPIContextBean;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.javascript.api.sandbox.SandboxedRhino;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IAction;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.ruleengine.rule.JavaScriptActionData;
import com.dorviza.webcenter.ruleengine.rule.Rule;
import com.dorviza.webcenter.ruleengine.rule.RuleActionData;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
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

  private static final Logger _logger = LogMgr.getLogger(JavaScriptAction.class);

  private JavaScriptActionData details;

  public JavaScriptAction(String scriptId) {
    this.details = new JavaScriptActionData(scriptId);
  }

  public String getJSActionID() {
    return this.details.getScriptId();
  }

  /**
   * Returns null on success and a JavaScriptActionError for any exception raised inside, including
   * the limit and missing-script errors; it throws only if reloading the script for that error
   * fails.
   */
  @Override
  public IActionError executeAction(AppContext ctx, List<String> projectIds) {
    JavaScriptScriptDB scriptDB = new JavaScriptScriptDB();
    JavaScriptScript script = new JavaScriptScript();
    try {
      ProjectDB projectDB = new ProjectDB();
      JavaScriptTMBean jsBean = LocalBeanFinder.find(JavaScriptTMBean.class);
      // A limit of zero or less means no project passes the check below, so every project is
      // reported as over the limit.
      int max = jsBean.getMaximumJSActionsDuringInterval();
      StringBuilder sb = new StringBuilder();
      // load fills the passed script object, and isLoaded and isDeleted are checked afterwards, so
      // a missing or deleted script falls through to the invalid-parameter error, which is caught
      // below and returned as an error object.
      scriptDB.load(ctx, this.details.getScriptId(), script);
      if (script.isLoaded() && !script.isDeleted()) {
        for (String projectID : projectIds) {
          try {
            Project project = new Project();
            projectDB.load(ctx, projectID, project);
            // Only run the script while the project is below the configured limit
            if (max > 0 && max > jsBean.readStartJavaScript(projectID)) {
              // The start is recorded before the script runs, so a failing script still counts
              // toward the limit.
              jsBean.submitStartJavaScript(projectID);
              startJavaScript(ctx, project, script);
            } else {
              sb.append(project.getName()).append(", ");
            }
            // This check sits inside the loop, so the error is raised at the first skipped project
            // and the projects after it in the list are not processed.
            if (StringUtils.checkForValue(sb.toString())) {
              // Trims the trailing ", " separator, turning "Alpha, " into "Alpha".
              sb.replace(sb.length() - 2, sb.length(), "");
              throw new WebCenterRemoteException(RuleEngineErrorTags.MAX_AMOUNT_OF_JS_ACTIONS_REACHED,
                  "The maximum number of Project Tasks in Project(s) " + '"' + sb.toString() + "\" was reached");
            }
          } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                "SqlException during execution of javascript action (JavaScriptAction)", e);
          } 
        } 
        return null;
      } 
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
          "The specified script does not exist");
    } catch (Exception wre) {
      _logger.log(Level.SEVERE, "Exception occurred during execution of JavaScriptAction", wre);
      try {
        // The script is reloaded so the error can show its name; if the name is empty,
        // JavaScriptActionError falls back to the id.
        scriptDB.load(ctx, this.details.getScriptId(), script);
        return new JavaScriptActionError(script.getName(), this.details.getScriptId(), wre);
      } catch (Exception e) {
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
            "Exception occurred during execution of JavaScriptAction", e);
      }
    } 
  }

  /**
   * The executed event and notification are sent before evaluation, so they go out even when the
   * script fails, while the saver runs only after evaluation succeeds.
   */
  private void startJavaScript(AppContext ctx, Project currentProject, JavaScriptScript script) throws ProjectWcTaskException, IllegalArgumentException, SQLException, Exception {
    EventHandlerBean eventHandlerBean = LocalBeanFinder.find(EventHandlerBean.class);
    if (eventHandlerBean == null)
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
          "Failed to load EventHandlerBean in JavaScriptAction"); 
    // The saver later reads this same context for the projects, tasks and document versions that
    // may have changed; the bean is passed as a supplier, so its lookup is deferred to the
    // context.
    WebCenterJSAPIContext context = new WebCenterJSAPIContext(
        () -> LocalBeanFinder.find(WebCenterJSAPIContextBean.class), ctx, currentProject);
    SandboxedRhino sandboxedRhino = new SandboxedRhino(context);
    EventBusBean eventBusBean = LocalBeanFinder.find(EventBusBean.class);
    Operator operator = new Operator("SYSTEM_000000001");
    eventBusBean.submitEvent(new ExecutedJSRuleActionEvent(ctx, operator, currentProject.getObjectID(), script));
    eventHandlerBean.notifyOnJavaScriptExecuted(ctx, currentProject.getObjectID(), script);
    ProjectTMBean projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
    ProjectWcTaskMgr projectWcTaskMgr = LocalBeanFinder.find(ProjectWcTaskMgr.class);
    DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
    try {
      // Any evaluation failure is wrapped under the unknown-exception tag, and the saver step
      // below is not reached.
      sandboxedRhino.eval(script.getScript());
    } catch (Exception e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error during JavaScript evaluation", e);
    } 
    JavaScriptObjectsSaver javaScriptObjectsSaver = new JavaScriptObjectsSaver(projectTMBean, projectWcTaskMgr,
        documentMgrTMBean, ctx);
    // A null operator lets the saver pick its own default operators.
    javaScriptObjectsSaver.detectAndChangeModifiedObjects(context, null);
  }

  @Override
  public JSONObject toJSON() {
    JSONObject returnJson = null;
    try {
      returnJson = new JSONObject();
      returnJson.put(RuleActionData.ActionStrings.TYPE.getValue(), this.details.getType());
      returnJson.put(RuleActionData.ActionStrings.JAVA_SCRIPT_ID.getValue(), this.details.getScriptId());
    } catch (JSONException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
    }
    return returnJson;
  }

  /**
   * Export carries the script name instead of its id; when the loaded script has no name, an empty
   * string is written so the key is always present.
   */
  @Override
  public JSONObject toExportJSON(AppContext ctx) {
    JSONObject returnJson = null;
    try {
      returnJson = new JSONObject();
      returnJson.put(RuleActionData.ActionStrings.TYPE.getValue(), this.details.getType());
      JavaScriptScript script = new JavaScriptScript();
      (new JavaScriptScriptDB()).load(ctx, this.details.getScriptId(), script);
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

  @Override
  public String toString() {
    return "JavaScript Action " + this.details.getScriptId();
  }
}

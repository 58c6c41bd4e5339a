/*
 * Workflow node that runs a script from the node's settings in a sandboxed Rhino engine, with an
 * API context bound to the current project and task. After a successful run, it saves each project
 * and task the context reports as touched, but only those flagged modified. getParameterCustomData
 * attaches the configured maximum script length to the script parameter's description.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.javascript.api.sandbox.SandboxedRhino;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class WFEngineExecuteJS extends WFEngineAbstractTaskExecuter
{
    private static final Logger log = LogMgr.getLogger(WFEngineExecuteJS.class);

    private static final String JAVASCRIPT = "executeJS.javaScript";

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        String script = getRawParameter(task, JAVASCRIPT);

        // The context records the projects and tasks the script may change, which drives the saves
        // after evaluation.
        WebCenterJSAPIContext context = new WebCenterJSAPIContext(getWebCenterContext(), getCurrentProject(), getCurrentTask().getObjectID());

        SandboxedRhino sandboxedRhino = new SandboxedRhino(context);
        try
        {
            sandboxedRhino.eval(script);
        }
        catch (Exception e)
        {
            log.log(Level.WARNING, "Error during JavaScript evaluation", e);
            throw new WFEngineNodeExecutionException(e.toString());
        }

        // Saving happens only after the script succeeds, and unmodified entries are left alone.
        for (Project project : context.getPotentiallyChangedProjects())
        {
            if (project.isModified())
            {
                getProjectTMBean().save(project, true);
            }
        }

        for (ProjectWcTask projectWcTask : context.getPotentiallyChangedTasks())
        {
            if (projectWcTask.isModified())
            {
                // Tasks are saved under their own project id with a fixed Operator value.
                getProjectWcTaskMgr().doSaveProjectWcTask(getWebCenterContext(), projectWcTask, projectWcTask.getProjectID(), new Operator("00001_0000000001"));
            }
        }
    }

    @Override
    public String getType()
    {
        return "executeJS";
    }

    @Override
    public String getIcon()
    {
        return "/workflow/images/AutomaticTask-ExecuteJS.png";
    }

    @Override
    public String[] getParameterKeys()
    {
        return new String[] { JAVASCRIPT };
    }

    @Override
    public Object[] getParameterClasses()
    {
        return new Object[] { "" };
    }

    @Override
    public String[] getParameterTypes()
    {
        return new String[] { "JavaScript" };
    }

    @Override
    public Map<String, Element> getParameterCustomData(Element root)
    {
        Map<String, Element> customData = new HashMap<>();

        // The limit is sent as the text of a "maxScriptLength" element keyed by the script
        // parameter, e.g. "5000" for a limit of 5000.
        Element maxScriptLengthEl = root.getOwnerDocument().createElement("maxScriptLength");
        int maxScriptLength = getJavaScriptTMBean().getMaximumScriptLength();
        maxScriptLengthEl.setTextContent("" + maxScriptLength);
        customData.put(JAVASCRIPT, maxScriptLengthEl);

        return customData;
    }

    @Override
    public String getHelpTopic()
    {
        return "common/wc/reference/re_wc_execute_javascript";
    }

}

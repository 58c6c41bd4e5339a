/*
 * Works out the URL and credentials of the WebCenter that a project is created on. For the current
 * server it uses the loopback URL with the workflow engine's own login. For a remote server it
 * reads the URL, user name and password from task parameters, first resolving template names in
 * the URL.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;

class WebCenterConnection {
    public String webcenterURL;
    public String webcenterUserName;
    public String webcenterPassword;

    public WebCenterConnection(final WebCenterOrigin webCenterOrigin, final WFEngineCreateProject wfEngineCreateProject, final WF_TTaskExecution task) throws SQLException {

        // A null origin makes the switch throw NullPointerException; both enum values are handled,
        // so otherwise all three fields are set.
        switch (webCenterOrigin) {
            case WEBCENTER_CURRENT: {
                final Pair<String, String> login = wfEngineCreateProject.getWFEngineBean().getWorkflowWebCenterLogin();

                this.webcenterURL = JBossDBConnectionWorkaround.getLoopbackURL();
                this.webcenterUserName = login.getLeft();
                this.webcenterPassword = login.getRight();
                break;
            }
            case WEBCENTER_REMOTE:
                webcenterURL = resolveWebCenterURL((String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.WEBCENTERURL), wfEngineCreateProject);
                webcenterUserName = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.WEBCENTERUSERNAME);
                webcenterPassword = (String) wfEngineCreateProject.getParameter(task, WFEngineCreateProjectConstants.WEBCENTERPASSWORD);
                break;
        }
    }

    private String resolveWebCenterURL(final String param, final WFEngineCreateProject wfEngineCreateProject) throws SQLException {
        String webcenterURL = param;

        // A URL that is already fully resolved is returned untouched; only one with open names
        // goes through the bag.
        if (!T_TName.IsFullyResolved(webcenterURL)) {
            final T_TName bag = wfEngineCreateProject.getTName();

            // The name is defined in place on the bag returned by getTName when it is missing, and
            // its value is replaced on every call with the internal web URL, so a URL referring to
            // tname.webcenterurl resolves to this server's address.
            if (!bag.IsDefined("tname.webcenterurl")) {
                bag.Define("tname.webcenterurl", T_TName.sName, T_TName.sTable);
            }
            // Key or type errors from SetValue are ignored, so Resolve still runs with whatever
            // the bag already held.
            try {
                bag.SetValue("tname.webcenterurl", wfEngineCreateProject.getWebURLForInternalUse());
            } catch (T_ENoSuchKeyException e) {
            } catch (T_EIncompatibleTypeException e) {
            }

            webcenterURL = bag.Resolve(webcenterURL);
        }

        return webcenterURL;
    }
}

/*
 * Workflow node that asks the quality service, for each input document version, whether a run of
 * the configured module and profile has completed. Only when every version passes are the input
 * data forwarded on the ok output and the token consumed; otherwise the node fails with an error
 * key.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.quality.S2QualityServiceTMBean;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.List;

/**
 * Workflow node for the quality service: the service writes each finished run into the document
 * version's content streams, and this node passes its token on only when every incoming version
 * has a completed run of the configured module and profile.
 */
public class WFEngineRunQualityCheck extends WFEngineAbstractTaskExecuterWithParameter {

    private static final Parameter<String> MODULE = Parameter.string("runqualitycheck.module", "");
    private static final Parameter<String> PROFILE = Parameter.string("runqualitycheck.profile", "");

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        // Both parameters are returned whatever the menu value.
        return Parameter.toList(MODULE, PROFILE);
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        List<String> docVerIDs = iData.getFiles();
        // An empty file list fails the node before the quality service is looked up.
        if (docVerIDs.isEmpty()) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        String module = (String) getParameter(task, MODULE);
        String profile = (String) getParameter(task, PROFILE);
        S2QualityServiceTMBean qualityService = LocalBeanFinder.find(S2QualityServiceTMBean.class);
        for (String docVerID : docVerIDs) {
            // The first incomplete version throws, so later versions are not checked and no output
            // data is added.
            if (!qualityService.isQualityRunCompleted(docVerID, module, profile)) {
                throw new WFEngineNodeExecutionException("runqualitycheck.notcompleted");
            }
        }
        // The input data is forwarded unchanged, and this is reached only after every version has
        // passed.
        task.addOutData("wfoutput.ok", new WFEngineTokenData(iData, true));
        task.getWFToken().setConsumed();
    }

    @Override
    public String getType() {
        return "runqualitycheck";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_run_quality_check";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Run-Quality-Check.png";
    }
}

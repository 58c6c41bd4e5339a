package com.dorviza.wf.eng;

/**
 * Made by the engine for each WorkFlowSubmitterFactory of its configuration.
 */
public interface WF_IWorkFlowSubmitterFactory {
    void setWFEngine(WF_TEngine engine);

    WF_IWorkFlowSubmitter CreateWorkFlowSubmitter();
}

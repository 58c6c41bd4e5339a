package com.dorviza.wf.eng;

import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * The party that submitted a workflow: it fills the start token, hears when the workflow ends and
 * may annotate its reports.
 */
public interface WF_IWorkFlowSubmitter {
    WF_ITokenDataHandler getTokenDataHandler();

    /** The token stands in the start state; the submitter adds its output data. */
    void HandleInputCondition(WF_TTaskExecution execution);

    /** No token is left to run; it iterates the tokens that reached an end state. */
    void HandleOutputCondition(String wfId, WF_ITokensIterator it, ArrayList<String> okOutputs);

    void HandleReSubmitCondition(ArrayList<WF_TWFToken> tokens, String[] relaunchIds);

    void HandleReportProduced(Document report);
}

package com.dorviza.wf.eng;

import java.util.ArrayList;

/**
 * Runs the node a token stands in.
 */
public interface WF_ITaskExecuter {
    void Execute(WF_TTaskExecution execution);

    /** The workflow is being canceled while the token waits for the triggers. */
    void HandleCancelRequest(WF_TWFToken token, ArrayList triggers);

    WF_ITokenDataHandler getTokenDataHandler();
}

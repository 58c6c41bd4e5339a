package com.dorviza.webcenter.wfe.nodetraits;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.List;

/**
 * Interface for traits that boot the workflows that are still running on this webcenter node.
 */
public interface ICustomBootNodeTrait {
    /**
     * Should load all the WFIDs of workflows that need to be re-run.
     */
    List<String> loadWFsToReconsider(AppContext context) throws Exception;

    /**
     * Trigger that handles booting of the WF corresponding with the passed task.
     */
    void handleBootTrigger(WF_TTaskExecution wfe) throws Exception;
}

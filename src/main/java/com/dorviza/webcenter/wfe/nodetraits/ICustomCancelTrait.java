package com.dorviza.webcenter.wfe.nodetraits;

import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Collection;

/**
 * Interface to be implemented by a trait, gives it a chance to remove any incremental triggers that might be waiting
 * for an update on this DocTask's progress.
 */
public interface ICustomCancelTrait {
    /**
     * Custom handler for cancel, should make sure any non default triggers that are part of the given wfe task
     * (or any other executions of the same token) will be handled with the ignore logic.
     */
    void handleCancel(WF_TTaskExecution docTaskExecution, Collection<String> extraTriggerIDs) throws Exception;
}

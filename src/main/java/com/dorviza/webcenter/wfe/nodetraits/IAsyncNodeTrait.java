package com.dorviza.webcenter.wfe.nodetraits;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.WorkerNodeExecutionResult;
import com.dorviza.wf.eng.WF_TTaskExecution;

/**
 * Extends INodeTrait so the default executeAsync can fall back to its Execute method.
 */
public interface IAsyncNodeTrait extends INodeTrait {
    /**
     * Method called when executeAsync() is done executing. Should contain all code that needs to be run after the
     * tokendata is successfully written.
     *
     * @param executionResult The output result of the executeAsync method.
     */
    default void executeAfterCommit(WorkerNodeExecutionResult executionResult) throws Exception {}

    /**
     * Sets the webcenter context.
     */
    void setWebCenterContext(AppContext aContext);

    /**
     * Asynchronous variant of Execute. By default it runs Execute() and returns null.
     *
     * @param aDocTaskExecution    The task execution this trait is working on.
     * @param anOptionalAsyncInput An optional input to pass extra data to the execution.
     */
    default WFExecutionOutput executeAsync(WF_TTaskExecution aDocTaskExecution, String anOptionalAsyncInput) throws Exception {
        // The default runs the synchronous Execute and returns null, so callers of executeAsync
        // must accept a null output.
        Execute(aDocTaskExecution);
        return null;
    }

    /**
     * Can be overridden to force a synchronous execute using the Execute() method, instead of the executeAsync()
     * method.
     *
     * @return Whether Execute() has to be used, instead of executeAsync()
     */
    default boolean forceSyncExecution(WF_TTaskExecution aDocTaskExecution) {
        // By default the async path is always taken.
        return false;
    }

    /**
     * Max amounts of async executions this node allows on a webcenter node.
     *
     * @return Max amount of concurrent executeAsync executions.
     */
    default int getDefaultMaxConcurrentExecutions() {
        // Fixed default of 5 concurrent executeAsync runs per node; implementations override this
        // to change the limit.
        return 5;
    }
}

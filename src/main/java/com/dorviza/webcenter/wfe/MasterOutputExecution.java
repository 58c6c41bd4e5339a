/*
 * Pairs a Boolean future, handed to MasterExecution, with an output-condition Runnable that is
 * only stored and returned here, never run.
 */
package com.dorviza.webcenter.wfe;

import com.google.common.util.concurrent.SettableFuture;

public class MasterOutputExecution extends MasterExecution {

    private final Runnable handleOutputCondition;

    public MasterOutputExecution(SettableFuture<Boolean> settableFuture, Runnable handleOutputCondition) {
        super(settableFuture);
        this.handleOutputCondition = handleOutputCondition;
    }

    public Runnable getHandleOutputCondition() {
        return handleOutputCondition;
    }

}

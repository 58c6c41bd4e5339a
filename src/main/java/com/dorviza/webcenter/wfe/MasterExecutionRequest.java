/*
 * Base for master-side execution requests that carries a future and a WIP, which subclasses pass
 * to the worker request their toWorkerRequest builds.
 */
package com.dorviza.webcenter.wfe;

import com.google.common.util.concurrent.SettableFuture;

public abstract class MasterExecutionRequest {

    private final SettableFuture<Boolean> settableFuture;
    private final WIP wip;

    protected MasterExecutionRequest(SettableFuture<Boolean> settableFuture, WIP wip) {
        this.settableFuture = settableFuture;
        this.wip = wip;
    }

    public SettableFuture<Boolean> getSettableFuture() {
        return settableFuture;
    }

    public WIP getWIP() {
        return wip;
    }

    /**
     * Each call builds a new worker-side request from this master request's own state.
     */
    public abstract WorkerExecutionRequest toWorkerRequest();


}

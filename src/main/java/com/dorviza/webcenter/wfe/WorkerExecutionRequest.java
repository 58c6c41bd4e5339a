/*
 * Base for work handed to a worker, binding each request to its WIP item.
 */
package com.dorviza.webcenter.wfe;

public abstract class WorkerExecutionRequest {
    private final WIP wip;

    protected WorkerExecutionRequest(WIP wip) {
        this.wip = wip;
    }

    public WIP getWIP() {
        return wip;
    }
}

package com.dorviza.webcenter.async;

import java.util.HashMap;

/**
 * an execution bee. can be busy, and this supplies some information about it.
 *
 */
public interface Bee {

    /**
     * No unit or clock is fixed here; implementations and callers must agree.
     */
    public long lastActivity();

    public long waitingTasks();

    /**
     * The tasks waiting in all its queues.
     */
    public default long getTotalQueueSize() {
        return waitingTasks();
    }

    /**
     * The tasks waiting by readable queue name.
     */
    public default HashMap<String, Long> getIndividualQueueSizes() {
        HashMap<String, Long> readableNameToQueueSizes = new HashMap<String, Long>(1);
        readableNameToQueueSizes.put(getClass().getSimpleName(), waitingTasks());
        return readableNameToQueueSizes;
    }

    public boolean busy();
}

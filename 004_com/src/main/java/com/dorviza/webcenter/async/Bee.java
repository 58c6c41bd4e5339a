package com.dorviza.webcenter.async;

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

    public boolean busy();
}

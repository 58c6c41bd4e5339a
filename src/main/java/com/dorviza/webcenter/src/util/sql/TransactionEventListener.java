package com.dorviza.webcenter.src.util.sql;

/**
 * listener interface for receiving transaction-related events.
 *
 */
public interface TransactionEventListener {

    /**
     * Event kinds. Each listener chooses which ones it receives through interest().
     */
    public enum Type {
        COMMIT, ROLLBACK
    }

    /**
     * information about the transaction
     *
     */
    public interface CommitInfo {
        /**
         * get the type of the event. The type describes what action was performed, not whether this action was
         * effective or not.
         * 
         * @return the type of the event
         */
        public abstract Type type();

        /**
         * get the level of nesting. In other words, the number of begin/rollback/(finally) commit operations which
         * precede this commit.
         * 
         * @return the level of nesting.
         */
        public abstract int level();

        /**
         * determine whether this event will actually perform a commit/rollback (aka. a real commit). Or if instead no
         * modifications are performed as a result of this event (called a fake commit).<br>
         * If a trans event is nested inside other events, it will only commit the data modifications when its parent is
         * committed as well.
         * 
         * @return whether a transaction commit/rollback is performed
         */
        public abstract boolean real();
    }

    /**
     * get the type of events this listener wants to listen in on.
     * 
     * @return an array of all types of events which are re-directed to this listening
     */
    default Type[] interest() {
        // By default a listener receives commit events only. Override this to also receive
        // rollbacks.
        return new Type[] { Type.COMMIT };
    }

    /**
     * called to inform the listener of an event fired.
     * 
     * @param info
     *            the information about the event
     */
    void commitEvent(CommitInfo info);

    /**
     * By default, exceptions reported for an event are ignored.
     */
    default void exception(CommitInfo info, Exception e) {

    }
}

package com.dorviza.webcenter.hotfixui.install;

/** Can tell if the user wants to cancel the hotfix installation. */
public interface ICancelChecker {

    /**
     * Throws when the user asked to cancel, and returns normally otherwise.
     */
    void checkCancelled() throws OperationCancelledThrowable;
}

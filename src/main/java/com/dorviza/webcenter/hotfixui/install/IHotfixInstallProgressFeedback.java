package com.dorviza.webcenter.hotfixui.install;

/** Provides callbacks to the UI to provide progress feedback to the user. */
public interface IHotfixInstallProgressFeedback extends ICancelChecker {

    /** Tells the UI which steps will be executed by hotfix installation. */
    void declareStep(HotfixInstallationStep step);

    /** Tells the UI the step has now been completed. */
    void completeStep(HotfixInstallationStep step);

    /** Tells the UI the previously declared step is now being executed. */
    void startStep(HotfixInstallationStep step);

    /** Shows a message for the step to the user. */
    void setMsg(HotfixInstallationStep step, String msg);

    /**
     * Reports a failed outcome. HotfixInstallMgr ends the install right after each call.
     */
    void fatalError(String title, String msg);

    /**
     * Reports a successful outcome, or that no install is needed. msg may be null.
     */
    void fatalSuccess(String title, String msg);

}

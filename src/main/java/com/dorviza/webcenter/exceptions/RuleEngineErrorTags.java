/*
 * Holds the error tags of the rule engine: a rule that depends on a template, limits on script
 * actions and Tasks, a rule changed in the Project, and a deleted Task.
 */
package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;

public final class RuleEngineErrorTags extends ErrorTag {

    private static final long serialVersionUID = 1L;

    private RuleEngineErrorTags() {
    }

    public static final ErrorTag DEPENDENT_ON_TEMPLATE = makeErrorTag("DEPENDENT_ON_TEMPLATE",
            "The rule depends on a template.");

    /**
     * Unlike most TaskErrorTags, these texts have no {0} slot, so they name no object.
     */
    public static final ErrorTag MAX_AMOUNT_OF_JS_ACTIONS_REACHED = makeErrorTag("MAX_AMOUNT_OF_JS_ACTIONS_REACHED",
            "The maximum number of script actions has been reached.");

    public static final ErrorTag MAX_AMOUNT_OF_TASKS_REACHED = makeErrorTag("MAX_AMOUNT_OF_TASKS_REACHED",
            "The maximum number of Tasks has been reached.");

    public static final ErrorTag RULE_CHANGED_IN_PROJECT = makeErrorTag("RULE_CHANGED_IN_PROJECT",
            "The rule was changed in the Project.");

    public static final ErrorTag TASK_DELETED = makeErrorTag("TASK_DELETED",
            "The Task was deleted.");
}

/*
 * Declares running a scripting assistance prompt and validating it, with the validation result
 * records nested here.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.scriptingassistance.dao.ScriptingAssistancePromptRequest;

import java.io.Serializable;

public interface ScriptingAssistanceMgrTM {

    String JNDI_NAME = "ScriptingAssistanceMgrTM";

    String executePrompt(ScriptingAssistancePromptRequest promptRequest);
    PromptValidationResult validatePrompt(ScriptingAssistancePromptRequest promptRequest);

    /**
     * Outcome of one validation step; statusCode is a boxed Integer, so it can be null.
     */
    record ValidationStepResult(
            boolean attempted,
            boolean successful,
            Integer statusCode) implements Serializable {
    }

    /**
     * Carries summary flags alongside the separate results of the preflight and completion steps.
     */
    record PromptValidationResult(
            boolean preflightPassed,
            boolean completionAttempted,
            boolean completionPassed,
            boolean overallPassed,
            ValidationStepResult preflight,
            ValidationStepResult completion) implements Serializable {
    }
}

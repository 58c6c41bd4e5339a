/*
 * Handles dashboard scripting-assistance requests by turning a user prompt into a reasoning
 * request for the AI gateway. Both entry points require the DASHBOARDS admin right and run outside
 * any transaction. executePrompt sends the request and returns the gateway's response.
 * validatePrompt first runs a preflight call and only sends the real completion if the preflight
 * returned a 2xx status, then reports the outcome of each step. Every exception passes through
 * mapException, so callers only ever see a WebCenterRemoteException.
 */
package com.dorviza.webcenter.src.root.scriptingassistance;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.aigateway.dto.Message;
import com.dorviza.webcenter.aigateway.dto.ReasoningRequest;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.scriptingassistance.dao.ScriptingAssistancePromptRequest;
import com.dorviza.webcenter.src.root.ScriptingAssistanceMgrTM;
import com.dorviza.webcenter.src.util.AiRequestUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@Stateless(name = "ScriptingAssistanceMgrTM")
@LocalBean
@Remote(ScriptingAssistanceMgrTM.class)
public class ScriptingAssistanceMgrTMBean implements ScriptingAssistanceMgrTM {

    private static final String DEFAULT_MODEL_ID = "gpt-5.4-mini";
    /**
     * Documentation file that the context builder places in the developer message.
     */
    private static final String CONTEXT_DOC_NAME = "dashboard_scripting_api.md";

    @Inject
    private ScriptingDeveloperRoleContextBuilder contextBuilder;

    public ScriptingAssistanceMgrTMBean() {
    }

    /**
     * Package-private constructor that accepts the builder directly instead of through container
     * injection.
     */
    ScriptingAssistanceMgrTMBean(ScriptingDeveloperRoleContextBuilder contextBuilder) {
        this.contextBuilder = contextBuilder;
    }

    @WCRAdmin(FlexibleAdminRight.DASHBOARDS)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public String executePrompt(ScriptingAssistancePromptRequest promptTemplate) {
        try {
            return AiRequestUtils.sendApiRequest(buildReasoningRequest(promptTemplate));
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    @WCRAdmin(FlexibleAdminRight.DASHBOARDS)
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public PromptValidationResult validatePrompt(ScriptingAssistancePromptRequest promptTemplate) {
        try {
            ReasoningRequest request = buildReasoningRequest(promptTemplate);
            AiRequestUtils.AIGatewayCallResult preflightResult = AiRequestUtils.sendReasoningPreflight(request);
            boolean preflightPassed = isSuccessful(preflightResult.statusCode());
            AiRequestUtils.AIGatewayCallResult completionResult = null;
            // Completion runs only after a successful preflight. When it is skipped,
            // completionResult stays null and completionPassed stays false.
            boolean completionAttempted = preflightPassed;
            boolean completionPassed = false;
            if (completionAttempted) {
                completionResult = AiRequestUtils.sendReasoningRequest(request);
                completionPassed = isSuccessful(completionResult.statusCode());
            }
            boolean overallSuccess = preflightPassed && completionPassed;
            // Example: a preflight that returns 401 gives the flags false, false, false, false, a
            // preflight step of (true, false, 401) and a completion step of (false, false, null).
            return new PromptValidationResult(
                    preflightPassed,
                    completionAttempted,
                    completionPassed,
                    overallSuccess,
                    buildStepResult(true, preflightResult),
                    buildStepResult(completionAttempted, completionResult));
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    private ReasoningRequest buildReasoningRequest(ScriptingAssistancePromptRequest promptTemplate) {
        // Validation runs first, so an empty prompt fails before any documentation is loaded.
        String prompt = validateUserPrompt(promptTemplate);
        List<Message> messages = new ArrayList<>();
        // The messages are ordered as follows: the developer context, then the chat history in the
        // order given, then the trimmed user prompt last.
        String context = contextBuilder.buildDeveloperContext(promptTemplate, CONTEXT_DOC_NAME);
        messages.add(ReasoningRequest.buildMessage(Message.Role.DEVELOPER, context));
        if (CollectionUtils.checkForValue(promptTemplate.getChatHistory())) {
            for (Message historyMessage : promptTemplate.getChatHistory()) {
                messages.add(historyMessage);
            }
        }
        messages.add(ReasoningRequest.buildMessage(Message.Role.USER, prompt));
        return ReasoningRequest.buildDefaultReasoningRequest(DEFAULT_MODEL_ID, messages);
    }

    private String validateUserPrompt(ScriptingAssistancePromptRequest promptTemplate) {
        // A null request, or a prompt that StringUtils.checkForValue rejects, is reported as an
        // invalid parameter.
        if (promptTemplate == null || !StringUtils.checkForValue(promptTemplate.getPrompt())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "User prompt cannot be empty");
        }
        return promptTemplate.getPrompt().trim();
    }

    private static boolean isSuccessful(int statusCode) {
        // Covers only 2xx codes. For example, 204 passes, while 199 and 300 fail.
        return statusCode >= 200 && statusCode < 300;
    }

    private static ValidationStepResult buildStepResult(boolean attempted, AiRequestUtils.AIGatewayCallResult result) {
        return new ValidationStepResult(
                attempted,
                attempted && result != null && isSuccessful(result.statusCode()),
                result != null ? result.statusCode() : null);
    }

    private WebCenterRemoteException mapException(Exception e) {
        // A WebCenterRemoteException passes through unchanged, so messages such as the
        // empty-prompt error reach the caller as they are.
        if (e instanceof WebCenterRemoteException) {
            return (WebCenterRemoteException) e;
        } else if (e instanceof InterruptedException) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown.
            Thread.currentThread().interrupt();
            return new WebCenterRemoteException(GeneralErrorTags.HTTP_CONNECTIONFAILURE_TAG, "Thread interrupted");
        } else if (e instanceof JSONException) {
            return new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid prompt payload");
        }
        // Any other exception becomes a generic message, and the original exception is not
        // attached as its cause.
        return new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to process your request right now. Please try again later.");
    }
}

/*
 * Builds the text of the developer-role message: API documentation loaded by name, followed by a
 * section describing the caller's script. Either part may be missing. If both are present, they
 * are joined with a single newline.
 */
package com.dorviza.webcenter.src.root.scriptingassistance;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.scriptingassistance.dao.ScriptingAssistancePromptRequest;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

@ApplicationScoped
public class ScriptingDeveloperRoleContextBuilder {

    private static final String NOT_PROVIDED = "(not provided)";

    @Inject
    private DocumentationService documentationService;

    public String buildDeveloperContext(ScriptingAssistancePromptRequest promptTemplate, String docName) {
        // A blank doc name skips the lookup. A named file that is missing or empty still throws
        // from DocumentationService; it does not fall back to script context alone.
        String apiDoc = StringUtils.checkForValue(docName) ? documentationService.getDocumentation(docName) : null;
        String scriptContext = buildScriptContextSection(promptTemplate);
        if (!StringUtils.checkForValue(apiDoc)) {
            return scriptContext;
        }
        if (!StringUtils.checkForValue(scriptContext)) {
            return apiDoc;
        }
        // For example, a doc text "API" and a script section "S" produce "API\nS".
        return apiDoc + "\n" + scriptContext;
    }

    private static String buildScriptContextSection(ScriptingAssistancePromptRequest promptTemplate) {
        if (promptTemplate == null) {
            return "";
        }

        boolean hasScriptType = StringUtils.checkForValue(promptTemplate.getScriptType());
        boolean hasContext = StringUtils.checkForValue(promptTemplate.getScriptContext());
        boolean hasScriptValue = StringUtils.checkForValue(promptTemplate.getScript());
        // If all three fields are missing, the result is an empty string, and the caller then
        // returns the documentation alone.
        if (!hasScriptType && !hasContext && !hasScriptValue) {
            return "";
        }

        // Each missing field is shown as "(not provided)". For example, type "filter" with only a
        // script "x" gives the context line "- Dashboard context: (not provided)".
        return "Script context for this request:\n" +
                "- Script type: %s\n- Dashboard context: %s\n- Script value:\n%s\n"
                .formatted(hasScriptType ? promptTemplate.getScriptType() : NOT_PROVIDED,
                        hasContext ? promptTemplate.getScriptContext() : NOT_PROVIDED,
                        hasScriptValue ? promptTemplate.getScript() : NOT_PROVIDED);
    }
}

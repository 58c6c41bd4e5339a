package com.dorviza.webcenter.scriptingassistance.dao;

import com.dorviza.webcenter.aigateway.dto.Message;

import java.io.Serializable;
import java.util.List;

/**
 * What a user asks the scripting assistant: the prompt, the script it is about (type, dashboard
 * context, text) and the conversation so far. It arrives as JSON, so its fields are filled by the
 * reader.
 */
public class ScriptingAssistancePromptRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String prompt;
    private String scriptType;
    private String scriptContext;
    private String script;
    private List<Message> chatHistory;

    public String getPrompt() {
        return prompt;
    }

    public String getScriptType() {
        return scriptType;
    }

    public String getScriptContext() {
        return scriptContext;
    }

    public String getScript() {
        return script;
    }

    public List<Message> getChatHistory() {
        return chatHistory;
    }
}

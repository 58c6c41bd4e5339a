/*
 * Translates each value of a map between two languages by filling a prompt template and sending
 * one chat request per entry through AiRequestUtils. ISO codes are turned into language labels
 * through the content-languages bean when it returns a language set. The template file is read
 * from the context's file API on every call. Keys are kept as they are, and each value becomes the
 * first entry of the response's "replies" array.
 */
package com.dorviza.webcenter.src.root.assistedauthoring;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.aigateway.dto.ChatRequest;
import com.dorviza.webcenter.assistedauthoring.AssistedAuthoringMgrTM;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.util.AiRequestUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.text.StringSubstitutor;
import org.json.JSONObject;

@Stateless(name = "AssistedAuthoringMgrTM")
@LocalBean
@Remote(value = AssistedAuthoringMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AssistedAuthoringMgrTMBean implements AssistedAuthoringMgrTM {
    
    private static final Logger logger = LogMgr.getLogger(AssistedAuthoringMgrTMBean.class);
    /**
     * Filled in by container injection and null until then. getAllLanguages is only called on it
     * inside translate.
     */
    @EJB
    protected ContentLanguagesTMBean _contentLanguagesTMBean = null;

    /**
     * The template references these names as ${lang_S} and ${lang_T}, and the sentence as ${text}.
     */
    private static final String SRC_LANG_KEY = "lang_S";
    private static final String TRG_LANG_KEY = "lang_T";
    private static final String PROMPT_FILE_NAME = "translation_prompt.txt";

    /**
     * The prompt is checked before any entry is sent, so a missing or blank template fails even
     * when contentMap is empty. Entries are sent one after another, and a failed request aborts
     * the whole call with no partial map returned.
     */
    public Map<String, String> translate(String srcLang, String trgLang, Map<String, String> contentMap) {
        return EjbSetup.withContext(ctx -> {
            try {
                TextContentLanguageSet allLanguages = _contentLanguagesTMBean.getAllLanguages();
                String srcLangLabel = srcLang;
                String trgLangLabel = trgLang;
                if(allLanguages != null) {
                    srcLangLabel = allLanguages.resolveLanguageLabelWithIso(srcLang);
                    trgLangLabel = allLanguages.resolveLanguageLabelWithIso(trgLang);
                }
                Optional<File> promptFile = ctx.fileAPI().getPrompt(PROMPT_FILE_NAME);
                if (promptFile.isEmpty()) {
                    File rootDir = ctx.fileAPI().getPromptRootDir();
                    throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Prompt file not found under: " + rootDir.getAbsolutePath());
                }
                String prompt = Files.readString(promptFile.get().toPath());
                if (!StringUtils.checkForValue(prompt)) {
                    throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Prompt is empty");
                }
                var translatedMap = new HashMap<String, String>();
                for (Map.Entry<String, String> entry : contentMap.entrySet()) {
                    String sentence = entry.getValue();
                    String formattedPrompt = formatPrompt(prompt, srcLangLabel, trgLangLabel, sentence);
                    String res = AiRequestUtils.sendApiRequest(createChatRequest(formattedPrompt));
                    translatedMap.put(entry.getKey(), extractContentFromJson(res));
                }
                return translatedMap;
            } catch (WebCenterRemoteException e) {
                throw e;
            } catch (IOException | InterruptedException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, "Error processing request", e);
            } catch(Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error while translating", e);
            }
        });
    }

    private String formatPrompt(String prompt, String srcLang, String trgLang, String sentence) {
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put(SRC_LANG_KEY, srcLang);
        valuesMap.put(TRG_LANG_KEY, trgLang);
        valuesMap.put("text", sentence);
        StringSubstitutor substitutor = new StringSubstitutor(valuesMap);
        // Placeholders that are not in valuesMap are left in the text unchanged.
        return substitutor.replace(prompt);
    }

    private ChatRequest createChatRequest(String formattedPrompt) {
        List<ChatRequest.Message> messages = List.of(
                ChatRequest.buildMessage(ChatRequest.Message.Role.SYSTEM, "You are a helpful assistant."),
                ChatRequest.buildMessage(ChatRequest.Message.Role.USER, formattedPrompt));
        // The model name and the system message are fixed here, so they are the same for every
        // request.
        return ChatRequest.buildDefaultChatRequest("gpt-4o-mini", messages);
    }

    /**
     * Any malformed reply is logged and becomes an empty string, so that entry gets an empty
     * translation and the remaining entries still go through.
     */
    private String extractContentFromJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String reply = jsonObject.getJSONArray("replies").getString(0);
            return reply;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while extracting content from AIGateway response", e);
            return "";
        }
    }
}

package com.dorviza.webcenter.aigateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.assistedauthoring.AssistedAuthoringMgrTM;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.scriptingassistance.dao.ScriptingAssistancePromptRequest;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.ScriptingAssistanceMgrTM;
import com.dorviza.webcenter.src.root.ScriptingAssistanceMgrTM.PromptValidationResult;
import com.dorviza.webcenter.src.root.ScriptingAssistanceMgrTM.ValidationStepResult;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, with the prompt files the start
 * puts in the file store's Prompts folder and the AI gateway's stand-in on its default address:
 * the scripting assistant sends two prompts (the second with the first as chat history) and
 * validates one, and refuses an empty prompt; the assisted translation, with the content language
 * lists an administrator makes, reports a gateway that is not there, then translates two texts
 * through the translation prompt.
 */
class AIAssistantsIT {

	private static ScriptingAssistancePromptRequest prompt(String prompt, JSONArray chatHistory) {
		return GSONProvider.gson.fromJson(new JSONObject().put("prompt", prompt).put("scriptType", "visibility")
				.put("chatHistory", chatHistory).toString(), ScriptingAssistancePromptRequest.class);
	}

	@Test
	void theScriptingAssistantAsksTheGatewayWithTheApiDocumentation() throws Exception {
		ScriptingAssistanceMgrTM assistant = RemoteBeanFinder.findException(ScriptingAssistanceMgrTM.class);
		try (AutoCloseable admin = AdminLogin.asAdmin(); AIGatewayStandIn gateway = new AIGatewayStandIn()) {
			String first = "Hide the block when the project status is Closed";
			JSONObject answer = new JSONObject(assistant.executePrompt(prompt(first, new JSONArray())));
			assertEquals(first, answer.getJSONArray("replies").getString(0));
			// the developer message carries the API documentation before the prompt
			String doc = Files.readString(Path.of("wildfly/config/prompts/dashboard_scripting_api.md"));
			assertTrue(answer.getInt("inputTokens") > doc.trim().split("\\s+").length, answer.toString());

			String second = "Also when it is Cancelled";
			JSONArray history = new JSONArray().put(new JSONObject().put("role", "user").put("content", first))
					.put(new JSONObject().put("role", "assistant").put("content", first));
			JSONObject followUp = new JSONObject(assistant.executePrompt(prompt(second, history)));
			assertEquals(second, followUp.getJSONArray("replies").getString(0));
			assertTrue(followUp.getInt("inputTokens") > answer.getInt("inputTokens"), followUp.toString());

			ValidationStepResult passed = new ValidationStepResult(true, true, 200);
			assertEquals(new PromptValidationResult(true, true, true, true, passed, passed),
					assistant.validatePrompt(prompt(second, history)));

			WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class,
					() -> assistant.executePrompt(prompt("  ", history)));
			assertEquals(GeneralErrorTags.INVALIDPARAMETER_TAG, refused.getTag());
		}
	}

	@Test
	void theAssistedTranslationTranslatesEachTextThroughTheGateway() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		admin.languages(admin.project("translation"));
		AssistedAuthoringMgrTM authoring = RemoteBeanFinder.findException(AssistedAuthoringMgrTM.class);
		Map<String, String> texts = new HashMap<>(Map.of("title", "Fresh orange juice", "claim", "No added sugar"));
		try (AutoCloseable session = AdminLogin.asAdmin()) {
			WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> authoring.translate("en-US", "fr-FR", texts));
			assertEquals(GeneralErrorTags.CONNECTIONFAILURE_TAG, refused.getTag());

			try (AIGatewayStandIn gateway = new AIGatewayStandIn()) {
				String prompt = Files.readString(Path.of("wildfly/config/prompts/translation_prompt.txt"))
						.replace("${lang_S}", "English (en-US)").replace("${lang_T}", "French (fr-FR)");
				assertEquals(Map.of("title", prompt.replace("${text}", "Fresh orange juice"), "claim", prompt.replace("${text}", "No added sugar")),
						authoring.translate("en-US", "fr-FR", texts));
			}
		}
	}
}

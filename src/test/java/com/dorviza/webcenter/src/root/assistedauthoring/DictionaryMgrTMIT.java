package com.dorviza.webcenter.src.root.assistedauthoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.sso.mgmt.LoginResponse;
import com.dorviza.webcenter.assistedauthoring.DictionaryMgrTM;
import com.dorviza.webcenter.dictionarysuggestions.DictionarySuggestions;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.TranslatorMgrTM;
import com.dorviza.webcenter.src.root.autotranslate.TranslatorErrorTags;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN. Word requests: two words
 * are requested for the global custom dictionary, one is accepted (and added to the dictionary
 * file, where a second add skips it and a second creation of the dictionary keeps it), the other
 * rejected, and an unknown request is refused; a word added without a request is removed again
 * and has no word info.
 * The spell check itself runs the hunspell program, which is not on this machine, and is not
 * tried. Translation (with the content languages configured) ends in the translation service's
 * refusal of the profile's key (the stand-in knows no key).
 */
class DictionaryMgrTMIT {

	@Test
	void wordRequestsAreAcceptedAndRejected() throws Exception {
		LoginResponse admin = AdminLogin.login("ADMIN", AdminLogin.password());
		String key = admin.login.getEncryptedId();
		String adminId = admin.login.getProfile().getUserID();
		DictionaryMgrTM dictionaries = RemoteBeanFinder.findException(DictionaryMgrTM.class);
		String accepted = "Quorbal" + System.nanoTime();
		String rejected = "Zintrex" + System.nanoTime();

		assertTrue(dictionaries.addSuggestionToDB(adminId, request(accepted), key));
		assertTrue(dictionaries.addSuggestionToDB(adminId, request(rejected), key));
		List<DictionarySuggestions> pending = dictionaries.getAllPendingWordRequest();
		String acceptedId = idOf(pending, accepted);
		String rejectedId = idOf(pending, rejected);
		assertEquals(adminId, pending.stream().filter(s -> s.getObjectID().equals(acceptedId)).findFirst().get().getCreatorId());

		Map<String, String> accept = new HashMap<>(Map.of("objectId", acceptedId, "languages", "en_US",
				"comment", "a real word", "normalizedWord", accepted.toLowerCase()));
		assertTrue(dictionaries.acceptSuggestion(adminId, accept));
		assertEquals(Map.of(), dictionaries.addWordsToDictionary(Map.of("en_US", List.of(accepted.toLowerCase())), key, "accepted"));
		assertTrue(dictionaries.getAllWordsFromCustom("en_US.dic").contains(accepted.toLowerCase()));
		assertEquals(Map.of("en_US", List.of(accepted.toLowerCase())),
				dictionaries.addWordsToDictionary(Map.of("en_US", List.of(accepted.toLowerCase())), key, "again"));
		dictionaries.createNewDictionary("en_US", "again", key);
		assertTrue(dictionaries.getAllWordsFromCustom("en_US.dic").contains(accepted.toLowerCase()));
		// a word added without a request of its language has no record to mark deleted, and is still removed
		String unrequested = "kelvory" + System.nanoTime();
		dictionaries.addWordsToDictionary(Map.of("en_US", List.of(unrequested)), key, "added");
		assertFalse(dictionaries.removeWordFromDictionary("en_US", unrequested, "gone", key, adminId).contains(unrequested));
		assertNull(dictionaries.getCustomDictionaryWordInfo(unrequested, "en_US"));

		assertTrue(dictionaries.rejectSuggestion(adminId, new HashMap<>(Map.of("objectId", rejectedId, "comment", "not a word"))));
		assertFalse(dictionaries.acceptSuggestion(adminId, new HashMap<>(Map.of("objectId", "00001_9999999999"))));

		List<DictionarySuggestions> after = dictionaries.getAllPendingWordRequest();
		assertTrue(after.stream().noneMatch(s -> s.getObjectID().equals(acceptedId) || s.getObjectID().equals(rejectedId)));
	}

	@Test
	void translationEndsInTheServicesRefusalOfTheKey() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		admin.languages(admin.project("Translation"));
		TranslatorMgrTM translator = RemoteBeanFinder.findException(TranslatorMgrTM.class);
		Map<String, String> texts = new HashMap<>(Map.of("00001_0000000001", "Keep dry"));
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class,
				() -> translator.translate(admin.key, texts, "en-US", "fr-FR"));
		assertEquals(TranslatorErrorTags.INVALID_API_KEY_EXCEPTION, refused.getTag());
		assertEquals(Map.of(), translator.translate(admin.key, new HashMap<>(), "en-US", "fr-FR"));
	}

	private static Map<String, String> request(String word) {
		return new HashMap<>(Map.of("word", word, "language", "en_US", "comment", "please add", "contextType", "PROJECT", "context", ""));
	}

	private static String idOf(List<DictionarySuggestions> suggestions, String word) {
		return suggestions.stream().filter(s -> word.equals(s.getWord())).findFirst().orElseThrow().getObjectID();
	}
}

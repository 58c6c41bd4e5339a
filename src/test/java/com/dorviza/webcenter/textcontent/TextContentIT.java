/*
 * Runs two tests as ADMIN against a running server. The first builds a project, language lists and
 * two text contents through ContentFixture, then reads and saves them through ContentMgrTM. Each
 * save goes through the JSON save actions that edit writes and ContentUtil parses. The second test
 * stores and looks up content permissions by name.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.src.root.ContentPermissionTM;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two text content
 * documents are uploaded into a project, read back through ContentMgrTM, one is edited with the
 * save action the content editor sends (its French text) and read back in the new version it
 * checked in; an edit of a language the content does not hold is refused and checks in nothing.
 */
class TextContentIT {

	@Test
	void textContentIsCreatedSavedAndReadBack() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		String projectId = admin.project("Text content");
		// The language lists are created only when getAllLanguages fails, so on a server that
		// already has them this call creates nothing.
		admin.languages(projectId);
		DocVersionPair dry = admin.textContent(projectId, "keep-dry", texts("Keep dry", "Garder au sec"));
		DocVersionPair cool = admin.textContent(projectId, "keep-cool", texts("Keep cool", "Garder au frais"));
		ContentMgrTM contents = RemoteBeanFinder.findException(ContentMgrTM.class);

		TextContent read = (TextContent) contents.getContent(admin.key, new ContentRequest(dry.getVersionID()));
		assertEquals("Keep dry", text(read, "en-US"));
		assertEquals("Garder au frais", text((TextContent) contents.getContent(admin.key, new ContentRequest(cool.getVersionID())), "fr-FR"));

		// An element id is the content id plus "_" and the language code; edit sends it as
		// affectedTextContentElement.
		String french = read.getContentId() + "_fr-FR";
		Pair<Content, TextContentSaveFailureException> saved = contents.saveAndGet(admin.key, new ContentRequest(dry.getVersionID()),
				ContentUtil.deserializeSaveActions(edit(read.getContentId(), french, "Garder au sec, SVP")));
		assertNull(saved.getRight());
		assertNotEquals(dry.getVersionID(), saved.getLeft().getDocVersionId());
		// The saved content comes back in the pair, so the new text is checked without a second
		// getContent.
		assertEquals("Garder au sec, SVP", text((TextContent) saved.getLeft(), "fr-FR"));

		Pair<Content, TextContentSaveFailureException> refused = contents.saveAndGet(admin.key, new ContentRequest(cool.getVersionID()),
				ContentUtil.deserializeSaveActions(edit(read.getContentId(), read.getContentId() + "_xx-XX", "?")));
		assertEquals(ContentErrorTags.CONTENT_SAVE.getErrorCode(), refused.getRight().getTag().getErrorCode());
		assertEquals(cool.getVersionID(), refused.getLeft().getDocVersionId());
		// Reading an unknown version id throws instead of returning null.
		assertThrows(WebCenterRemoteException.class, () -> contents.getContent(admin.key, new ContentRequest("00001_9999999999")));
	}

	/**
	 * A LinkedHashMap keeps en-US first, and ContentFixture marks the first entry as master, so
	 * English is the master text.
	 */
	private static Map<String, String> texts(String english, String french) {
		Map<String, String> texts = new LinkedHashMap<>();
		texts.put("en-US", english);
		texts.put("fr-FR", french);
		return texts;
	}

	private static String text(TextContent content, String language) {
		return content.getElementForLanguage(language).getTextData().getTextDataString();
	}

	/**
	 * Builds the save-action JSON by joining strings; the timestamp is the current time in
	 * milliseconds.
	 */
	private static String edit(String contentId, String elementId, String text) {
		return "[{\"type\": \"TextContentElementTextDataSaveAction\", \"affectedTextContent\": \"" + contentId
				+ "\", \"affectedTextContentElement\": \"" + elementId + "\", \"newTextData\": {\"textDataString\": \"" + text
				+ "\"}, \"timeStamp\": " + System.currentTimeMillis() + "}]";
	}

	/** Two content permissions are saved and read back by name; one with no name is refused. */
	@Test
	void contentPermissionsAreSavedAndReadBack() throws Exception {
		String key = AdminLogin.key();
		ContentPermissionTM permissions = RemoteBeanFinder.findException(ContentPermissionTM.class);
		// The nanoTime prefix makes the names new on each run, so findByName finds only the
		// permissions this run saved.
		String prefix = "PERM" + System.nanoTime();
		for (String name : List.of(prefix + "A", prefix + "B")) {
			TextContentPermission tcp = new TextContentPermission();
			tcp.setTcp("EDIT");
			tcp.setRole(name + " role");
			tcp.setLang("en");
			ContentPermission permission = new ContentPermission();
			permission.setName(name);
			permission.setTCP(new ArrayList<>(List.of(tcp)));
			permissions.save(key, permission);
		}
		for (String name : List.of(prefix + "A", prefix + "B")) {
			List<TextContentPermission> tcp = permissions.findByName(key, name).getTCP();
			// Each permission is found by its name and must hold exactly the one role saved with
			// it.
			assertEquals(List.of(name + " role"), tcp.stream().map(TextContentPermission::getRole).toList());
		}
		// A permission with nothing set, so no name, is rejected by save with a remote exception.
		assertThrows(WebCenterRemoteException.class, () -> permissions.save(key, new ContentPermission()));
	}
}

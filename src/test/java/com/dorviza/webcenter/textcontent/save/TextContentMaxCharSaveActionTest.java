/*
 * Parses a max-chars save action from its JSON form with Gson and applies it to a single text
 * content whose max chars start at "10". It then checks the new value, the success flag and the
 * version comment. A dynamic-proxy save context only answers whether the save is based on the
 * latest version. The content is marked as the latest doc version and carries the given
 * content-manager flag. The cases show the change is refused when either the role or a
 * latest-version save is missing, and that asking for the current value leaves the action
 * unapplied.
 */
package com.dorviza.webcenter.textcontent.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.UserContentManagerPermissions;
import com.google.gson.Gson;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A max-chars save action read from its JSON form and applied to a single text content, as the
 * content manager applies the save actions a client sends.
 */
class TextContentMaxCharSaveActionTest {

	/**
	 * Only isSaveBasedOnLatestVersion answers with the given flag; any other SaveContext method
	 * called on the proxy returns null.
	 */
	private static SaveContext context(boolean basedOnLatestVersion) {
		return (SaveContext) Proxy.newProxyInstance(SaveContext.class.getClassLoader(), new Class<?>[] { SaveContext.class },
				(proxy, method, args) -> method.getName().equals("isSaveBasedOnLatestVersion") ? basedOnLatestVersion : null);
	}

	private static SingleTextContent content(boolean contentManager) {
		SingleTextContent content = SingleTextContent.create();
		content.setIsLatestDocVersion(true);
		// One permissions object serves as both the WCR and the content-manager permissions, so
		// only the first flag differs between the contents built here.
		UserContentManagerPermissions permissions = new UserContentManagerPermissions(contentManager, true);
		content.setUserWCRPermissions(permissions);
		content.setUserContentManagerPermissions(permissions);
		// Every content starts at "10", so the refusal cases can check that the value stayed as it
		// was.
		content.setMaxChars("10");
		return content;
	}

	private static ContentSaveAction action(String maxChars) {
		// The value is placed between quotes in the JSON text as it stands, so "40" yields
		// {"newMaxChars":"40"}.
		return new Gson().fromJson("{\"newMaxChars\":\"" + maxChars + "\"}", TextContentMaxCharSaveAction.class);
	}

	@Test
	void contentManagerSetsMaxCharsOnLatestVersion() {
		SingleTextContent content = content(true);
		ContentSaveAction action = action("40");

		action.applyTo(content, context(true));

		assertEquals("40", content.getMaxChars());
		assertTrue(action.isSuccessFullyApplied());
		assertTrue(action.getVersionComment().contains("40"));
	}

	@Test
	void refusedWithoutContentManagerRoleOrOnOlderVersion() {
		SingleTextContent notManager = content(false);
		// Without the content-manager role the action throws even on a latest-version save, and
		// max chars stay "10".
		assertThrows(TextContentSaveFailureException.class, () -> action("40").applyTo(notManager, context(true)));
		assertEquals("10", notManager.getMaxChars());

		SingleTextContent stale = content(true);
		ContentSaveAction staleAction = action("40");
		// With the role but a save not based on the latest version, the action throws as well and
		// reports itself not applied.
		assertThrows(TextContentSaveFailureException.class, () -> staleAction.applyTo(stale, context(false)));
		assertEquals("10", stale.getMaxChars());
		assertFalse(staleAction.isSuccessFullyApplied());
	}

	@Test
	void sameValueChangesNothing() {
		SingleTextContent content = content(false);
		ContentSaveAction action = action("10");

		// Asking for "10", the value the content already has, throws nothing even without the role
		// and on an older version, and the action stays unapplied.
		action.applyTo(content, context(false));

		assertFalse(action.isSuccessFullyApplied());
	}
}

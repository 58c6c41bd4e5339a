package com.dorviza.webcenter.discussions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules the content sheet and discussion pages count a document's discussions by: a thread
 * belongs to an element when its subject names the element type, document, language and id in
 * that order.
 */
class DiscussionUtilsTest {

	private static Map<String, Boolean> subjects() {
		Map<String, Boolean> subjects = new LinkedHashMap<>();
		subjects.put("Text(2), Front, English, D1", Boolean.TRUE);
		subjects.put("Text(2), Front, German, D1", Boolean.FALSE);
		subjects.put("Claim, Front, English, D1", null);
		return subjects;
	}

	@Test
	void countsTheSubjectsThatNameTheElementDocumentAndLanguage() {
		assertEquals(1, DiscussionUtils.getDiscussionCount(subjects().keySet(), "Text(2)", "Front", "D1", "English"));
		assertEquals(2, DiscussionUtils.getDiscussionCount(subjects().keySet(), "Text(2)", "Front", null, null));
		// the parts must follow each other in the subject: a left-out language breaks the match
		assertEquals(0, DiscussionUtils.getDiscussionCount(subjects().keySet(), "Text(2)", "Front", "D1", null));
		// no part to look for, or no thread at all, counts nothing
		assertEquals(0, DiscussionUtils.getDiscussionCount(subjects().keySet(), "", null, null, ""));
		assertEquals(0, DiscussionUtils.getDiscussionCount(null, "Text(2)", "Front", "D1", "English"));
	}

	@Test
	void oneUnresolvedMatchingThreadMakesTheElementUnresolved() {
		assertTrue(DiscussionUtils.isAllDiscussionsResolved(subjects(), "Text(2)", "Front", "D1", "English"));
		assertFalse(DiscussionUtils.isAllDiscussionsResolved(subjects(), "Text(2)", "Front", "D1", "German"));
		// with no part every thread counts; a thread with no state is not unresolved
		assertFalse(DiscussionUtils.isAllDiscussionsResolved(subjects(), null, null, null, null));
		assertTrue(DiscussionUtils.isAllDiscussionsResolved(subjects(), "Claim", null, null, null));
		assertTrue(DiscussionUtils.isAllDiscussionsResolved(Map.of(), null, null, null, null));
	}
}

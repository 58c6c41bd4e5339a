/*
 * Checks DeltaTextElement's word-level comparison of one language's text in two entries, for both
 * a changed text and a newly added one.
 */
package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The word-by-word comparison the content sheet shows for a changed text. */
class DeltaTextElementTest {

	/**
	 * Stub entry: a text comes from the map, so it is null for a language the map lacks, and every
	 * language reports DRAFT.
	 */
	private static ComparableTextContentEntry entry(Map<String, String> texts) {
		return new ComparableTextContentEntry() {
			@Override
			public String getText(String langCode) {
				return texts.get(langCode);
			}

			@Override
			public ContentState getState(String langCode) {
				return ContentState.DRAFT;
			}
		};
	}

	@Test
	void comparesTheSimpleTextsWordByWordFromTargetToSource() {
		// The first entry says red and the second green, and the result removes green and adds
		// red, so the second entry is the base; the surrounding paragraph tags do not appear in
		// the parts.
		DeltaTextElement changed = new DeltaTextElement("en", entry(Map.of("en", "<p>The red apple</p>")),
				entry(Map.of("en", "<p>The green apple</p>")));
		assertEquals(DeltaTextElement.Type.CHANGED, changed.getType());
		assertEquals(List.of(List.of("UNCHANGED", "The "), List.of("REMOVED", "green"), List.of("ADDED", "red"),
				List.of("UNCHANGED", " apple")), changed.getCompareResults());

		// The second entry has no text for "en", so the type is ADDED and the whole first text is
		// one ADDED part.
		DeltaTextElement added = new DeltaTextElement("en", entry(Map.of("en", "new")), entry(Map.of()));
		assertEquals(DeltaTextElement.Type.ADDED, added.getType());
		assertEquals(List.of(List.of("ADDED", "new")), added.getCompareResults());
	}
}

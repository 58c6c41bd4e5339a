package com.dorviza.webcenter.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The file names an export gives a project's folders and documents. */
class ConvertedNamesTest {

	@Test
	void namesBecomeValidUniqueFileNamesAndKeepTheirFirstName() {
		ConvertedNames names = new ConvertedNames();
		assertEquals("a_b", names.getFolderName("a/b"));
		assertEquals("a_b_1", names.getFolderName("a:b"));
		assertEquals("a_b", names.getFolderName("a/b"));
		assertEquals(Map.of("a_b", "a/b", "a_b_1", "a:b"), names.getFolders());
		// documents are named apart from folders
		assertEquals("a_b.pdf", names.getDocumentName("a?b.pdf"));
		assertEquals("a_b_1.pdf", names.getDocumentName("a*b.pdf"));
	}
}

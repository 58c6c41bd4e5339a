package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The approval state of one language over the cells of a table, as smart names report it.
 */
class TableContentTest {

	/** One rejected cell makes the language rejected, whatever state the cells after it have. */
	@Test
	void rejectedCellKeepsTheLanguageRejected() {
		TableContent table = TableContent.create();
		cell(table, "HEADER", ContentState.REJECTED);
		cell(table, "ENERGY", ContentState.APPROVED);

		assertEquals(ContentState.REJECTED, table.getStatusForLanguageElements("en-US"));
	}

	private static void cell(TableContent table, String elementType, ContentState state) {
		TableTextContent cell = table.createNewElement(elementType, 1);
		TextContentElement element = new TextContentElement(cell);
		element.setLanguage("en-US");
		element.setState(state);
		cell.addElement(element);
	}
}

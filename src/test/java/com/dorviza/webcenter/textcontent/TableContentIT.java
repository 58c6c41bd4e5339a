package com.dorviza.webcenter.textcontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentMgrTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two table content
 * documents (cells of an element type, each a text content of two languages) are uploaded into a
 * project and read back through ContentMgrTM; one cell's French text is saved with the content
 * editor's save action and read back in the new version; an edit of a cell the table does not
 * hold is refused and checks in nothing.
 */
class TableContentIT {

	@Test
	void tableContentIsCreatedSavedAndReadBack() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		String projectId = admin.project("Table content");
		admin.languages(projectId);
		DocVersionPair cereal = admin.tableContent(projectId, "cereal", cells("Energy 1500 kJ", "Energie 1500 kJ"));
		DocVersionPair juice = admin.tableContent(projectId, "juice", cells("Energy 180 kJ", "Energie 180 kJ"));
		ContentMgrTM contents = RemoteBeanFinder.findException(ContentMgrTM.class);

		TableContent read = (TableContent) contents.getContent(admin.key, new ContentRequest(cereal.getVersionID()));
		assertEquals("Energy 1500 kJ", read.getTableElementValue("en-US", "ENERGY", 1));
		assertEquals("Nutrition facts", read.getTableElementValue("en-US", "HEADER", 1));
		assertEquals("Energie 180 kJ", ((TableContent) contents.getContent(admin.key, new ContentRequest(juice.getVersionID())))
				.getTableElementValue("fr-FR", "ENERGY", 1));

		Pair<Content, TextContentSaveFailureException> saved = contents.saveAndGet(admin.key, new ContentRequest(cereal.getVersionID()),
				ContentUtil.deserializeSaveActions(edit("ENERGY_1", "Energie 1520 kJ")));
		assertNull(saved.getRight());
		assertNotEquals(cereal.getVersionID(), saved.getLeft().getDocVersionId());
		TableContent reread = (TableContent) contents.getContent(admin.key, new ContentRequest(saved.getLeft().getDocVersionId()));
		assertEquals("Energie 1520 kJ", reread.getTableElementValue("fr-FR", "ENERGY", 1));
		assertEquals("Energy 1500 kJ", reread.getTableElementValue("en-US", "ENERGY", 1));

		Pair<Content, TextContentSaveFailureException> refused = contents.saveAndGet(admin.key, new ContentRequest(juice.getVersionID()),
				ContentUtil.deserializeSaveActions(edit("SUGAR_1", "?")));
		assertEquals(ContentErrorTags.CONTENT_SAVE.getErrorCode(), refused.getRight().getTag().getErrorCode());
		assertEquals(juice.getVersionID(), refused.getLeft().getDocVersionId());
	}

	private static Map<String, Map<String, String>> cells(String energy, String energie) {
		Map<String, Map<String, String>> cells = new LinkedHashMap<>();
		cells.put("HEADER", texts("Nutrition facts", "Valeurs nutritionnelles"));
		cells.put("ENERGY", texts(energy, energie));
		return cells;
	}

	private static Map<String, String> texts(String english, String french) {
		Map<String, String> texts = new LinkedHashMap<>();
		texts.put("en-US", english);
		texts.put("fr-FR", french);
		return texts;
	}

	private static String edit(String cell, String french) {
		return "[{\"type\": \"TextContentElementTextDataSaveAction\", \"affectedTextContent\": \"" + cell
				+ "\", \"affectedTextContentElement\": \"" + cell + "_fr-FR\", \"newTextData\": {\"textDataString\": \"" + french
				+ "\"}, \"timeStamp\": " + System.currentTimeMillis() + "}]";
	}
}

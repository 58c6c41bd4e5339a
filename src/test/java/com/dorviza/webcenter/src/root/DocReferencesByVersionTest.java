/*
 * Exercises BaseAttrValue.updateDocReferencesByDocVerID on the value built by value(), which holds
 * reference …11 to version …01 (a.pdf) and …12 to version …02 (b.pdf). Incoming references carry
 * an empty object ID, so a stored ID that survives shows that the stored reference was matched.
 * find() returns the first reference to a version and throws when there is none.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The document references the SDK sets by version: a reference to a version already referred to
 * keeps its stored ID; without merge the others are kept marked deleted (so the save removes them),
 * with merge they stay; with strictCompare the document name must match too.
 */
class DocReferencesByVersionTest {

	private static DocumentReferenceAttributeView ref(String id, String docVersionID, String name) {
		DocumentReferenceAttributeView ref = new DocumentReferenceAttributeView();
		ref.setObjectID(id);
		ref.setDocVersionID(docVersionID);
		// Only the name matters to these tests; it is what strictCompare checks.
		ref.setBasicDocProperties(name, null, 1);
		return ref;
	}

	private static BaseAttrValue value() {
		BaseAttrValue value = new BaseAttrValue();
		value.setDocReferences(new Vector<>(List.of(ref("00001_0000000011", "00001_0000000001", "a.pdf"),
				ref("00001_0000000012", "00001_0000000002", "b.pdf"))));
		return value;
	}

	private static DocumentReferenceAttributeView find(BaseAttrValue value, String docVersionID) {
		return value.getDocReferences().stream().filter(r -> docVersionID.equals(r.getDocVersionID())).findFirst().orElseThrow();
	}

	@Test
	void withoutMergeTheReferencesNotSentAreDeletedAndAMatchKeepsItsId() {
		BaseAttrValue value = value();
		// Sends …02 and …03 with merge and strictCompare both false: …02 keeps ID …12, …01 stays
		// in the vector marked deleted, and …03 is added, giving 3 entries.
		value.updateDocReferencesByDocVerID(new Vector<>(List.of(ref("", "00001_0000000002", "b.pdf"), ref("", "00001_0000000003", "c.pdf"))),
				false, false, 0);
		assertEquals("00001_0000000012", find(value, "00001_0000000002").getObjectID());
		assertTrue(find(value, "00001_0000000001").isDeleted());
		assertFalse(find(value, "00001_0000000003").isDeleted());
		assertEquals(3, value.getDocReferences().size());
	}

	@Test
	void withMergeTheOthersStayAndStrictCompareNeedsTheName() {
		BaseAttrValue value = value();
		// With merge true, …01 is left untouched. With strictCompare true, renamed.pdf does not
		// match b.pdf, so a new reference to …02 is added beside the stored one.
		value.updateDocReferencesByDocVerID(new Vector<>(List.of(ref("", "00001_0000000002", "renamed.pdf"))), true, true, 0);
		assertFalse(find(value, "00001_0000000001").isDeleted());
		List<DocumentReferenceAttributeView> toB = value.getDocReferences().stream()
				.filter(r -> "00001_0000000002".equals(r.getDocVersionID()) && !r.isDeleted()).toList();
		assertEquals(2, toB.size(), "a name that differs adds a reference instead of taking the stored one's place");
	}
}

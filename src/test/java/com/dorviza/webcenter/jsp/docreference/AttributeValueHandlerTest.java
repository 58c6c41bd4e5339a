/*
 * Feeds drs XML straight into AttributeValueHandler.parseValue with only the attribute and the
 * final flag given, then reads the outcome through getAttrValue or updateAttrValue. The first test
 * checks how a full reference and a version-only reference map onto DocumentReferenceAttributeView
 * fields. The second test checks the two ways a parse leaves nothing to store: refusal and
 * read-only.
 */
package com.dorviza.webcenter.jsp.docreference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A document reference value as the SDK and the forms send it (the drs XML that
 * DocumentReferenceAttributeViewXml writes) is read into its references: stored ID, version, count,
 * properties and order; a reference without a version makes the value unreadable, and a read-only
 * value changes nothing.
 */
class AttributeValueHandlerTest {

	/**
	 * The attribute carries only an object ID and a unit type; every other parseValue argument in
	 * these tests is null.
	 */
	private static Attribute docReference() {
		Attribute attribute = new Attribute();
		attribute.setObjectID("00001_0000000101");
		attribute.setUnitTypeID("00001_0000000022");
		return attribute;
	}

	@Test
	void theReferencesOfADrsValueAreReadInTheirOrder() throws Exception {
		AttributeValueHandler handler = new AttributeValueHandler();
		// The second dr holds only a dv, which shows that the id, count and property list may be
		// left out while the version may not.
		assertTrue(handler.parseValue("<drs><dr><id>00001_0000000077</id><count>3</count><dv>00001_0000000005</dv>"
				+ "<prlist><pr id=\"00001_0000000102\"><prn>Colour</prn><prv>Red</prv></pr></prlist></dr>"
				+ "<dr><dv>00001_0000000006</dv></dr></drs>", null, null, null, null, docReference(), null, true));
		List<DocumentReferenceAttributeView> refs = handler.getAttrValue().getDocReferences();
		assertEquals(List.of("00001_0000000005", "00001_0000000006"), refs.stream().map(DocumentReferenceAttributeView::getDocVersionID).toList());
		// Order is not sent in the XML; it comes from each dr's position in drs, counting from 1.
		assertEquals(List.of(1, 2), refs.stream().map(DocumentReferenceAttributeView::getOrder).toList());
		assertEquals("00001_0000000077", refs.get(0).getObjectID());
		// The count element becomes the reference's BOM count.
		assertEquals(3, refs.get(0).getBomCount());
		assertEquals("Red", refs.get(0).getDocRefProperties().get(0).getValueAsString());
		// The pr element's id attribute becomes the property's attribute ID, and its prv text
		// becomes the value.
		assertEquals("00001_0000000102", refs.get(0).getDocRefProperties().get(0).getAttributeID());
	}

	@Test
	void aReferenceWithoutAVersionIsRefusedAndAReadOnlyValueChangesNothing() throws Exception {
		AttributeValueHandler handler = new AttributeValueHandler();
		// A dr without dv makes parseValue return false, and errorOccurred then reports the
		// failure.
		assertFalse(handler.parseValue("<drs><dr><id>00001_0000000077</id></dr></drs>", null, null, null, null, docReference(), null, true));
		assertTrue(handler.errorOccurred());

		AttributeValueHandler readOnly = new AttributeValueHandler();
		// The readonly attribute does not make parsing fail; it only stops the update that
		// follows.
		assertTrue(readOnly.parseValue("<drs readonly=\"1\"><dr><dv>00001_0000000005</dv></dr></drs>", null, null, null, null, docReference(), null, true));
		BaseAttrValue stored = new BaseAttrValue();
		// updateAttrValue returns false and leaves the target's reference list empty.
		assertFalse(readOnly.updateAttrValue(stored));
		assertTrue(stored.getDocReferences().isEmpty());
	}
}

/*
 * Tests ContentMgrTMBean.getContentDocumentsForDocReference without a server: bean() swaps the
 * bean's document manager for an anonymous subclass that answers each version lookup with a
 * version of a fixed document id and each attribute load with the values passed to bean(). The
 * helpers build attribute values whose document references each carry one INSTANCE_SEQUENCE
 * property. The test checks which references survive the attribute filter and what each pair
 * returns, then what happens when nothing survives.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.util.InDesignDocRefPropFilter;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The content documents an artwork's references point at, as the InDesign mapping asks for them. */
class ReferencedContentDocumentsTest {
	/**
	 * The stub echoes this id as the version's object id and ignores it otherwise.
	 */
	private static final String ARTWORK = "00001_0000000100";

	private static Attribute attribute(String name, String unitTypeId) {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setUnitTypeID(unitTypeId);
		return attribute;
	}

	/**
	 * The instance sequence is stored as a string property and is expected back as a BigInteger on
	 * the result.
	 */
	private static DocumentReferenceAttributeView docRef(String docVersionId, String instanceSequence, boolean deleted) {
		DocumentReferenceAttributeView docRef = new DocumentReferenceAttributeView();
		docRef.setDocVersionID(docVersionId);
		docRef.setDeleted(deleted);
		DocumentRefAttrProperty property = new DocumentRefAttrProperty();
		property.setAttribute(attribute("INSTANCE_SEQUENCE", "00001_0000000001"));
		property.setStringValue(instanceSequence);
		docRef.setDocRefProperties(new Vector<>(List.of(property)));
		return docRef;
	}

	private static DocVerAttrValue references(String attributeName, DocumentReferenceAttributeView... docRefs) {
		DocVerAttrValue value = new DocVerAttrValue();
		value.setAttribute(attribute(attributeName, "00001_0000000022"));
		value.setDocReferences(new Vector<>(List.of(docRefs)));
		return value;
	}

	private static ContentMgrTMBean bean(DocVerAttrValue... attributeValues) {
		ContentMgrTMBean bean = new ContentMgrTMBean();
		// The field is assigned directly; both overrides ignore their arguments, so every lookup
		// the bean makes gets the same version and the same attribute values.
		bean._documentMgrTMBean = new DocumentMgrTMBean() {
			@Override
			public DocVersion findDocVersionByIdLocal(String objectId) {
				DocVersion docVersion = new DocVersion();
				docVersion.setObjectID(objectId);
				docVersion.setDocumentID("00001_0000000101");
				return docVersion;
			}

			@Override
			public Vector<DocVerAttrValue> loadAttributeByCategoryLocal(String docId, String versionId) {
				return new Vector<>(List.of(attributeValues));
			}
		};
		return bean;
	}

	@Test
	void takesTheLiveReferencesOfTheFilteredAttributesWithTheirInstanceSequence() {
		// Three references: TEXTS live with sequence "2", TEXTS deleted with "3", OTHERS live with
		// "1". Filtering on TEXTS drops the OTHERS one by attribute and the "3" one as deleted,
		// leaving only the reference to 00001_0000000201.
		ContentMgrTMBean bean = bean(
				references("TEXTS", docRef("00001_0000000201", "2", false), docRef("00001_0000000202", "3", true)),
				references("OTHERS", docRef("00001_0000000203", "1", false)));

		List<Pair<String, DynElemRefAttribute>> pairs = bean.getContentDocumentsForDocReference(ARTWORK,
				new InDesignDocRefPropFilter(List.of("TEXTS")));

		assertEquals(1, pairs.size());
		assertEquals("00001_0000000201", pairs.get(0).getLeft());
		// The string "2" comes back as BigInteger 2, paired with the referenced version id on the
		// left.
		assertEquals(BigInteger.valueOf(2), pairs.get(0).getRight().getInstanceSequence());
		assertEquals("TEXTS", pairs.get(0).getRight().getAttributeName());

		// A filter matching no attribute yields no references, and the bean throws with tag
		// CONTENT_NOT_FOUND instead of returning an empty list.
		WebCenterRemoteException noContent = assertThrows(WebCenterRemoteException.class,
				() -> bean.getContentDocumentsForDocReference(ARTWORK, new InDesignDocRefPropFilter(List.of("NONE"))));
		assertEquals(ContentErrorTags.CONTENT_NOT_FOUND, noContent.getTag());
	}
}

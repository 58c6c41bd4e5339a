/*
 * Tests how a text mapping is resolved and validated, without a server. The constructor swaps the
 * resolver's documentMgrTMBean for an anonymous subclass that answers from the in-memory stored
 * map. Each test first fills that map with store(), then calls resolve(). resolve() parses MAPPING
 * with the provider's Gson, checks that it is valid, and hands the mapping's object resolver to
 * resolveAll for DOC. Results are flattened to "type|value|language" strings, so a whole result
 * list is compared in one assertion.
 */
package com.dorviza.webcenter.contentmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.contentmapping.generators.GeneratorDefinition;
import com.dorviza.webcenter.contentmapping.generators.TypeUtil;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.pojo.Type;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedText;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * A text mapping stored as the admin page stores it: type and language from two attributes of the
 * task's document, the value from an attribute of each document its reference attribute points to.
 * Resolving reads the attributes through DocumentMgrTMBean as the deployed resolver does.
 */
class ContentMappingResolverTest {

    /**
     * DOC is the task's document version; REF1 and REF2 are the versions its ATTR_REF attribute
     * points at, in that order.
     */
    private static final String DOC = "00001_0000000501";
    private static final String REF1 = "00001_0000000502";
    private static final String REF2 = "00001_0000000503";
    /**
     * Type and language are read from DOC's own attributes, while the value is read from ATTR_TEXT
     * on each document that ATTR_REF references, so two references can give two texts that share
     * type and language.
     */
    private static final String MAPPING = """
            {"type": {"sourceType": "DOCUMENT_ATTRIBUTE", "value": "ATTR_TYPE"},
             "value": {"sourceType": "DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE", "referenceAttribute": "ATTR_REF", "value": "ATTR_TEXT"},
             "language": {"sourceType": "DOCUMENT_ATTRIBUTE", "value": "ATTR_LANG"}}""";

    /** Attribute values by document version, then by attribute ID. */
    private final Map<String, Map<String, BaseAttrValue>> stored = new HashMap<>();
    private final ContentMappingResolverTMBean resolver = new ContentMappingResolverTMBean();

    ContentMappingResolverTest() {
        // The override gives back only those of versionId's stored values whose attribute ID is in
        // attrIDs, one view each. An unknown version yields an empty Vector, because getOrDefault
        // falls back to an empty map.
        resolver.documentMgrTMBean = new DocumentMgrTMBean() {
            @Override
            public Vector<AttributeValueView> loadAttributeByAttributeIDsLocal(String versionId, Collection<String> attrIDs) {
                Vector<AttributeValueView> views = new Vector<>();
                stored.getOrDefault(versionId, Map.of()).forEach((id, value) -> {
                    if (attrIDs.contains(id)) {
                        AttributeValueView view = new AttributeValueView();
                        view.setValue(value);
                        views.add(view);
                    }
                });
                return views;
            }
        };
    }

    /**
     * Storing again for the same document and attribute replaces the earlier value. Each
     * referenced version becomes one reference view on the value, added in argument order.
     */
    private void store(String docVersionID, String attributeID, String text, String... referencedVersionIDs) {
        BaseAttrValue value = new BaseAttrValue();
        value.setAttributeIDUnchecked(attributeID);
        value.setStringValue(text);
        for (String referenced : referencedVersionIDs) {
            DocumentReferenceAttributeView reference = new DocumentReferenceAttributeView();
            reference.setDocVersionID(referenced);
            value.addDocReference(reference);
        }
        stored.computeIfAbsent(docVersionID, k -> new HashMap<>()).put(attributeID, value);
    }

    private void storeTaskDocumentAndSecondReference() {
        store(DOC, "ATTR_TYPE", "Ingredients");
        store(DOC, "ATTR_LANG", "en-US");
        // The string value of ATTR_REF is empty; only its two references, REF1 then REF2, are used
        // by the mapping.
        store(DOC, "ATTR_REF", "", REF1, REF2);
        // Only REF2 gets ATTR_TEXT here, so REF1 has no value unless a test stores one.
        store(REF2, "ATTR_TEXT", "Salt");
    }

    private List<IResolvedType<?>> resolve() {
        ContentMapping mapping = new ContentMapping();
        mapping.setObjectID("00001_0000000601");
        mapping.setType(Type.TEXT);
        // TypeUtil supplies the generator class for TEXT, and the JSON is read with the same Gson
        // instance ContentMappingGsonProvider exposes.
        GeneratorDefinition<?> generator = (GeneratorDefinition<?>) ContentMappingGsonProvider.gson.fromJson(MAPPING, TypeUtil.getGeneratorClass(Type.TEXT));
        assertTrue(generator.isValidGeneratorDefinition());
        return resolver.resolveAll(DOC, "00001_0000000401", List.of(generator.getObjectResolver(mapping)));
    }

    /**
     * The cast throws ClassCastException if a result is not a ResolvedText, which fails the test
     * as well.
     */
    private static String text(IResolvedType<?> resolved) {
        ResolvedText text = (ResolvedText) resolved;
        return text.getType() + "|" + text.getValue() + "|" + text.getLanguage();
    }

    @Test
    void eachReferencedDocumentGivesOneTextWithTheDocumentsOwnAttributes() {
        storeTaskDocumentAndSecondReference();
        store(REF1, "ATTR_TEXT", "Sugar");

        // The expected order follows the reference order stored in ATTR_REF: REF1 ("Sugar") first,
        // then REF2 ("Salt").
        assertEquals(List.of("Ingredients|Sugar|en-US", "Ingredients|Salt|en-US"), resolve().stream().map(ContentMappingResolverTest::text).toList());
    }

    @Test
    void aMandatoryValueThatIsMissingDropsOnlyItsOwnText() {
        storeTaskDocumentAndSecondReference();

        // REF1 has no ATTR_TEXT, so its text is dropped, while REF2's text still resolves.
        assertEquals(List.of("Ingredients|Salt|en-US"), resolve().stream().map(ContentMappingResolverTest::text).toList());

        // With DOC's language gone, every text lacks a mandatory value, so nothing resolves.
        stored.get(DOC).remove("ATTR_LANG");
        assertFalse(resolve().stream().findAny().isPresent());
    }

    @Test
    void projectAndDocumentReferenceSourcesCannotBeMixedInOneText() {
        GeneratorDefinition<?> generator = (GeneratorDefinition<?>) ContentMappingGsonProvider.gson.fromJson(
                "{\"type\": {\"sourceType\": \"PROJECT_DOCUMENT_REFERENCE_ATTRIBUTE\", \"referenceAttribute\": \"R\", \"value\": \"A\"},"
                        + " \"value\": {\"sourceType\": \"DOCUMENT_DOCUMENT_REFERENCE_ATTRIBUTE\", \"referenceAttribute\": \"R\", \"value\": \"B\"},"
                        + " \"language\": {\"sourceType\": \"FIXED_VALUE\", \"value\": \"en\"}}",
                TypeUtil.getGeneratorClass(Type.TEXT));
        // Here the type is read through a project reference and the value through a document
        // reference, and validation refuses the definition before any resolver is built.
        assertFalse(generator.isValidGeneratorDefinition());
    }
}

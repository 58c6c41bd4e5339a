/*
 * Compares one attribute value from a source and a target configuration, and records the
 * differences under the keys in fields. compare first runs the default compare of
 * BaseAttrValueComparator, whose handler methods are implemented below. Then, when at least one
 * side is a document reference value, it pairs the reference properties of both sides and compares
 * each pair into a separate REFERENCE_PROPERTIES list collection. A subclass supplies the
 * attributes whose properties count. getRefPropertyAttributesFromXML is a helper that builds such
 * a set from a category XML.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.attributecategory.xml.CategoryXmlVisitor;
import com.dorviza.webcenter.comparator.BaseAttrValueComparator;
import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * Compares two attribute values. For a document reference value, the reference properties are
 * compared too, for the attributes that the owner's category shows as its reference properties
 * (getReferenceCategoryAttributes).
 * @param <T> Type of attribute value being compared
 */
public abstract class AbstractAttributeComparison<T extends BaseAttrValue> extends ConfigWithSubListsComparison<T>
        implements BaseAttrValueComparator<T> {

    /**
     * Column keys of a value's own differences. The handlers below record under the first four,
     * and the reference property list is registered under REFERENCE_PROPERTIES.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
            "ATTRIBUTE",
            "ATTRIBUTE_VALUE_TYPE",
            "STRING_VALUE",
            "USES_XML",
            "REFERENCE_PROPERTIES"
    });

    /**
     * Created in a field initializer, so it joins the parent's list collections before compare
     * runs. It only enters the differences list once it holds a non-equal result.
     */
    private final DifferenceCollection referencePropertyDifferences = createListCollection("REFERENCE_PROPERTIES", DocumentRefAttrPropertyComparison.fields);

    protected AbstractAttributeComparison(T source, T target) {
        super(source, target);
    }

    /**
     * The attributes shown as reference properties of the value's attribute, empty when none.
     */
    public abstract Set<EntityReference> getReferenceCategoryAttributes(T attribute);

    @Override
    public void compare(T obj1, T obj2) {
        // The default field checks run first. The reference property comparison below adds to
        // their results and never replaces them.
        BaseAttrValueComparator.super.compare(obj1, obj2);
        // Only values where neither side is a document reference stop here. If just one side is,
        // both sides still have their properties gathered and paired.
        if (!obj1.isDocRefValueType() && !obj2.isDocRefValueType()) {
            return;
        }
        // The filter set holds attribute IDs and is taken from the source value alone, so both
        // sides are filtered by the attributes the source's category shows. Pairs are then keyed
        // by the document reference attribute ID and the attribute ID, e.g. "D1: A7".
        Set<String> shown = getReferenceCategoryAttributes(obj1).stream().map(EntityReference::getId).collect(Collectors.toSet());
        // A property is named by the referenced document and its attribute.
        CollectionUtils.compareCollections(referenceProperties(obj1, shown), referenceProperties(obj2, shown),
                p -> p.getDocRefAttributeID() + ": " + p.getAttributeID(),
                (p1, p2) -> addDifference(referencePropertyDifferences, p1, p2, DocumentRefAttrPropertyComparison::new,
                        p -> p.getDocRefAttributeID() + ": " + p.getAttributeID()));
    }

    /**
     * Flattens the properties of every document reference of the value into one list and keeps
     * those whose attribute ID is in shown. An empty shown set gives an empty list, so nothing
     * gets paired.
     */
    private static List<DocumentRefAttrProperty> referenceProperties(BaseAttrValue value, Set<String> shown) {
        return value.getDocReferences().stream()
                .flatMap(view -> view.getDocRefProperties().stream())
                .filter(p -> shown.contains(p.getAttributeID()))
                .collect(Collectors.toList());
    }

    /**
     * The attribute cells of a category XML whose reference properties are restricted by the given
     * parent attribute.
     */
    protected Set<EntityReference> getRefPropertyAttributesFromXML(Supplier<byte[]> xml, String attributeID) {
        Set<EntityReference> result = new HashSet<>();
        // Both listener callbacks are empty, so references found while reading are ignored. The
        // visitor only serves to parse the bytes into a DOM document.
        CategoryXmlVisitor visitor = new CategoryXmlVisitor(new VisitorListener() {
            @Override
            public void onReference(VisitorReference reference) {
            }

            @Override
            public void onExternalReference(VisitorReference reference) {
            }
        });
        // The supplier is called here once, so the XML bytes are only produced when this helper
        // runs.
        visitor.read(xml.get());
        // Keeps cells whose TYPE text equals TYPE_ATTRIBUTE and whose
        // RESTRICT_REF_PROP_BY_PARENT_ATTR_ID text equals attributeID. A cell lacking either child
        // fails the filter, because its Optional is empty. Each kept cell becomes an ATTRIBUTE
        // reference built from its NAME and ID texts, with null for a missing one.
        XMLUtils.elements(visitor.getDocument().getElementsByTagName(CategoryXmlVisitor.CELL))
                .filter(cell -> XMLUtils.textElement(cell, CategoryXmlVisitor.TYPE).filter(CategoryXmlVisitor.TYPE_ATTRIBUTE::equals).isPresent())
                .filter(cell -> XMLUtils.textElement(cell, CategoryXmlVisitor.RESTRICT_REF_PROP_BY_PARENT_ATTR_ID).filter(attributeID::equals).isPresent())
                .forEach((Element cell) -> result.add(new EntityReference(
                        XMLUtils.textElement(cell, CategoryXmlVisitor.NAME).orElse(null),
                        EntityType.ATTRIBUTE,
                        XMLUtils.textElement(cell, CategoryXmlVisitor.ID).orElse(null))));
        return result;
    }

    /**
     * The owner is not compared: values are paired within their owners.
     */
    @Override
    public String getOwnerId(T obj) {
        return null;
    }

    @Override
    public void handleOwnerDifference(T obj1, T obj2) {
        // nop
    }

    @Override
    public void handleAttributeDifference(T obj1, T obj2) {
        // Only the key and a getter are passed; obj1 and obj2 are not read in this handler, nor in
        // the USES_XML and STRING_VALUE handlers.
        addDifference("ATTRIBUTE", BaseAttrValue::getAttributeID);
    }

    @Override
    public void handleAttributeValueTypeDifference(T obj1, T obj2) {
        // Unlike its neighbours, this handler reads the two value types from its parameters and
        // passes them as values.
        addDifference("ATTRIBUTE_VALUE_TYPE", obj1.getAttrValueType(), obj2.getAttrValueType());
    }

    @Override
    public void handleUsesXmlValueDifference(T obj1, T obj2) {
        addDifference("USES_XML", BaseAttrValue::getUsesXmlValue);
    }

    @Override
    public void handleStringValueDifference(T obj1, T obj2) {
        // The string value goes through addTextDifference rather than addDifference, the same way
        // the attribute's default expression does.
        addTextDifference("STRING_VALUE", BaseAttrValue::getValueAsString);
    }
}

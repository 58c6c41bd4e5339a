/*
 * Collects the attributes produced by visitNewAttributes into insertion-ordered maps keyed by
 * object ID, and collects document reference attributes as attribute/view-list pairs. All
 * collecting happens inside the constructor, so the getters return finished results. They return
 * the internal collections themselves, not copies.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.WFEngineCreateProject;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RenderFWAttributesVisitor implements AttributesVisitor {
    /**
     * The LinkedHashMap keeps the iteration order of the parameter map. If an object ID is
     * repeated, the later value replaces the earlier one but keeps the first position.
     */
    private final Map<String, String> attributeIdToValueMap = new LinkedHashMap<>();
    private final Map<String, Attribute> attributeIdToAttributeMap = new LinkedHashMap<>();

    /**
     * Document references are kept in a list rather than a map, so nothing here merges two entries
     * for the same attribute.
     */
    private final List<Pair<Attribute, Vector<DocumentReferenceAttributeView>>> docrefAttributes = new ArrayList<>();


    /**
     * Field initializers run before this constructor body, so the collections already exist when
     * visitNewAttributes calls back into the visit methods.
     */
    public RenderFWAttributesVisitor(WF_TTaskExecution task, WFEngineCreateProject wfEngineCreateProject) throws Exception {
        visitNewAttributes(task, this, wfEngineCreateProject);
    }

    @Override
    public void visitAttribute(Attribute attribute, String resolvedValue) {
        attributeIdToAttributeMap.put(attribute.getObjectID(), attribute);
        attributeIdToValueMap.put(attribute.getObjectID(), resolvedValue);
    }

    @Override
    public void visitDocumentReferenceAttribute(Attribute attribute, Vector<DocumentReferenceAttributeView> resolvedDocRefs) {
        docrefAttributes.add(new Pair<>(attribute, resolvedDocRefs));
    }

    public Map<String, String> getAttributeIdToValueMap() {
        return attributeIdToValueMap;
    }

    public Map<String, Attribute> getAttributeIdToAttributeMap() {
        return attributeIdToAttributeMap;
    }

    public List<Pair<Attribute, Vector<DocumentReferenceAttributeView>>> getDocRefAttributes() {
        return docrefAttributes;
    }
}

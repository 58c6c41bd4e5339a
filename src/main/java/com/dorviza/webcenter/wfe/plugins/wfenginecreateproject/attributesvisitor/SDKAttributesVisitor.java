/*
 * Encodes each visited attribute as a single "name:value" string. Every colon inside the name or
 * the value is doubled, so the first single colon is the separator. Document reference values are
 * first serialized to XML by DocumentReferenceAttributeViewXml and then escaped the same way. The
 * list is filled during construction.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.xml.DocumentReferenceAttributeViewXml;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.WFEngineCreateProject;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SDKAttributesVisitor implements AttributesVisitor{
    private final List<String> attributes = new ArrayList<>();

    /**
     * This field is initialized before the constructor body runs visitNewAttributes, so it is
     * ready for the document reference callbacks.
     */
    private final DocumentReferenceAttributeViewXml xmlGenerator = new DocumentReferenceAttributeViewXml();

    public SDKAttributesVisitor(WF_TTaskExecution task, WFEngineCreateProject wfEngineCreateProject) throws Exception {
        visitNewAttributes(task, this, wfEngineCreateProject);
    }

    @Override
    public void visitAttribute(Attribute attribute, String resolvedValue) {
        String attributeName = attribute.getName();
        // Example: name "a:b" with value "c" becomes "a::b:c". Because replaceAll takes a regex
        // and ":" has no special meaning in one, every colon is matched literally.
        String escapedAttributeName = attributeName.replaceAll(":", "::");
        String escapedAttributeValue = resolvedValue.replaceAll(":", "::");

        attributes.add(escapedAttributeName + ":" + escapedAttributeValue);
    }

    @Override
    public void visitDocumentReferenceAttribute(Attribute attribute, Vector<DocumentReferenceAttributeView> resolvedDocRefs) {
        // The XML text can contain colons, for example in namespace prefixes, and these are
        // doubled by the escaping below.
        String docRefXML = xmlGenerator.getInXml(resolvedDocRefs, true, true);
        String attributeName = attribute.getName();
        String escapedAttributeName = attributeName.replaceAll(":", "::");
        String escapedAttributeValue = docRefXML.replaceAll(":", "::");

        attributes.add(escapedAttributeName + ":" + escapedAttributeValue);
    }

    public List<String> getAttributes() {
        return attributes;
    }
}

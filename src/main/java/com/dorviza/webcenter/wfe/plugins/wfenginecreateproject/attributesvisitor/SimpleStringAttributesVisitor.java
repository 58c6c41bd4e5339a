/*
 * Gathers only the names of attributes that passed visitNewAttributes as plain values. Resolved
 * values are discarded, and document reference attributes are not recorded at all, so they never
 * appear in the returned list.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.WFEngineCreateProject;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SimpleStringAttributesVisitor implements AttributesVisitor {
    private final List<String> stringAttributes = new ArrayList<>();

    public SimpleStringAttributesVisitor(WF_TTaskExecution task, WFEngineCreateProject wfEngineCreateProject) throws Exception {
        visitNewAttributes(task, this, wfEngineCreateProject);
    }

    @Override
    public void visitAttribute(Attribute attribute, String resolvedValue) {
        // Only the name is stored. Two attributes with the same name would both be added, because
        // the list does not remove duplicates.
        stringAttributes.add(attribute.getName());
    }

    @Override
    public void visitDocumentReferenceAttribute(Attribute attribute, Vector<DocumentReferenceAttributeView> resolvedDocRefs) {
        //nop
    }

    public List<String> getStringAttributes() {
        return stringAttributes;
    }
}

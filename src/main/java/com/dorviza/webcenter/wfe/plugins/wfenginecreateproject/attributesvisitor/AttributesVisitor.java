/*
 * Reads the map stored in the task's "createProject.multiProjectAttributes" parameter, loads the
 * matching attribute definitions, and passes each usable entry to a visitor as either a string
 * value or a list of document references. Each visitor class in this package calls
 * visitNewAttributes from its constructor, passing itself, and keeps the results in its own
 * fields. Entries with no loaded definition, and non-document values that are not fully resolved,
 * are logged and skipped.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.attributesvisitor;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.WFEngineCreateProject;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface AttributesVisitor {
    Logger sLogger = LogMgr.getLogger(AttributesVisitor.class);

    void visitAttribute(final Attribute attribute, final String resolvedValue);

    void visitDocumentReferenceAttribute(final Attribute attribute, final Vector<DocumentReferenceAttributeView> resolvedDocRefs);

    /**
     * Callbacks go to the visitor argument, not to this. If the parameter is not a Map, or the map
     * is empty, nothing is visited and the database is never queried.
     */
    default void visitNewAttributes(WF_TTaskExecution task, AttributesVisitor visitor, WFEngineCreateProject wfecp) throws Exception {
        final AttributeDB attributesDB = new AttributeDB();
        final Object obj = wfecp.getParameter(task, "createProject.multiProjectAttributes");

        if (obj instanceof Map<?, ?> attributes) {
            if (!attributes.isEmpty()) {
                final Map<String, Attribute> attributeMapping = new HashMap<>();
                // The map keys are cast unchecked to strings and used as attribute IDs. loadByIds
                // fills attributeMapping with the definitions it finds, keyed the same way, so the
                // loop below can look each key up.
                attributesDB.loadByIds(wfecp.getWebCenterContext(), (Set<String>) attributes.keySet(), attributeMapping);

                for (Map.Entry<?, ?> attribute : attributes.entrySet()) {
                    final Attribute attr = attributeMapping.get(attribute.getKey());

                    if (attr != null) {
                        String attributeName = attr.getName();

                        // A document reference attribute ignores the map value. Its raw parameter
                        // is read under the attribute ID key and converted into view objects.
                        if (attr.isDocReferenceType()) {
                            final String rawValue = wfecp.getRawParameter(task, (String) attribute.getKey());
                            final Vector<DocumentReferenceAttributeView> docRefs = wfecp.getDocumentReferenceAttributeValueCopyFromRawParameter(rawValue);
                            visitor.visitDocumentReferenceAttribute(attr, docRefs);
                        } else {
                            // Values of this unit type go to the visitor without the
                            // full-resolution check that the next branch applies to every other
                            // type.
                            if ("00001_0000000021".equals(attr.getUnitTypeID())) {
                                String attributeValue = (String) attribute.getValue();

                                visitor.visitAttribute(attr, attributeValue);
                            } else if (!T_TName.IsFullyResolved((String) attribute.getValue())) {
                                sLogger.log(Level.WARNING, "Attribute \"" + attributeName + "\" could not be resolved. It is not added to the child project.");
                            } else {
                                String attributeValue = (String) attribute.getValue();

                                visitor.visitAttribute(attr, attributeValue);
                            }
                        }
                    } else {
                        sLogger.log(Level.WARNING, "Attribute \"" + attribute.getKey() + "\" could not be found in the result map. It is not added to the child project.");
                    }
                }
            }
        }
    }
}

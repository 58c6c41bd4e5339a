/*
 * Compares the document rendering configuration XML of two task types or two projects. It pulls
 * the byte arrays and delegates to the inherited byte-array isEqual.
 */
package com.dorviza.webcenter.configuration.xml.docrender;

import com.dorviza.webcenter.configuration.comparison.XmlComparator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcTaskType;

public class DocumentRenderXmlComparator extends XmlComparator { 
    
    public boolean isEqual(WcTaskType obj1, WcTaskType obj2) {
        // A null task type contributes null XML, just as a null project does below.
        byte[] sourceXml = obj1==null ? null : obj1.getDocRenderingConfigXML();
        byte[] targetXml = obj2==null ? null : obj2.getDocRenderingConfigXML();
        return isEqual(sourceXml, targetXml);
    }

    public boolean isEqual(Project obj1, Project obj2) {
        // A null project is treated as having no rendering XML.
        byte[] sourceXml = obj1==null ? null : obj1.getDocumentRenderingConfigXML();
        byte[] targetXml = obj2==null ? null : obj2.getDocumentRenderingConfigXML();
        return isEqual(sourceXml, targetXml);
    }

}

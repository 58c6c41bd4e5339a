package com.dorviza.webcenter.configuration.xml.docsource;

import com.dorviza.webcenter.configuration.comparison.XmlComparator;
import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * Compares the document creation configuration XML of two task types.
 */
public class DocumentSourcesXmlComparator extends XmlComparator {

	public boolean isEqual(WcTaskType obj1, WcTaskType obj2) {
		// A null task is treated as having no document creation XML.
		byte[] sourceXml = obj1 == null ? null : obj1.getDocCreationConfigXML();
		byte[] targetXml = obj2 == null ? null : obj2.getDocCreationConfigXML();
		return isEqual(sourceXml, targetXml);
	}
}

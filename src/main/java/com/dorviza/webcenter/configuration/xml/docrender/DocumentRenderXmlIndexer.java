package com.dorviza.webcenter.configuration.xml.docrender;

import com.dorviza.webcenter.configuration.xml.XmlReferenceIndexer;

/**
 * Finds the attributes a document rendering configuration refers to, by id where it holds one and
 * by name otherwise.
 */
public class DocumentRenderXmlIndexer extends XmlReferenceIndexer<DocumentRenderXmlVisitor> {

	public DocumentRenderXmlIndexer() {
		super(DocumentRenderXmlVisitor::new);
	}
}

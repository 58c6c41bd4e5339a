package com.dorviza.webcenter.configuration.xml.docsource;

import com.dorviza.webcenter.configuration.xml.XmlReferenceIndexer;

/**
 * Finds the objects a document creation configuration refers to, by id where it holds one and by
 * name otherwise.
 */
public class DocumentSourcesXmlIndexer extends XmlReferenceIndexer<DocumentSourcesXmlVisitor> {

	public DocumentSourcesXmlIndexer() {
		super(DocumentSourcesXmlVisitor::new);
	}
}

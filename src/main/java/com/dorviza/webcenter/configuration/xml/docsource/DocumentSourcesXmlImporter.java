package com.dorviza.webcenter.configuration.xml.docsource;

import com.dorviza.webcenter.configuration.xml.importer.AbstractXmlImporter;

/**
 * Rewrites the ids of a document creation configuration to the ids of the importing system.
 * Reports whether the configuration held ids to rewrite.
 */
public class DocumentSourcesXmlImporter extends AbstractXmlImporter<DocumentSourcesXmlVisitor, Boolean> {

	@Override
	protected DocumentSourcesXmlVisitor getVisitor(ImportingListener listener) {
		return new DocumentSourcesXmlVisitor(listener);
	}

	@Override
	protected String getDescription() {
		return "Document creation configuration";
	}

	@Override
	protected Boolean createEmptyOutput() {
		return Boolean.FALSE;
	}

	@Override
	protected Boolean getOutputValue(DocumentSourcesXmlVisitor visitor) {
		return Boolean.TRUE;
	}
}

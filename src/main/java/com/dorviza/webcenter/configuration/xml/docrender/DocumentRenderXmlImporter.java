package com.dorviza.webcenter.configuration.xml.docrender;

import com.dorviza.webcenter.configuration.xml.importer.AbstractXmlImporter;

/**
 * Rewrites the attribute ids of a document rendering configuration to the ids of the importing
 * system. Reports whether the configuration held ids to rewrite.
 */
public class DocumentRenderXmlImporter extends AbstractXmlImporter<DocumentRenderXmlVisitor, Boolean> {

	@Override
	protected DocumentRenderXmlVisitor getVisitor(ImportingListener listener) {
		return new DocumentRenderXmlVisitor(listener);
	}

	@Override
	protected String getDescription() {
		return "Document rendering configuration";
	}

	@Override
	protected Boolean createEmptyOutput() {
		return Boolean.FALSE;
	}

	@Override
	protected Boolean getOutputValue(DocumentRenderXmlVisitor visitor) {
		return Boolean.TRUE;
	}
}

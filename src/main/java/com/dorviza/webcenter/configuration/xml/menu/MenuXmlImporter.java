package com.dorviza.webcenter.configuration.xml.menu;

import com.dorviza.webcenter.configuration.xml.importer.AbstractXmlImporter;

/**
 * Checks the references of a menu XML against the importing system and stores the XML back.
 * Reports whether the XML held ids.
 */
public class MenuXmlImporter extends AbstractXmlImporter<MenuXmlVisitor, Boolean> {

	@Override
	protected MenuXmlVisitor getVisitor(ImportingListener listener) {
		return new MenuXmlVisitor(listener);
	}

	@Override
	protected String getDescription() {
		return "Menu XML";
	}

	@Override
	protected Boolean createEmptyOutput() {
		return Boolean.FALSE;
	}

	@Override
	protected Boolean getOutputValue(MenuXmlVisitor visitor) {
		return Boolean.TRUE;
	}
}

package com.dorviza.webcenter.configuration.xml.category;

import com.dorviza.webcenter.attributecategory.xml.CategoryXmlVisitor;
import com.dorviza.webcenter.configuration.xml.importer.AbstractXmlImporter;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rewrites the ids in the XML of a category to the ids of the importing system. Returns the
 * attribute restrictions of its cells after the rewrite: the restricting attribute's id by its
 * name.
 */
public class CategoryXmlImporter extends AbstractXmlImporter<CategoryXmlVisitor, Map<String, String>> {

	@Override
	protected CategoryXmlVisitor getVisitor(ImportingListener listener) {
		return new CategoryXmlVisitor(listener);
	}

	@Override
	protected String getDescription() {
		return "Category XML";
	}

	@Override
	protected Map<String, String> createEmptyOutput() {
		return new LinkedHashMap<>();
	}

	@Override
	protected Map<String, String> getOutputValue(CategoryXmlVisitor visitor) {
		Map<String, String> restrictions = createEmptyOutput();
		NodeList cells = visitor.getDocument().getElementsByTagName(CategoryXmlVisitor.CELL);
		for (int i = 0; i < cells.getLength(); i++) {
			Element cell = (Element) cells.item(i);
			// As the visitor does, only attribute cells restricted by an attribute count.
			boolean restricted = XMLUtils.textElement(cell, CategoryXmlVisitor.RESTRICT_TYPE_TAG)
					.filter(CategoryXmlVisitor.TYPE_ATTRIBUTE::equals).isPresent();
			if (restricted) {
				XMLUtils.textElement(cell, CategoryXmlVisitor.RESTRICT_ATTRIBUTE_ID_TAG).ifPresent(id -> restrictions.put(
						XMLUtils.textElement(cell, CategoryXmlVisitor.RESTRICT_ATTRIBUTE_NAME_TAG).orElse(id), id));
			}
		}
		return restrictions;
	}
}

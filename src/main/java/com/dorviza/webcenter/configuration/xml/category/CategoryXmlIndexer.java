package com.dorviza.webcenter.configuration.xml.category;

import com.dorviza.webcenter.attributecategory.xml.CategoryXmlVisitor;
import com.dorviza.webcenter.configuration.xml.XmlReferenceIndexer;

/**
 * Finds the objects the XML of a category refers to (attributes, lists, saved searches, DAM
 * connections), by id where it holds one and by name otherwise.
 */
public class CategoryXmlIndexer extends XmlReferenceIndexer<CategoryXmlVisitor> {

	public CategoryXmlIndexer() {
		super(CategoryXmlVisitor::new);
	}
}

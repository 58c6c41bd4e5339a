package com.dorviza.webcenter.configuration.xml.category;

import com.dorviza.webcenter.attributecategory.xml.CategoryXmlVisitor;
import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the objects the XML of a category refers to (attributes, lists, saved searches, DAM
 * connections), by id where it holds one and by name otherwise.
 */
public class CategoryXmlIndexer {

	public List<EntityReference> indexData(byte[] xml) {
		List<EntityReference> result = new ArrayList<>();
		if (xml == null || xml.length == 0) {
			return result;
		}
		new CategoryXmlVisitor(new VisitorListener() {
			@Override
			public void onReference(VisitorReference reference) {
				result.add(new EntityReference(reference.getName().orElse(null), reference.getType(), reference.getId().orElse(null)));
			}

			@Override
			public void onExternalReference(VisitorReference reference) {
			}
		}).read(xml);
		return result;
	}
}

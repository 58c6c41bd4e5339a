package com.dorviza.webcenter.configuration.xml.docsource;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the objects a document creation configuration refers to, by id where it holds one and by
 * name otherwise.
 */
public class DocumentSourcesXmlIndexer {

	public List<EntityReference> indexData(byte[] xml) {
		List<EntityReference> result = new ArrayList<>();
		if (xml == null || xml.length == 0) {
			return result;
		}
		new DocumentSourcesXmlVisitor(new VisitorListener() {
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

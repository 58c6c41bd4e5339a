package com.dorviza.webcenter.configuration.xml;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Finds the objects a stored configuration XML refers to, by id where it holds one and by name
 * otherwise, with the visitor that knows that XML. References to objects outside the configuration
 * are not listed.
 */
public class XmlReferenceIndexer<V extends XMLDomVisitor> {

	private final Function<VisitorListener, V> newVisitor;

	protected XmlReferenceIndexer(Function<VisitorListener, V> newVisitor) {
		this.newVisitor = newVisitor;
	}

	public List<EntityReference> indexData(byte[] xml) {
		List<EntityReference> result = new ArrayList<>();
		if (xml == null || xml.length == 0) {
			return result;
		}
		V visitor = newVisitor.apply(new VisitorListener() {
			@Override
			public void onReference(VisitorReference reference) {
				result.add(new EntityReference(reference.getName().orElse(null), reference.getType(), reference.getId().orElse(null)));
			}

			@Override
			public void onExternalReference(VisitorReference reference) {
			}
		});
		visitor.read(xml);
		onRead(visitor);
		return result;
	}

	/**
	 * Takes what else a subclass wants from the visitor once the XML is read.
	 */
	protected void onRead(V visitor) {
	}
}

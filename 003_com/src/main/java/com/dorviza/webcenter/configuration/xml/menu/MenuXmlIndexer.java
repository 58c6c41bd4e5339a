package com.dorviza.webcenter.configuration.xml.menu;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the objects the XML of a menu refers to, and the names of its script buttons that call
 * JavaScript by id. One instance indexes one menu.
 */
public class MenuXmlIndexer {

	private final List<String> scriptButtonNames = new ArrayList<>();

	public List<EntityReference> indexData(byte[] xml) {
		List<EntityReference> result = new ArrayList<>();
		scriptButtonNames.clear();
		if (xml == null || xml.length == 0) {
			return result;
		}
		MenuXmlVisitor visitor = new MenuXmlVisitor(new VisitorListener() {
			@Override
			public void onReference(VisitorReference reference) {
				result.add(new EntityReference(reference.getName().orElse(null), reference.getType(), reference.getId().orElse(null)));
			}

			@Override
			public void onExternalReference(VisitorReference reference) {
			}
		});
		visitor.read(xml);
		scriptButtonNames.addAll(visitor.getScriptButtonNames());
		return result;
	}

	public List<String> getScriptButtonNames() {
		return scriptButtonNames;
	}
}

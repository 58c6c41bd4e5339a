package com.dorviza.webcenter.configuration.xml.menu;

import com.dorviza.webcenter.configuration.xml.XmlReferenceIndexer;
import com.dorviza.webcenter.graph.EntityReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the objects the XML of a menu refers to, and the names of its script buttons that call
 * JavaScript by id. One instance indexes one menu.
 */
public class MenuXmlIndexer extends XmlReferenceIndexer<MenuXmlVisitor> {

	private final List<String> scriptButtonNames = new ArrayList<>();

	public MenuXmlIndexer() {
		super(MenuXmlVisitor::new);
	}

	@Override
	public List<EntityReference> indexData(byte[] xml) {
		scriptButtonNames.clear();
		return super.indexData(xml);
	}

	@Override
	protected void onRead(MenuXmlVisitor visitor) {
		scriptButtonNames.addAll(visitor.getScriptButtonNames());
	}

	public List<String> getScriptButtonNames() {
		return scriptButtonNames;
	}
}

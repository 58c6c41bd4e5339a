package com.dorviza.webcenter.configuration.xml.menu;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.configuration.visitor.XmlNameIdPair;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Finds what a menu XML refers to: the task types its create-task and start-workflow actions name
 * and the groups its items are restricted to, both by name. A script button whose JavaScript
 * action holds an id is no reference; its menu item name is collected instead.
 */
public class MenuXmlVisitor extends XMLDomVisitor {

	public final static String MENUITEM = "menuitem";
	public final static String NAME = "name";
	public final static String TASKTYPE_NAME = "tasktype_name";
	public final static String GROUP_NAME = "group_name";
	public final static String JAVASCRIPT = "javascript";

	private final List<String> scriptButtonNames = new ArrayList<>();

	public MenuXmlVisitor(VisitorListener listener) {
		super(listener);
		handlers.put(TASKTYPE_NAME, this::visitTaskType);
		handlers.put(GROUP_NAME, this::visitGroup);
		handlers.put(JAVASCRIPT, this::visitJavascript);
	}

	protected void visitTaskType(Element element) {
		listener.onReference(new XmlNameIdPair(EntityType.TASK_TYPE, element, null));
	}

	protected void visitGroup(Element element) {
		listener.onReference(new XmlNameIdPair(EntityType.GROUP, element, null));
	}

	protected void visitJavascript(Element element) {
		if (!isIDPattern(element))
			return;
		// The stack holds the ancestors, nearest first: the first menuitem is the button.
		for (Element ancestor : stack) {
			if (MENUITEM.equals(ancestor.getTagName())) {
				XMLUtils.child(ancestor, NAME).flatMap(XMLUtils::text).ifPresent(scriptButtonNames::add);
				return;
			}
		}
	}

	public List<String> getScriptButtonNames() {
		return scriptButtonNames;
	}
}

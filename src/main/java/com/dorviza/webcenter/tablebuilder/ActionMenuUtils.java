/*
 * Rebuilds action menus from an XML layout. Each menu's existing entries are taken out and grouped
 * by menu item id, then put back as deep clones, in XML order, for each menuitem in the XML whose
 * action selects a group. A SAX handler walks the XML and collects each menuitem's settings into a
 * map on a stack. When a nested menuitem closes, its map picks entries from the menu named by the
 * enclosing menuitem and overwrites the clones' configuration.
 */
package com.dorviza.webcenter.tablebuilder;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ActionMenuUtils {

	/**
	 * A menuitem whose name equals a menuId lists that menu's entries as its child menuitems; tags
	 * is a comma-separated list, or "*" to accept every tagged item. Entries that no menuitem
	 * selects are left out of their menu.
	 */
	public static void applyActionMenuXml(String menuXML, List<ActionMenu> actionMenus, final String tags) {

		final Map<String, Map<String, List<ActionMenuEntry>>> actionMenusCopy = 
				new HashMap<String, Map<String, List<ActionMenuEntry>>>();

		final Map<String, ActionMenu> actionMenusUpdated = 
				new HashMap<String, ActionMenu>();
		
		for (ActionMenu actionMenu : actionMenus) {
			// Menus without a menuId are neither emptied nor refilled.
			if (StringUtils.checkForValue(actionMenu.menuId)) {
				final Map<String, List<ActionMenuEntry>> actionEntries = new HashMap<>();
				final List<ActionMenuEntry> entries = actionMenu.entries;
				
				// Entries sharing a menu item id go into one list, so one XML menuitem can bring
				// back several entries; e.g. two entries with id "builtin:copy" both return for a
				// builtin item named copy.
				for (ActionMenuEntry searchActionMenuEntry : entries) {
					String key = searchActionMenuEntry.getMenuitemid();
					
					if (!actionEntries.containsKey(key)) {
						actionEntries.put(key, new ArrayList<ActionMenuEntry>());
					}
					actionEntries.get(key).add(searchActionMenuEntry);
				}
				actionMenusCopy.put(actionMenu.menuId, actionEntries);

				// Remove entries from the action menu
				actionMenu.entries.clear();
				// The live menu is kept so the handler can append to it later.
				actionMenusUpdated.put(actionMenu.menuId, actionMenu);
			}
		}

		// With no menu to fill there is nothing to parse.
		if (actionMenusUpdated.size() == 0) {
			return;
		}
		Set<String> tagsSet;
		if (StringUtils.checkForValue(tags)) {
			// Blanks around commas are dropped: " print , export " becomes {"print", "export"}.
			tagsSet = new HashSet<String>(Arrays.asList(tags.trim().split(" *, *")));
		} else {
			tagsSet = new HashSet<String>();
		}
		// Now parse xml and apply it on the actionmenu
		SAXParser saxParser;
		try {
			saxParser = SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance().newSAXParser();

			saxParser.parse(new InputSource(new StringReader(menuXML)), new DefaultHandler() {
				// One map per open menuitem; the top is the item being read, the one beneath it is
				// its parent.
				private Deque<Map<String, String>> menuItemStack = new ArrayDeque<>();
				// Element path relative to the innermost open menuitem, such as
				// "/action/actiontype".
				private String currentItemPath = "";
				// Element path -> config key; paths ending in "/~" store the child element name instead of text
				private Map<String, String> propertiesConfig = new HashMap<>();
				{
					this.propertiesConfig.put("/name", "menuitemname");
					this.propertiesConfig.put("/labeltag", "menuitemlabeltag");
					this.propertiesConfig.put("/icon/icon_name", "menuitemiconname");
					this.propertiesConfig.put("/icon/icon_family", "menuitemiconfamily");
					this.propertiesConfig.put("/action/tag", "menuitemactiontag");
					this.propertiesConfig.put("/action/actiontype/~", "menuitemactiontype");
					this.propertiesConfig.put("/action/actionpriority", "menuitemactionpriority");
					this.propertiesConfig.put("/action/renderingstyle/~", "menuitemactionrenderingstyle");
					this.propertiesConfig.put("/action/selection/min", "menuitemactionselectionmin");
					this.propertiesConfig.put("/action/selection/max", "menuitemactionselectionmax");
					this.propertiesConfig.put("/action/actionclass", "menuitemactionclass");
					this.propertiesConfig.put("/charvisibility", "menuitemcharvisibility");
					
					this.propertiesConfig.put("/action/actiontype/builtin/builtin_name", "menuitemactionname");
					this.propertiesConfig.put("/action/actiontype/start_workflow/bundle", "startworkflowbundle");
					this.propertiesConfig.put("/action/actiontype/start_workflow/tasktype_name", "startworkflowtasktype");
					this.propertiesConfig.put("/action/actiontype/javascript", "javascriptactionscript");
					this.propertiesConfig.put("/action/actiontype/assistedqa", "assistedqatool");

					this.propertiesConfig.put("/action/actiontype/create_task/tasktype_name", "starttaskactiontasktype");
					this.propertiesConfig.put("/action/actiontype/create_task/start_task_option", "starttaskactionstartoption");
					this.propertiesConfig.put("/action/actiontype/create_task/hidden_elements", "starttaskactionhiddenelements");
					this.propertiesConfig.put("/action/actiontype/create_task/execute_on_create", "starttaskactionexecuteoncreate");
				}
				// characters appends every text run, including text of unconfigured children, so
				// the buffer is reset whenever a configured element starts.
				StringBuilder textValue = new StringBuilder();

				@Override
				public void startElement(final String uri, final String localName, final String qName,
						final Attributes attributes) throws SAXException {
					if (!"menus".equals(qName)) {
						if ("menuitem".equals(qName)) {
							menuItemStack.push(new HashMap<String, String>());
							// Paths start afresh inside each menuitem, so the config keys apply at
							// every nesting depth.
							currentItemPath = "";
							textValue = new StringBuilder();
						} else {
							currentItemPath += "/" + qName;
							if (propertiesConfig.get(currentItemPath) != null) {
								textValue = new StringBuilder();
							}
						}					
					}
				}

				@Override
				public void endElement(final String uri, final String localName, final String qName)
						throws SAXException {
					if (!"menus".equals(qName)) {
						if ("menuitem".equals(qName)) {
							Map<String, String> closedMenuItem = menuItemStack.pop();
							// The path goes back to empty, which is the parent menuitem's own
							// level, so a nested menuitem is expected directly under its parent.
							currentItemPath = "";
							Map<String, String> parentMenuItem = menuItemStack.peek();
							// The parent's name must already have been read, so a menuitem's name
							// element has to come before its child menuitems; items directly under
							// menus have no parent and add nothing.
							if (parentMenuItem != null && actionMenusCopy.containsKey(parentMenuItem.get("menuitemname"))) {

								// Find action entry for this menu item
								Map<String, List<ActionMenuEntry>> actionMap = actionMenusCopy.get(parentMenuItem.get("menuitemname"));
								
								List<ActionMenuEntry> actions = null;
								// Builtin actions are looked up by "builtin:" plus builtin_name
								// and skip the tag check; other types are looked up by the type
								// name itself, e.g. "javascript".
								if ("builtin".equals(closedMenuItem.get("menuitemactiontype"))) {
									String key = "builtin:" + closedMenuItem.get("menuitemactionname");
									actions = actionMap.get(key);
								} else {
									actions = actionMap.get(closedMenuItem.get("menuitemactiontype"));
									// Check if the tag should match
									if (actions != null) {
										// tags to lookup...
										String menuitemtag = closedMenuItem.get("menuitemactiontag");
										// If not empty and not * and actionmenu has tag that is not in the list..
										if (StringUtils.checkForValue(menuitemtag) && !"*".equals(tags) && !"*".equals(menuitemtag) && !tagsSet.contains(menuitemtag)) {
											// Do not apply the action entry
											actions = null;
										}
									}
								}
								// Add action entry to submenu ..
								if (actions != null) {
									for (ActionMenuEntry action : actions) {
										// Each match is cloned, so the same entry can appear under
										// several items with different settings.
										action = action.cloneDeep();
										// First empty all the config
										for (String key : this.propertiesConfig.values()) {
											// Clearing every configurable key first stops a
											// setting of the original entry from surviving when
											// this menuitem leaves it out.
											action.getActionConfig().remove(key);
										}
										// Now set the config
										action.getActionConfig().putAll(closedMenuItem);
										// Entries are appended in the order menuitems close, so
										// menu order follows the XML.
										actionMenusUpdated.get(parentMenuItem.get("menuitemname")).add(action);
									}
								}
							}
							textValue = new StringBuilder();
						} else {
							// Path of the enclosing element, e.g. "/action/actiontype" for
							// "/action/actiontype/builtin".
							String parentItemPath = currentItemPath.substring(0, currentItemPath.lastIndexOf('/'));
							// A direct child of actiontype or renderingstyle records its element
							// name; several children are joined with ";", e.g.
							// "builtin;javascript", and that combined value is then the lookup
							// key.
							String propSaveAsTagTo = this.propertiesConfig.get(parentItemPath + "/~");
							if (propSaveAsTagTo != null) {
								String previousValue = menuItemStack.peek().get(propSaveAsTagTo);
								// Add separator if needed
								if (previousValue != null) {
									previousValue += ";";
								}
								else {
									previousValue = "";
								}
								menuItemStack.peek().put(propSaveAsTagTo, previousValue + qName);
							}
							String propSaveTo = this.propertiesConfig.get(currentItemPath);
							if (propSaveTo != null) {
								// The stored text is everything collected since the element
								// started, including its children's text.
								menuItemStack.peek().put(propSaveTo, textValue.toString());
								textValue = new StringBuilder();
							}
							// Leaving an element drops its last path segment.
							currentItemPath = parentItemPath;
						}					
					}
				}

				@Override
				public void characters(final char[] ch, final int start, final int length) throws SAXException {
					textValue.append(ch, start, length);
				}
			});
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Parser setup, XML and I/O errors surface as WebCenterRemoteException with
			// UNKNOWN_EXCEPTION; by then the menus have already been emptied.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
}

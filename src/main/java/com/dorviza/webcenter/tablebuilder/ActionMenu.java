package com.dorviza.webcenter.tablebuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * One action menu: its place, the menu builder id that the menu XML names it by (may be null) and
 * its entries in order.
 */
public class ActionMenu {
	public final ActionMenuType type;
	public final String menuId;
	public final List<ActionMenuEntry> entries = new ArrayList<ActionMenuEntry>();

	public ActionMenu(ActionMenuType type, String menuId) {
		this.type = type;
		this.menuId = menuId;
	}

	public void add(ActionMenuEntry entry) {
		entries.add(entry);
	}
}

package com.dorviza.webcenter.tablebuilder;

/**
 * Where an action menu is shown. plainKey names the type under which a copy of the menu is also
 * sent without the menu builder changes, or null when there is no such copy.
 */
public enum ActionMenuType {
	INLINE_NOMENUBUILDER(null), INLINE(INLINE_NOMENUBUILDER), TABLE(null), HEADER(null), CART(null);

	public final ActionMenuType plainKey;

	ActionMenuType(ActionMenuType plainKey) {
		this.plainKey = plainKey;
	}
}

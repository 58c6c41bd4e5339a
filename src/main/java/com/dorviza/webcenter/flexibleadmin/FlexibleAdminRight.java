package com.dorviza.webcenter.flexibleadmin;

import com.dorviza.webcenter.src.util.Xml;

import java.util.Collection;
import java.util.Locale;

/**
 * A part of the administration that a group can be given without full admin rights. The constant's
 * name is what GROUP_FLEXIBLE_ADMIN_RIGHT stores. ROOT stands for the flexible admin area as a
 * whole: it is held by whoever holds any of the other rights.
 *
 * Each right names the words of the admin page URIs it opens (matched case-insensitively against
 * the page name of the URI). An attribute category page is not an attributes page.
 */
public enum FlexibleAdminRight {

	ROOT("flexibleAdminRightRoot", "Flexible admin"),
	USERS("flexibleAdminRightUsers", "Users", "user"),
	GROUPS("flexibleAdminRightGroups", "Groups", "group"),
	ROLES("flexibleAdminRightRoles", "Roles", "role"),
	TEMPLATES("flexibleAdminRightTemplates", "Templates", "template"),
	DASHBOARDS("flexibleAdminRightDashboards", "Dashboards", "dashboard"),
	SEARCH("flexibleAdminRightSearch", "Search", "search"),
	LISTS("flexibleAdminRightLists", "Lists", "list"),
	ATTRIBUTES("flexibleAdminRightAttributes", "Attributes", "attribute"),
	ATTRIBUTE_CATEGORIES("flexibleAdminRightAttributeCategories", "Attribute categories", "attributecategor"),
	CONTENTMAPPING("flexibleAdminRightContentMapping", "Content mapping", "contentmapping");

	private final String translationKey;
	private final String historyLabel;
	private final String[] uriWords;

	FlexibleAdminRight(String translationKey, String historyLabel, String... uriWords) {
		this.translationKey = translationKey;
		this.historyLabel = historyLabel;
		this.uriWords = uriWords;
	}

	/** The JSP_Strings key of the right's label. */
	public String getTranslationKey() {
		return translationKey;
	}

	/** The right's name in the history of a group. */
	public String getHistoryLabel() {
		return historyLabel;
	}

	/** The right as an XML field: its name in an admin_right element. */
	public String getXMLField() {
		return Xml.getFieldXml("admin_right", name());
	}

	/**
	 * True when rights holds this right; ROOT is held with any right.
	 */
	public boolean isContainedIn(Collection<FlexibleAdminRight> rights) {
		if (null == rights || rights.isEmpty())
			return false;
		return this == ROOT || rights.contains(this);
	}

	/**
	 * True when the page that uri names belongs to one of rights.
	 */
	public static boolean isURIAllowedForRights(String uri, Collection<FlexibleAdminRight> rights) {
		if (null == uri || null == rights)
			return false;
		String page = uri.trim();
		int query = page.indexOf('?');
		if (query >= 0)
			page = page.substring(0, query);
		page = page.substring(page.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
		for (FlexibleAdminRight right : rights) {
			for (String word : right.uriWords) {
				if (page.contains(word) && (right != ATTRIBUTES || !page.contains(ATTRIBUTE_CATEGORIES.uriWords[0])))
					return true;
			}
		}
		return false;
	}
}

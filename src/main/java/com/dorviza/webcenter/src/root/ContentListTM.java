/*
 * Declares read access to content list settings: a smart-inherit whitelist as strings and as a
 * compiled Pattern, and element and table element types keyed by id. It also covers readable names
 * by id, lookup by code or readable form, and the set of responsibles.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.lists.TableElementType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public interface ContentListTM {

	public static final String JNDI_NAME = "ContentListTM";

	public Pattern getSmartInheritWhitelistPattern();
	public List<String> getSmartInheritWhitelist();
	public Map<String, ElementType> getElementTypes();
	public String getReadableElementType(String id);
	public ElementType findElementTypeByCode(String code);
	public Map<String, TableElementType> getTableElementTypes();
	public String getReadableTableElementType(String id);
	public TableElementType getTableElementTypeByReadableForm(String readableElementType);
	public Set<String> getResponsibles();
}

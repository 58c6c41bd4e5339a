/*
 * Holds loaded categories and their parsed cascading-dropdown configuration per category ID,
 * alongside the shared field data from DPBaseBulkData.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory;

import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.src.root.Category;

import java.util.HashMap;
import java.util.Map;

public class DPAttributeCategoryBulkData extends DPBaseBulkData {
	public Map<String,Category> items = new HashMap<>();
	public Map<String, CascadingDropdownsCache.ParsedCategory> parsedCategories = new HashMap<>();
}

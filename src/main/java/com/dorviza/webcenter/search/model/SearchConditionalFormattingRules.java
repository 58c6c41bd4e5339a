package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules of one kind (rows or cells) and the custom styles their formattings name. Both are
 * returned live, so callers add to them directly.
 */
public class SearchConditionalFormattingRules implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<SearchConditionalFormattingRule> rules = new ArrayList<SearchConditionalFormattingRule>();
	private final Map<String, CustomStyle> styles = new LinkedHashMap<String, CustomStyle>();

	public List<SearchConditionalFormattingRule> getRules()
	{
		return rules;
	}

	public Map<String, CustomStyle> getStyles()
	{
		return styles;
	}
}

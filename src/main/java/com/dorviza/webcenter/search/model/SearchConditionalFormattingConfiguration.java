package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * Conditional formatting of a search: rules that format whole rows and rules that format cells.
 */
public class SearchConditionalFormattingConfiguration implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final SearchConditionalFormattingRules rowRules = new SearchConditionalFormattingRules();
	private final SearchConditionalFormattingRules cellRules = new SearchConditionalFormattingRules();

	public SearchConditionalFormattingRules getRowRules()
	{
		return rowRules;
	}

	public SearchConditionalFormattingRules getCellRules()
	{
		return cellRules;
	}
}

package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;

import java.io.Serializable;

/**
 * A conditional formatting rule: the formatting applies where the condition holds. Either may be
 * null.
 */
public class SearchConditionalFormattingRule implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Condition condition;
	private final Formatting formatting;

	public SearchConditionalFormattingRule(Condition condition, Formatting formatting)
	{
		this.condition = condition;
		this.formatting = formatting;
	}

	public Condition getCondition()
	{
		return condition;
	}

	public Formatting getFormatting()
	{
		return formatting;
	}
}

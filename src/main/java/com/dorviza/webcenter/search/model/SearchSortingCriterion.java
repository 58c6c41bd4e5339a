package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * One sorting entry of a search: the field, its order ("asc" sorts ascending, anything else
 * descending) and its number, the place of this entry among the sorting keys.
 */
public class SearchSortingCriterion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fieldId;
	private String order;
	private int number;

	public SearchSortingCriterion(String fieldId, String order, int number)
	{
		this.fieldId = fieldId;
		this.order = order;
		this.number = number;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getOrder()
	{
		return order;
	}

	public int getNumber()
	{
		return number;
	}
}

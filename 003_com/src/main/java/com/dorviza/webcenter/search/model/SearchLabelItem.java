package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * A customized label that a search gives one field in place of the field's own label.
 */
public class SearchLabelItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fieldId;
	private String label;

	public SearchLabelItem(String fieldId, String label)
	{
		this.fieldId = fieldId;
		this.label = label;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * The label as the search setup shows it. A customized label is stored as the user typed it,
	 * so it is its own translation.
	 */
	public String getTranslatedLabel()
	{
		return label;
	}

	/**
	 * True when no label is set.
	 */
	public boolean isEmpty()
	{
		return label == null || label.isEmpty();
	}
}

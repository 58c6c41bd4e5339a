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
	private String translatedLabel;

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
	 * The label as the search setup shows it: the label in the user's language when one was set,
	 * else the label as it is stored (a label typed by the user is its own translation).
	 */
	public String getTranslatedLabel()
	{
		return translatedLabel != null ? translatedLabel : label;
	}

	public void setTranslatedLabel(String translatedLabel)
	{
		this.translatedLabel = translatedLabel;
	}

	/**
	 * True when no label is set.
	 */
	public boolean isEmpty()
	{
		return label == null || label.isEmpty();
	}
}

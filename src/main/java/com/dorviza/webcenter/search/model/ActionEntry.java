package com.dorviza.webcenter.search.model;

import java.io.Serializable;

/**
 * One action of a search's action list: the action field, its place in the list and the optional
 * name of the section it is shown in.
 */
public class ActionEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fieldId;
	private int sequence;
	private String section;

	public ActionEntry(String fieldId, int sequence)
	{
		this.fieldId = fieldId;
		this.sequence = sequence;
	}

	public String getFieldId()
	{
		return fieldId;
	}

	public int getSequence()
	{
		return sequence;
	}

	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}
}

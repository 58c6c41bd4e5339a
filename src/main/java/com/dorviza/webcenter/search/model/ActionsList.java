package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions a search shows for one action context and type.
 */
public class ActionsList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<ActionEntry> actions = new ArrayList<ActionEntry>();

	/**
	 * Returns the live list, so callers' additions and removals change this object.
	 */
	public List<ActionEntry> getList()
	{
		return actions;
	}
}

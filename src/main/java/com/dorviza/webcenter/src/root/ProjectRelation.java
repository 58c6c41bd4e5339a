/*
 * A parent/child link between two projects, held as two id strings that start empty rather than
 * null. The setters and the two-argument constructor set the inherited _Modified flag, but the
 * no-argument constructor leaves it unset.
 */
package com.dorviza.webcenter.src.root;

/**
 * A parent/child link between two projects.
 */
public class ProjectRelation extends BaseObject
{
	private String _parentProjectId = "";
	private String _childProjectId = "";

	public String getParentProjectId()
	{
		return _parentProjectId;
	}

	public void setParentProjectId(String parentProjectId)
	{
		_parentProjectId = parentProjectId;
		_Modified = true;
	}

	public String getChildProjectId()
	{
		return _childProjectId;
	}

	public void setChildProjectId(String childProjectId)
	{
		_childProjectId = childProjectId;
		_Modified = true;
	}

	public ProjectRelation()
	{
	}

	/**
	 * The new link counts as modified from the start, unlike one built empty.
	 */
	public ProjectRelation(String parentProjectId, String childProjectId)
	{
		_parentProjectId = parentProjectId;
		_childProjectId = childProjectId;
		_Modified = true;
	}
}

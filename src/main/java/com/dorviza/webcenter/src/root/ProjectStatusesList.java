/*
 * Holds one row of a project's status list: the project, the status, and the attribute and offset
 * for the due date. Each setter marks the object modified; hasDueDateAttributeLink is false for a
 * null or empty attribute ID, which is the state of a new item, since the ID starts as an empty
 * string.
 */
package com.dorviza.webcenter.src.root;

/**
 * A status of a project's status list, with the attribute and offset of its due date.
 */
public class ProjectStatusesList extends BaseObject
{
	private String _projectID = "";
	private String _statusID = "";
	private String _dueDateAttributeID = "";
	private long _dueDateOffset = 0;

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getStatusID()
	{
		return _statusID;
	}

	public void setStatusID(String statusID)
	{
		_statusID = statusID;
		_Modified = true;
	}

	public String getDueDateAttributeID()
	{
		return _dueDateAttributeID;
	}

	public void setDueDateAttributeID(String dueDateAttributeID)
	{
		_dueDateAttributeID = dueDateAttributeID;
		_Modified = true;
	}

	public long getDueDateOffset()
	{
		return _dueDateOffset;
	}

	public void setDueDateOffset(long dueDateOffset)
	{
		_dueDateOffset = dueDateOffset;
		_Modified = true;
	}

	public boolean hasDueDateAttributeLink()
	{
		return null != _dueDateAttributeID && _dueDateAttributeID.length() > 0;
	}
}

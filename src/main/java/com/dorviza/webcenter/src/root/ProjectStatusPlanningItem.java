package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A status of a project with the attribute that holds its due date and the offset from it.
 */
public class ProjectStatusPlanningItem implements Serializable
{
	private final String _projectID;
	private final CustomProjectStatus _status;
	private final ProjectAttribute _dueDateAttribute;
	private final long _dueDateOffset;

	public ProjectStatusPlanningItem(String projectID, CustomProjectStatus status, ProjectAttribute dueDateAttribute, long dueDateOffset)
	{
		_projectID = projectID;
		_status = status;
		_dueDateAttribute = dueDateAttribute;
		_dueDateOffset = dueDateOffset;
	}

	public String getProjectID()
	{
		return _projectID;
	}

	public CustomProjectStatus getStatus()
	{
		return _status;
	}

	public ProjectAttribute getDueDateAttribute()
	{
		return _dueDateAttribute;
	}

	public long getDueDateOffset()
	{
		return _dueDateOffset;
	}
}

package com.dorviza.webcenter.src.root;

/**
 * A discussion thread of a project.
 */
public class ProjectThread extends DiscussionThread
{
	private String _projectID = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}
}

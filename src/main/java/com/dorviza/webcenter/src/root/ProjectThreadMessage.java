/*
 * Adds a project ID and a thread ID to the inherited message fields; both start as empty strings,
 * and each setter sets the inherited _Modified flag.
 */
package com.dorviza.webcenter.src.root;

/**
 * A message in a discussion thread of a project.
 */
public class ProjectThreadMessage extends DiscussionThreadMessage
{
	private String _projectID = "";
	private String _threadID = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getThreadID()
	{
		return _threadID;
	}

	public void setThreadID(String threadID)
	{
		_threadID = threadID;
		_Modified = true;
	}

}

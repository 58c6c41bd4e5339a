package com.dorviza.webcenter.src.root;

/**
 * The setting of an event (notification) definition for one project.
 */
public class ProjectWcEvent extends WcEventBase
{
	private String _projectID = "";
	private String _eventID = "";

	public String getProjectID()
	{
		return _projectID;
	}

	public void setProjectID(String projectID)
	{
		_projectID = projectID;
		_Modified = true;
	}

	public String getEventID()
	{
		return _eventID;
	}

	public void setEventID(String eventID)
	{
		_eventID = eventID;
		_Modified = true;
	}
}

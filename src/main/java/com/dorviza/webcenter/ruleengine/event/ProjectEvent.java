/*
 * Serializable base for project events: subclasses assign the fixed event id directly, while the
 * project id can also be set later through setProjectId.
 */
package com.dorviza.webcenter.ruleengine.event;

import java.io.Serializable;

public abstract class ProjectEvent implements Serializable {

	private static final long	  serialVersionUID	 = 1873958472306969692L;

	protected String			_eventId;
	protected String			_projectId;

	public String getEventId() {
		return _eventId;
	}

	public void setProjectId(String projectID) {
		_projectId = projectID;
	}
	
	public String getProjectId() {
		return _projectId;
	}
}

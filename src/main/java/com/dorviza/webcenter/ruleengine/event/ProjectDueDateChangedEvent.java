/*
 * Serializable event carrying a project's new due date as a timestamp, tagged with a fixed event
 * id set by both constructors.
 */
package com.dorviza.webcenter.ruleengine.event;

import java.sql.Timestamp;

public class ProjectDueDateChangedEvent extends ProjectEvent {

	private static final long	serialVersionUID	= 3542462472936429934L;
	private Timestamp			_newDueDate;

	/**
	 * Project id stays null until setProjectId is called.
	 */
	public ProjectDueDateChangedEvent(Timestamp newDueDate) {
		_eventId = "00001_0000000026";
		_newDueDate = newDueDate;
	}

	public ProjectDueDateChangedEvent(Timestamp newDueDate, String projectId) {
		_projectId = projectId;
		_eventId = "00001_0000000026";
		_newDueDate = newDueDate;
	}
	
	public Timestamp getNewDueDate() {
		return _newDueDate;
	}
}

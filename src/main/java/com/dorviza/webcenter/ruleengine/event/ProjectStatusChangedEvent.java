/*
 * Serializable event carrying a project's new status id under a fixed event id; getNewStatus
 * returns that id as given.
 */
package com.dorviza.webcenter.ruleengine.event;

public class ProjectStatusChangedEvent extends ProjectEvent {

	private static final long	serialVersionUID	= 4025574766039161426L;

	private String				_newStatusId;

	/**
	 * Project id stays null until setProjectId is called.
	 */
	public ProjectStatusChangedEvent(String newStatusId) {
		_eventId = "00001_0000000001";
		_newStatusId = newStatusId;
	}

	public ProjectStatusChangedEvent(String newStatusId, String projectId) {
		_projectId = projectId;
		_eventId = "00001_0000000001";
		_newStatusId = newStatusId;
	}

	public String getNewStatus() {
		return _newStatusId;
	}
}

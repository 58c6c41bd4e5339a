/*
 * Serializable event carrying a changed project attribute under a fixed event id that both
 * constructors assign.
 */
package com.dorviza.webcenter.ruleengine.event;

import com.dorviza.webcenter.src.root.ProjectAttribute;

public class ProjectAttributeChangedEvent extends ProjectEvent {

	private static final long	  serialVersionUID	 = 7183553388904430929L;

	private ProjectAttribute	_changedAttribute;

	/**
	 * Leaves the inherited project id null until setProjectId supplies it.
	 */
	public ProjectAttributeChangedEvent(ProjectAttribute changedAttribute) {
		_eventId = "00001_0000000005";
		_changedAttribute = changedAttribute;
	}

	public ProjectAttributeChangedEvent(ProjectAttribute changedAttribute, String projectId) {
		_projectId = projectId;
		_eventId = "00001_0000000005";
		_changedAttribute = changedAttribute;
	}

	public ProjectAttribute getChangedAttribute() {
		return _changedAttribute;
	}
}

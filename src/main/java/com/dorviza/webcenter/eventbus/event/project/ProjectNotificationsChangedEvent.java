/*
 * Describes a change to a project's notification setup as the old and new WcEvent lists, together
 * with the project and a SetupType of CUSTOM_NEW or CUSTOM_UPDATE. The constructor takes the
 * project's object ID as the event target and sorts both lists before the event reaches any
 * watcher.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * this event informs when the notifications of a project are updated
 */
public class ProjectNotificationsChangedEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Defines in which context the notifications were changed
	 */
	public enum SetupType {
		CUSTOM_NEW,

		CUSTOM_UPDATE;
	}

	@Mandatory
	private final Project project;
	
	@Mandatory
	private final List<WcEvent> oldEventSetup;

	@Mandatory
	private final List<WcEvent> newEventSetup;

	@Mandatory
	private final SetupType setupType;
	
	public ProjectNotificationsChangedEvent(AppContext context, Operator operator, Project project, SetupType setupType, List<WcEvent> oldEventSetup, List<WcEvent> newEventSetup) {
		// project.getObjectID() runs before any field is set, so a null project fails here. The
		// parent receives only the ID.
		super(context, operator, project.getObjectID(), "00001_0000000119");
		this.project = project;
		this.setupType = setupType;
		this.oldEventSetup = oldEventSetup;
		this.newEventSetup = newEventSetup;
		// The lists are stored as given, so any reordering by sortEventList also shows in the
		// caller's lists and in the getters' results.
		WcEvent.sortEventList(this.oldEventSetup);
		WcEvent.sortEventList(this.newEventSetup);
	}

	public Project getProject() {
		return project;
	}

	public SetupType getSetupType() {
		return setupType;
	}

	/**
	 * Returns the stored list itself, so a change made by one watcher is seen by every later
	 * holder of this event.
	 */
	public List<WcEvent> getOldEventSetup() {
		return oldEventSetup;
	}

	public List<WcEvent> getNewEventSetup() {
		return newEventSetup;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectNotificationsChangedEvent(this);
	}

}

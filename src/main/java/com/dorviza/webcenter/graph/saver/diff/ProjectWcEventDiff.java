package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.ProjectWcEvent;

/**
 * Pairs the notification events of a project by the event.
 */
public class ProjectWcEventDiff extends ListDiff<ProjectWcEvent> {

	@Override
	protected Object key(ProjectWcEvent item) {
		return item.getEventID();
	}
}

/*
 * Reports the deletion of a global project status. It carries only the deleted status and a
 * history comment, and dispatches to the watcher's deleted callback.
 */
package com.dorviza.webcenter.eventbus.event.projectstatus;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.util.AppContext;

public class GlobalProjectStatusDeletedEvent extends GlobalProjectStatusEvent {

	private static final long serialVersionUID = 1L;
	
	public GlobalProjectStatusDeletedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment, CustomProjectStatus projectStatus) {
		// There is no old/new pair, so the class extends GlobalProjectStatusEvent directly. The
		// deleted status stays the target, so its object ID is still reported.
		super(context, operator, "00001_0000000137", versionComment, projectStatus);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onGlobalProjectStatusDeletedEvent(this);
	}

}

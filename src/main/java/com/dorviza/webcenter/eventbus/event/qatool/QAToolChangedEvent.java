/*
 * Records that a QATool was changed, keeping both versions. The new tool is handed to the
 * QAToolEvent base, which derives the target object ID from it, while the old tool is stored here.
 * Watchers receive the event through onQAToolChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.qatool;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Represents the event that signals that a {@link QATool} has been changed.
 */
public class QAToolChangedEvent extends QAToolEvent {
	
	private static final long serialVersionUID = 1L;

	@Mandatory
	private final QATool oldQATool;

	public QAToolChangedEvent(AppContext context, Operator operator, HistoryVersionComment versionComment,
			QATool oldQATool, QATool newQATool) {
		super(context, operator, "00001_0000000177", versionComment, newQATool);

		this.oldQATool = oldQATool;
	}

	public QATool getOldQATool() {
		return oldQATool;
	}

	/**
	 * Returns the same object as getQATool(); the base class field holds the post-change tool.
	 */
	public QATool getNewQATool() {
		return getQATool();
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onQAToolChangedEvent(this);
	}

}

package com.dorviza.webcenter.eventbus.event.tasktype;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Task type event that has both an old and a new value of the same type
 * (i.e. task type).
 *
 */
public abstract class DuoTaskTypeEvent extends TaskTypeEvent {

	private static final long serialVersionUID = 1L;


	@Mandatory
	private final WcTaskType oldTaskType;
	
	public DuoTaskTypeEvent(AppContext ctx, Operator taskAction, String eventType,
			HistoryVersionComment versionComment, WcTaskType oldTaskType, WcTaskType newTaskType) {
		super(ctx, taskAction, eventType, versionComment, newTaskType);
		this.oldTaskType = oldTaskType;
	}
	
	public WcTaskType getOldTaskType() {return oldTaskType;}
	
	public WcTaskType getNewTaskType() {return getTaskType();}

}

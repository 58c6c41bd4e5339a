/*
 * Base for discussion events within a project: it passes context, operator, project ID and event
 * ID up to ProjectEvent and carries the required discussion thread. The message is optional and is
 * attached after construction through setMessage.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

public abstract class DiscussionEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;
	@Mandatory
	protected DiscussionThread thread;
	/**
	 * Null until setMessage is called, because no constructor sets it, so watchers reading
	 * getMessage must handle a missing message.
	 */
	@Optional
	protected DiscussionThreadMessage message;

	public DiscussionEvent(AppContext appCtx, Operator operator, String projectID, String eventID, DiscussionThread thread) {
		super(appCtx, operator, projectID, eventID);
		this.thread = thread;
	}

	public DiscussionThread getThread() {
		return thread;
	}

	public DiscussionThreadMessage getMessage() {
		return message;
	}

	public void setMessage(DiscussionThreadMessage message) {
		this.message = message;
	}

}

package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * Restricts a thread list: to one context type, to the threads unread by or watched by the user it is
 * stamped with, and to non-task threads when task threads are not included (no task management licence).
 * The client sends it as JSON.
 */
public class DiscussionThreadFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private DiscussionThread.ThreadContextType contextType;
	private boolean onlyUnread;
	private boolean onlyWatching;
	private boolean includeTaskThreads;
	private String userId;
	private String delegateId;

	public DiscussionThreadFilter() {
	}

	public DiscussionThreadFilter(DiscussionThread.ThreadContextType contextType, boolean onlyUnread, boolean onlyWatching,
			boolean includeTaskThreads) {
		this.contextType = contextType;
		this.onlyUnread = onlyUnread;
		this.onlyWatching = onlyWatching;
		this.includeTaskThreads = includeTaskThreads;
	}

	public DiscussionThread.ThreadContextType getContextType() { return contextType; }
	public boolean isOnlyUnread() { return onlyUnread; }
	public boolean isOnlyWatching() { return onlyWatching; }
	public boolean isIncludeTaskThreads() { return includeTaskThreads; }

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }

	public String getDelegateId() { return delegateId; }
	public void setDelegateId(String delegateId) { this.delegateId = delegateId; }

	/** Whether a thread of the given type, unread and watch state passes the filter. */
	public boolean accepts(DiscussionThread.ThreadContextType type, boolean unread, boolean watching) {
		return (contextType == null || contextType == type)
				&& (!onlyUnread || unread)
				&& (!onlyWatching || watching)
				&& (includeTaskThreads || type != DiscussionThread.ThreadContextType.TASK);
	}
}

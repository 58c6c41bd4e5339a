package com.dorviza.webcenter.discussions;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

/**
 * The number of threads in a context, per context type, in all and unread.
 */
public class DiscussionThreadCounts implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<DiscussionThread.ThreadContextType, Long> total = new EnumMap<>(DiscussionThread.ThreadContextType.class);
	private final Map<DiscussionThread.ThreadContextType, Long> unread = new EnumMap<>(DiscussionThread.ThreadContextType.class);

	/** Counts one thread of the type. */
	public void add(DiscussionThread.ThreadContextType type, boolean isUnread) {
		total.merge(type, 1L, Long::sum);
		if (isUnread) {
			unread.merge(type, 1L, Long::sum);
		}
	}

	/** The threads of the type, or of all types when type is null; only the unread ones when unreadOnly. */
	public long getTotal(DiscussionThread.ThreadContextType type, boolean unreadOnly) {
		Map<DiscussionThread.ThreadContextType, Long> counts = unreadOnly ? unread : total;
		if (type != null) {
			return counts.getOrDefault(type, 0L);
		}
		return counts.values().stream().mapToLong(Long::longValue).sum();
	}
}

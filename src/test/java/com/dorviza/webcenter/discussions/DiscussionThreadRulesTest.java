/*
 * Exercises the discussion rule classes with plain beans and no server:
 * DiscussionUtils.isThreadUnread, DiscussionThreadFilter.accepts, the totals of
 * DiscussionThreadCounts, and the equality that DiscussionParticipant brings to List.contains.
 * Each test sets only the fields a rule reads and probes it at its boundaries.
 */
package com.dorviza.webcenter.discussions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The unread state, the thread filter, the counts and participant matching that the thread lists and the
 * participant update rest on.
 */
class DiscussionThreadRulesTest {

	/**
	 * A thread whose only set field is the time of its last message, in milliseconds.
	 */
	private static DiscussionThread threadWithLastMessageAt(long millis) {
		DiscussionThread thread = new DiscussionThread();
		thread.setLastMessageTimestamp(new Timestamp(millis));
		return thread;
	}

	/**
	 * User settings whose only set field is the last-read time, in milliseconds.
	 */
	private static DiscussionThreadUserSettings readAt(long millis) {
		DiscussionThreadUserSettings settings = new DiscussionThreadUserSettings();
		settings.setLastRead(new Timestamp(millis));
		return settings;
	}

	@Test
	void threadIsUnreadUntilReadUpToItsLastMessage() {
		// No settings means the thread was never read, so a thread with a message counts as
		// unread.
		assertTrue(DiscussionUtils.isThreadUnread(threadWithLastMessageAt(1000), null));
		// Read at 999, before the message at 1000, is unread; read at exactly 1000 is read, so
		// equal times count as read.
		assertTrue(DiscussionUtils.isThreadUnread(threadWithLastMessageAt(1000), readAt(999)));
		assertFalse(DiscussionUtils.isThreadUnread(threadWithLastMessageAt(1000), readAt(1000)));
		// A thread with no last-message time is not unread, even with no settings.
		assertFalse(DiscussionUtils.isThreadUnread(new DiscussionThread(), null));
	}

	@Test
	void filterKeepsTaskThreadsOnlyWhenIncludedAndHonoursUnreadAndWatching() {
		// With a null type and all three flags false, a TASK thread is rejected even when both
		// booleans given to accepts are true, while a DOCUMENT thread passes with both false.
		DiscussionThreadFilter withoutTasks = new DiscussionThreadFilter(null, false, false, false);
		assertFalse(withoutTasks.accepts(ThreadContextType.TASK, true, true));
		assertTrue(withoutTasks.accepts(ThreadContextType.DOCUMENT, false, false));

		// With PROJECT and all flags true, only a PROJECT thread with both accepts booleans true
		// passes; dropping either boolean, or changing the type, rejects it.
		DiscussionThreadFilter unreadWatched = new DiscussionThreadFilter(ThreadContextType.PROJECT, true, true, true);
		assertTrue(unreadWatched.accepts(ThreadContextType.PROJECT, true, true));
		assertFalse(unreadWatched.accepts(ThreadContextType.PROJECT, false, true));
		assertFalse(unreadWatched.accepts(ThreadContextType.PROJECT, true, false));
		assertFalse(unreadWatched.accepts(ThreadContextType.DOCUMENT, true, true));
	}

	@Test
	void countsAddUpByTypeAndUnread() {
		DiscussionThreadCounts counts = new DiscussionThreadCounts();
		// Two PROJECT entries (one added with true) and one DOCUMENT entry added with true. A null
		// type totals all three, true restricts the total to the two added with true, PROJECT
		// alone gives 2, and TASK, never added, gives 0.
		counts.add(ThreadContextType.PROJECT, true);
		counts.add(ThreadContextType.PROJECT, false);
		counts.add(ThreadContextType.DOCUMENT, true);

		assertEquals(3, counts.getTotal(null, false));
		assertEquals(2, counts.getTotal(null, true));
		assertEquals(2, counts.getTotal(ThreadContextType.PROJECT, false));
		assertEquals(0, counts.getTotal(ThreadContextType.TASK, false));
	}

	@Test
	void participantsMatchByThreadAndUserOrGroupWhateverTheirRow() {
		// The stored row has an object id that the requested one lacks. contains still finds it,
		// so equality here goes by thread and user; changing the thread id below breaks the match.
		DiscussionParticipant stored = new DiscussionParticipant();
		stored.setObjectID("00001_0000000009");
		stored.setDiscussionThreadID("00001_0000000001");
		stored.setUserID("00001_0000000005");
		DiscussionParticipant requested = new DiscussionParticipant();
		requested.setDiscussionThreadID("00001_0000000001");
		requested.setUserID("00001_0000000005");

		assertTrue(List.of(requested).contains(stored));
		requested.setDiscussionThreadID("00001_0000000002");
		assertFalse(List.of(requested).contains(stored));
	}
}

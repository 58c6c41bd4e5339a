package com.dorviza.webcenter.src.discussion;

import com.dorviza.webcenter.discussions.DiscussionMessageReferenceMode;
import com.dorviza.webcenter.discussions.DiscussionMessagesResult;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantSet;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadCounts;
import com.dorviza.webcenter.discussions.DiscussionThreadFilter;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.shared.util.Pair;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the discussion pages and services ask of the discussion system, for the user of the web
 * session. A context is named as in DiscussionThread.ThreadContextType (any case) with the id of
 * its object. IOException: the discussion bean could not be reached.
 */
public interface DiscussionThreadDataAdapter {

	/** One batch of the context's threads after the reference point, and whether more follow. */
	Pair<List<DiscussionThreadView>, Boolean> getDiscussionThreadBatch(HttpSession session, String context, String id,
			DiscussionThreadFilter filter, Timestamp from, String fromId, int batchSize, int page) throws IOException;

	DiscussionThreadView addDiscussionThread(HttpSession session, DiscussionThread thread,
			List<DiscussionParticipant> participants, DiscussionThreadMessage message) throws IOException;

	DiscussionThreadView getDiscussionThread(HttpSession session, String threadId) throws IOException;

	DiscussionThreadCounts getTotalNumberOfThreads(HttpSession session, String id, String context) throws IOException;

	DiscussionMessagesResult getMessages(HttpSession session, String threadId, Timestamp referenceTimestamp,
			String referenceMessageId, DiscussionMessageReferenceMode referenceMode, int page) throws IOException;

	DiscussionThreadMessage addMessage(HttpSession session, DiscussionThreadMessage message) throws IOException;

	List<DiscussionParticipant> getParticipants(HttpSession session, String threadId) throws IOException;

	DiscussionParticipant addParticipant(HttpSession session, DiscussionParticipant participant) throws IOException;

	boolean existsThreadWithSubjectInContext(HttpSession session, String subject, String context, String id) throws IOException;

	DiscussionParticipantSet updateParticipants(HttpSession session, String threadId, List<DiscussionParticipant> participants)
			throws IOException;

	void watchUnwatchDiscussionThread(HttpSession session, String threadId, boolean watching) throws IOException;

	/** Watches or unwatches the context's threads that pass the filter, or the given threads. */
	void watchUnwatchAll(HttpSession session, String context, String id, DiscussionThreadFilter filter, boolean watching,
			String[] threadIds) throws IOException;

	/** Marks the thread read up to the time; answers the number of messages still unread. */
	long markAsRead(HttpSession session, String threadId, Timestamp timestamp) throws IOException;

	void markAsReadUnreadAll(HttpSession session, String context, String id, DiscussionThreadFilter filter, boolean markAsRead,
			String[] threadIds) throws IOException;

	void deleteThread(HttpSession session, String threadId) throws IOException;

	void deleteMessage(HttpSession session, String messageId) throws IOException;

	/** Whether the user may still post in the thread, and whether he may set the flag. */
	Pair<Boolean, Boolean> markDiscussionReadOnly(HttpSession session, String threadId, boolean readOnly) throws IOException;

	/**
	 * Sets the resolved flag of the thread; answers whether it changed. The filter of the caller's
	 * list is not needed for one thread.
	 */
	Boolean markDiscussionResolved(HttpSession session, String threadId, DiscussionThreadFilter filter, boolean resolved)
			throws IOException;

	/** The site's discussion settings: removeNotAllowed and defaultParticipants. */
	HashMap<String, String> getSecuritySettings(HttpSession session) throws IOException;

	/** Whether no thread whose subject names the element, document and language is unresolved. */
	boolean isAllDiscussionsResolved(Map<String, Boolean> threadSubjects, String elementType, String docName, String docId,
			String language);

	/** The number of subjects that name the element, document and language. */
	int getDiscussionCount(Set<String> threadSubjects, String elementType, String docName, String docId, String language);
}

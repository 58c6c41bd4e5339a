/*
 * Implements DiscussionThreadDataAdapter by passing each call to a DiscussionThreadMgr bean looked
 * up for the session, with the login ID of the session's user as the first argument. Context names
 * are turned into ThreadContextType values by contextType before they reach the bean. The class
 * keeps no state: the bean and the login are fetched again on every call.
 */
package com.dorviza.webcenter.src.discussion;

import com.dorviza.webcenter.discussions.DiscussionMessageReferenceMode;
import com.dorviza.webcenter.discussions.DiscussionMessagesResult;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantSet;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadCounts;
import com.dorviza.webcenter.discussions.DiscussionThreadFilter;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadMgr;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The discussion system of this server: each call goes to the discussion bean with the session
 * key of the web session's user.
 */
public class WebCenterDiscussionThreadDataAdapter implements DiscussionThreadDataAdapter {

	/**
	 * Each call does a new lookup, and nothing is cached here. addDiscussionThread calls this
	 * twice, so it does two lookups.
	 */
	private static DiscussionThreadMgr bean(HttpSession session) throws IOException {
		return DBTMUtils.findBean(null, session, DiscussionThreadMgr.class);
	}

	/**
	 * Every bean call below runs as this login ID of the session's user.
	 */
	private static String login(HttpSession session) {
		return LoginMgr.getLoginMgr(session).getLoginID();
	}

	/** The context type of its name in any case; an unknown name is an illegal argument. */
	static DiscussionThread.ThreadContextType contextType(String context) {
		// Upper-casing lets any case of a constant's name match it. A null context throws
		// NullPointerException at toUpperCase, and that is caught too. So a null name and an
		// unknown name both end up as the same unchecked IllegalArgumentException, which is not an
		// IOException.
		try {
			return DiscussionThread.ThreadContextType.valueOf(context.toUpperCase());
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new IllegalArgumentException("Invalid 'context' parameter supplied. The supplied value: " + context);
		}
	}

	@Override
	public Pair<List<DiscussionThreadView>, Boolean> getDiscussionThreadBatch(HttpSession session, String context, String id,
			DiscussionThreadFilter filter, Timestamp from, String fromId, int batchSize, int page) throws IOException {
		// The interface takes the context before the id, but the bean takes the id first and then
		// the context type. Paging arguments are passed through unchanged.
		return bean(session).loadBatchDiscussionThreadViewsForContext(login(session), id, contextType(context), filter, from,
				fromId, batchSize, page);
	}

	@Override
	public DiscussionThreadView addDiscussionThread(HttpSession session, DiscussionThread thread,
			List<DiscussionParticipant> participants, DiscussionThreadMessage message) throws IOException {
		// The new thread is read back by its object ID as a view. The caller gets the same form
		// and the same two flags as getDiscussionThread returns.
		DiscussionThread created = bean(session).createDiscussionThread(login(session), thread, participants, message);
		return bean(session).getDiscussionThreadViewById(login(session), created.getObjectID(), true, false);
	}

	@Override
	public DiscussionThreadView getDiscussionThread(HttpSession session, String threadId) throws IOException {
		return bean(session).getDiscussionThreadViewById(login(session), threadId, true, false);
	}

	@Override
	public DiscussionThreadCounts getTotalNumberOfThreads(HttpSession session, String id, String context) throws IOException {
		// Here the interface takes the id before the context, unlike the other context methods.
		// The bean still gets the id first and then the converted context type.
		return bean(session).getTotalNumberOfThreads(login(session), id, contextType(context));
	}

	@Override
	public DiscussionMessagesResult getMessages(HttpSession session, String threadId, Timestamp referenceTimestamp,
			String referenceMessageId, DiscussionMessageReferenceMode referenceMode, int page) throws IOException {
		return bean(session).loadDiscussionThreadMessages(login(session), threadId, referenceTimestamp, referenceMessageId,
				referenceMode, page);
	}

	@Override
	public DiscussionThreadMessage addMessage(HttpSession session, DiscussionThreadMessage message) throws IOException {
		return bean(session).addDiscussionMessage(login(session), message);
	}

	@Override
	public List<DiscussionParticipant> getParticipants(HttpSession session, String threadId) throws IOException {
		// Only the direct participants of the loaded set are returned. The three flags are the
		// ones this adapter always passes.
		return bean(session).loadDiscussionParticipants(login(session), threadId, false, false, true).getDirectParticipants();
	}

	@Override
	public DiscussionParticipant addParticipant(HttpSession session, DiscussionParticipant participant) throws IOException {
		return bean(session).addParticipant(login(session), participant);
	}

	@Override
	public boolean existsThreadWithSubjectInContext(HttpSession session, String subject, String context, String id)
			throws IOException {
		// The bean takes the subject, then the object id, then the context type.
		return bean(session).existsThreadInContextBySubject(login(session), subject, id, contextType(context));
	}

	@Override
	public DiscussionParticipantSet updateParticipants(HttpSession session, String threadId,
			List<DiscussionParticipant> participants) throws IOException {
		return bean(session).updateParticipants(login(session), threadId, participants);
	}

	@Override
	public void watchUnwatchDiscussionThread(HttpSession session, String threadId, boolean watching) throws IOException {
		bean(session).watchUnwatchDiscussionThread(login(session), threadId, watching);
	}

	@Override
	public void watchUnwatchAll(HttpSession session, String context, String id, DiscussionThreadFilter filter, boolean watching,
			String[] threadIds) throws IOException {
		bean(session).watchUnwatchAll(login(session), id, contextType(context), filter, watching, threadIds);
	}

	@Override
	public long markAsRead(HttpSession session, String threadId, Timestamp timestamp) throws IOException {
		// The bean's result is returned unchanged; per the interface, it is the number of messages
		// still unread.
		return bean(session).setLastReadMessageTimestamp(login(session), threadId, timestamp);
	}

	@Override
	public void markAsReadUnreadAll(HttpSession session, String context, String id, DiscussionThreadFilter filter,
			boolean markAsRead, String[] threadIds) throws IOException {
		// The markAsRead flag chooses between marking read and marking unread. The bean gets the
		// threadIds and the filter together.
		bean(session).markAllAsReadUnread(login(session), id, contextType(context), filter, markAsRead, threadIds);
	}

	@Override
	public void deleteThread(HttpSession session, String threadId) throws IOException {
		bean(session).deleteThread(login(session), threadId);
	}

	@Override
	public void deleteMessage(HttpSession session, String messageId) throws IOException {
		bean(session).deleteMessage(login(session), messageId);
	}

	@Override
	public Pair<Boolean, Boolean> markDiscussionReadOnly(HttpSession session, String threadId, boolean readOnly)
			throws IOException {
		return bean(session).markDiscussionReadOnly(login(session), threadId, readOnly);
	}

	@Override
	public Boolean markDiscussionResolved(HttpSession session, String threadId, DiscussionThreadFilter filter, boolean resolved)
			throws IOException {
		// The filter is accepted to fit the interface but is not passed on, since a single thread
		// needs none.
		return bean(session).markDiscussionResolved(login(session), threadId, resolved);
	}

	@Override
	public HashMap<String, String> getSecuritySettings(HttpSession session) throws IOException {
		// The settings come from the profile defaults loaded for the user's login, through a
		// second bean looked up in the same way as the discussion bean.
		ProfileDefault profileDefault = DBTMUtils.findBean(null, session, ProfileDefaultTM.class).load(login(session));
		HashMap<String, String> settings = new HashMap<>();
		// Values are stored as the getters return them. HashMap accepts null, so a setting the
		// profile lacks appears as a null value rather than a missing key.
		settings.put("removeNotAllowed", profileDefault.getPharmaNoRemoveDiscussionMessagesThreads());
		settings.put("defaultParticipants", profileDefault.getDiscussionDefaultParticipants());
		return settings;
	}

	@Override
	public boolean isAllDiscussionsResolved(Map<String, Boolean> threadSubjects, String elementType, String docName,
			String docId, String language) {
		// This and getDiscussionCount need no session or bean. They call the static helpers of
		// DiscussionUtils on the subjects they are given.
		return DiscussionUtils.isAllDiscussionsResolved(threadSubjects, elementType, docName, docId, language);
	}

	@Override
	public int getDiscussionCount(Set<String> threadSubjects, String elementType, String docName, String docId,
			String language) {
		return DiscussionUtils.getDiscussionCount(threadSubjects, elementType, docName, docId, language);
	}
}

/*
 * Serves JSON endpoints for discussion threads, their messages and participants from one servlet,
 * choosing the operation from the request's "action" parameter. doIt first rejects sessions that
 * are not logged in. It then reads the parameters, validates them with the two check helpers and
 * deserialises JSON parameters with a Gson built by getGsonBuilder. The work is handed to the
 * shared dataAdapter. Each branch sets outputJsonString, which is written once at the end; a
 * validation failure instead writes a JSON error and returns, so nothing else reaches the
 * response. Exceptions that escape a branch are turned into JSON errors by the catch clauses at
 * the end of doIt.
 */
package com.dorviza.webcenter.servlets;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionMessageReferenceMode;
import com.dorviza.webcenter.discussions.DiscussionMessagesResult;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantSet;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadContext;
import com.dorviza.webcenter.discussions.DiscussionThreadCounts;
import com.dorviza.webcenter.discussions.DiscussionThreadFilter;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.json.JSONResponses;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.jsp.ThumbnailMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.servlets.io.DiscussionThreadContextSerialiser;
import com.dorviza.webcenter.servlets.io.DiscussionThreadViewSerialiser;
import com.dorviza.webcenter.servlets.io.GroupSerialiser;
import com.dorviza.webcenter.servlets.io.UserSerialiser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.discussion.DiscussionThreadDataAdapter;
import com.dorviza.webcenter.src.discussion.TimestampSerializer;
import com.dorviza.webcenter.src.discussion.ValueDataSerialiser;
import com.dorviza.webcenter.src.discussion.WebCenterDiscussionThreadDataAdapter;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.utils.UserAvatarUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discussion Thread Servlet. Handles JSON requests on discussion threads, their messages and participants.
 *
 */
@WebServlet(value = { "/DiscussionThreadServlet.wcr", "/DiscussionThreadServlet.wcr/*" })
public class DiscussionThreadServlet extends HttpServlet {
	private static final long serialVersionUID = 4072109275460155953L;
	// Used by the catch clauses that log an exception at SEVERE before writing a JSON error.
	private static final Logger log = LogMgr.getLogger(DiscussionThreadServlet.class);
	// Equals the first path of the servlet mapping, so other code can build URLs to this servlet
	// from the constant.
	public static final String NAME = "DiscussionThreadServlet.wcr";
	// One adapter per servlet instance, created with the instance and shared by every request it
	// serves. Each Action branch except GET_SECURITY_SETTINGS's sibling thumbnail lookup calls it
	// with the caller's session.
	private DiscussionThreadDataAdapter dataAdapter = new WebCenterDiscussionThreadDataAdapter();

	/**
	 * available actions
	 */
	private enum Action {
		// actions for discussion threads
		ADD_THREAD,
		/**
		 * Constants are matched against the "action" parameter by name with equalsIgnoreCase, so
		 * "get_threads" and "GET_THREADS" select the same branch. Renaming a constant changes the
		 * parameter value clients must send.
		 */
		ADD_MESSAGE,
		ADD_PARTICIPANT,
		EXISTS_THREAD,
		GET_THREAD,
		GET_THREADS,
		GET_THREAD_COUNT,
		GET_THREAD_COUNT_WITH_FILTER,
		GET_MESSAGES,
		GET_PARTICIPANTS,
		UPDATE_PARTICIPANTS,
		MARK_READONLY,
		MAKE_RESOLVED,
		WATCH_UNWATCH,
		WATCH_UNWATCH_ALL,
		MARK_AS_READ,
		MARK_AS_READ_ALL,
		DELETE_THREAD,
		DELETE_MESSAGE,
		GET_SECURITY_SETTINGS,
		GET_IS_ALL_RESOLVED,
		GET_DISCUSSION_RESULT_TEXT_TABLE,
		GET_DISCUSSION_COUNTS_FOR_DOCUMENT
	}

	/**
	 * Handle a get request for the servlet
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST go through the same dispatcher, so every action can be sent either way.
		doIt(request, response);
	}

	/**
	 * Handle a POST request for the servlet
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doIt(request, response);
	}

	// Dispatches on the action parameter and writes exactly one JSON body or one JSON error per
	// call. Content type, UTF-8 encoding and no-cache headers are set first, so the error
	// responses written by early returns carry them as well.
	private void doIt(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final HttpSession session = request.getSession();
		response.setContentType("application/json");
		response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
		JSPUtils.setNoCacheHeaders(response);
		// Runs before any parameter is read; an unauthenticated session gets AUTHENTICATION_FAILED
		// and no action is executed.
		final LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		if(!loginMgr.isLoggedIn()) {
			JSONResponses.writeJSONerror(request, response, GeneralErrorTags.AUTHENTICATION_FAILED,
					SDKUtils.ShowError("001"));
			return;
		}
		// The returned Properties map each name to a String array, which is why every lookup casts
		// to String[]. Except for "threads[]", only element 0 is used, so later values of a
		// repeated parameter are ignored.
		final Properties requestParams = SDKUtils.getRequestParams(request, request.getSession(),
				request.getServletContext(), null);
		// A missing action stays null, matches no branch and ends in the "Parameter action is
		// invalid" error.
		final String action = requestParams.containsKey("action")
				? ((String[]) requestParams.get("action"))[0]
				: null;

		try {
			// A fresh builder per request; branches call create() on it whenever they need a Gson,
			// so they all share the same type adapters and settings.
			GsonBuilder gsonBuilder = getGsonBuilder();

			String outputJsonString = null;

			// Responds with {"threads": [...], "has_more": bool}, where has_more is the right side
			// of the adapter's pair.
			if(Action.GET_THREADS.name().equalsIgnoreCase(action)) {
				/* load one batch of threads filtered with threadfilter/receives the next batch of discussion
				threads filtered by the given filter.*/
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfParameter(request, response, context, "context")) {
					return;
				} else if(!"NO_CONTEXT".equals(context.toUpperCase()) && !checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				}
				final String fromString = requestParams.containsKey("from")
						? ((String[]) requestParams.get("from"))[0]
						: null;
				Timestamp from = null;
				// Defaults to 1 when batchsize is absent and is clamped to 0..100: "250" gives
				// 100, "-5" gives 0 and "40" stays 40. A non-numeric value ends the request with
				// an error.
				int batchSize = 1;
				try {
					if(requestParams.containsKey("batchsize")) {
						Integer batch = Integer.parseInt(((String[]) requestParams.get("batchsize"))[0]);
						if(batch != null) {
							batchSize = Integer.min(100, batch);
							batchSize = Integer.max(0, batchSize);
						}							
					}
				} catch(NumberFormatException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter batchsize is not a number");
					return;
				}
				// Defaults to 0 when absent; unlike batchsize it is not clamped, so negative
				// values reach the adapter.
				int page = 0;
				try {
					if(requestParams.containsKey("page")) {
						page = Integer.parseInt(((String[]) requestParams.get("page"))[0]);
					}
				} catch(NumberFormatException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter page is not a number");
					return;
				}
				final String fromId = requestParams.containsKey("fromid")
						? ((String[]) requestParams.get("fromid"))[0]
						: null;
				try {
					if(fromString != null) {
						// "from" is read as milliseconds since the epoch, e.g. "1000" becomes one
						// second after the epoch; when absent, from stays null.
						from = new Timestamp(Long.parseLong(fromString));
					}
				} catch(NumberFormatException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter from is not a timestamp");
					return;
				}

				DiscussionThreadFilter threadFilter = null;
				try {
					if(requestParams.containsKey("threadfilter")) {
						final String threadFilterString = ((String[]) requestParams.get("threadfilter"))[0];
						final Gson gson = gsonBuilder.create();
						// Only JsonSyntaxException is caught here and turned into the threadfilter
						// error; without a threadfilter parameter the filter stays null.
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
				} catch(JsonSyntaxException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter threadfilter is not a DiscussionThreadFilter");
					return;
				}
				// Trailing arguments are from, fromId, batchSize, page in that order; the counting
				// branches below reuse this call with null from and fromId.
				Pair<List<DiscussionThreadView>, Boolean> discussionThreadList = dataAdapter.getDiscussionThreadBatch(
						session, context, id, threadFilter, from, fromId, batchSize, page);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.add("threads", gson.toJsonTree(discussionThreadList.getLeft()));
				result.addProperty("has_more", discussionThreadList.getRight());
				outputJsonString = gson.toJson(result);
			} else if(Action.ADD_THREAD.name().equalsIgnoreCase(action)) {
				/* add one discussion thread*/
				final String newDiscussionThreadString = requestParams.containsKey("thread")
						? ((String[]) requestParams.get("thread"))[0]
						: null;
				final String messageString = requestParams.containsKey("message")
						? ((String[]) requestParams.get("message"))[0]
						: null;
				final String participants = requestParams.containsKey("participants")
						? ((String[]) requestParams.get("participants"))[0]
						: null;

				// Only thread is required; message and participants are optional.
				if(!checkForValueOfParameter(request, response, newDiscussionThreadString, "thread")) {
					return;
				}
				
				final Gson gson = gsonBuilder.create();
				DiscussionThread newDiscussionThread = gson.fromJson(newDiscussionThreadString,
						DiscussionThread.class);
				// The parsed thread, and the optional message below, are flagged as modified
				// before reaching the adapter; the participants list is passed as parsed, without
				// that flag.
				newDiscussionThread.setModified(true);
				DiscussionThreadMessage newMessage = null;
				// StringUtils.checkForValue decides whether the message is parsed; when it does
				// not accept the value, newMessage stays null.
				if(StringUtils.checkForValue(messageString)) {
					newMessage = gson.fromJson(messageString, DiscussionThreadMessage.class);
					newMessage.setModified(true);
				}
				
				ArrayList<DiscussionParticipant> participantsList = null;
				// Parsed only when the parameter is present, as a JSON array of
				// DiscussionParticipant objects; otherwise the adapter receives null.
				if(participants != null) {
					participantsList = gson.fromJson(participants, new TypeToken<List<DiscussionParticipant>>() {}.getType());
				}
				DiscussionThreadView persistedThread = dataAdapter.addDiscussionThread(session,
						newDiscussionThread, participantsList, newMessage);
				outputJsonString = gson.toJson(persistedThread);
			} else if(Action.GET_THREAD.name().equalsIgnoreCase(action)) {
				/*retrieve one discussion thread*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				// An empty string passes checkForValueOfIdParameter; only null or a value failing
				// IdGenerator.isIDFormat is rejected.
				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")) {
					return;
				}
				DiscussionThreadView thread = dataAdapter.getDiscussionThread(session, discussionThreadID);
				// Avatars are attached after loading and before serialisation, so they appear in
				// the JSON.
				UserAvatarUtils.addUserAvatars(session, thread);
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(thread);
			} else if(Action.GET_THREAD_COUNT.name().equalsIgnoreCase(action)) {
				// returns total number of threads
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfParameter(request, response, context, "context")) {
					return;
				}
				// Unlike GET_THREADS, a NO_CONTEXT context does not waive the id check here.
				if(!checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				}
				
				// This adapter call takes id before context, the reverse order of
				// getDiscussionThreadBatch.
				DiscussionThreadCounts threadCounts = dataAdapter.getTotalNumberOfThreads(session, id, context);
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(threadCounts);
			} else if(Action.GET_THREAD_COUNT_WITH_FILTER.name().equalsIgnoreCase(action)) {
				// returns number of specific threads filtered by the given filter and all threads filtered by the given filter
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfParameter(request, response, context, "context")) {
					return;
				}
				if(!checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				}
				DiscussionThreadFilter specificThreadFilter = null;
				DiscussionThreadFilter generalThreadFilter = null;
				// Both filters are optional; an absent one stays null and is passed on as null.
				if(requestParams.containsKey("specificthreadfilter")) {
					final String threadFilterString = ((String[]) requestParams.get("specificthreadfilter"))[0];
					final Gson gson = gsonBuilder.create();
					specificThreadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
				}
				if(requestParams.containsKey("generalthreadfilter")) {
					final String threadFilterString = ((String[]) requestParams.get("generalthreadfilter"))[0];
					final Gson gson = gsonBuilder.create();
					generalThreadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
				}
				// Each count comes from loading threads through getDiscussionThreadBatch with no
				// from or fromId, batch size 1 and page -1, then taking the size of the returned
				// list. The two calls share context and id and differ only in the filter.
				Pair<List<DiscussionThreadView>, Boolean> specificThreadCounts = dataAdapter.getDiscussionThreadBatch(
						session, context, id, specificThreadFilter, null, null, 1, -1);
				Pair<List<DiscussionThreadView>, Boolean> generalThreadCounts = dataAdapter.getDiscussionThreadBatch(
						session, context, id, generalThreadFilter, null, null, 1, -1);
				
				// Serialised as {"specificThreadCounts": n, "generalThreadCounts": m}; returned
				// lists of 3 and 7 threads give 3 and 7.
				HashMap<String, Integer> count = new HashMap<String, Integer>();
				count.put("specificThreadCounts", specificThreadCounts.getLeft().size());
				count.put("generalThreadCounts", generalThreadCounts.getLeft().size());
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(count);
			} else if(Action.GET_MESSAGES.name().equalsIgnoreCase(action)) {
				/*retrieve messages of a discussion thread for a specific reference message id, timestamp and reference mode*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String page = requestParams.containsKey("page")
						? ((String[]) requestParams.get("page"))[0]
						: null;
				// page is read before this check but parsed after the reference parameters, so a
				// bad referencemode or timestamp is reported before a bad page.
				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")) {
					return;
				}
				
				final String referenceTimestampStr = requestParams.containsKey("referencetimestamp")
						? ((String[]) requestParams.get("referencetimestamp"))[0]
						: null;
				final String referenceMsgId = requestParams.containsKey("referencemessageid")
						? ((String[]) requestParams.get("referencemessageid"))[0]
						: null;
				// LOAD_NEWER applies when referencemode is absent. A given value is upper-cased
				// before valueOf, so "load_newer" works. An unknown name throws
				// IllegalArgumentException and yields the referenceMode error.
				DiscussionMessageReferenceMode referenceMode = DiscussionMessageReferenceMode.LOAD_NEWER;
				try {
					if(requestParams.containsKey("referencemode")) {
						referenceMode = DiscussionMessageReferenceMode
								.valueOf(((String[]) requestParams.get("referencemode"))[0].toUpperCase());
					}
				} catch(IllegalArgumentException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter referenceMode is not a valid referenceMode");
					return;
				}
				int pagenumber = 0;
				Timestamp referenceTimestamp = null;
				try {
					if(referenceTimestampStr != null) {
						referenceTimestamp = new Timestamp(Long.parseLong(referenceTimestampStr));
					}
				} catch(NumberFormatException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter referenceTimestamp is not a valid timestamp");
					return;
				}
				try {
					if(page != null) {
						pagenumber = Integer.parseInt(page);
					}
				} catch(NumberFormatException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter page is not a number");
					return;
				}

				DiscussionMessagesResult messages = dataAdapter.getMessages(session, discussionThreadID,
						referenceTimestamp, referenceMsgId, referenceMode, pagenumber);
				// Avatars are added to the message list itself, and that same list is serialised
				// below.
				UserAvatarUtils.addUserAvatars(session, messages.getMessages());
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.add("messages", gson.toJsonTree(messages.getMessages()));
				result.add("mentionedObjects", gson.toJsonTree(messages.getMentionedObjects()));
				// The paging flags are written only for page numbers of zero or more. has_more is
				// true when either side has more, e.g. has_older true and has_newer false give
				// has_more true. The two arrays and total_messages are always present.
				if (pagenumber >= 0) {
					result.addProperty("has_older", messages.hasOlder());
					result.addProperty("has_newer", messages.hasNewer());
					result.addProperty("has_more", messages.hasOlder() || messages.hasNewer());
				}
				result.addProperty("total_messages", messages.getTotal());
				outputJsonString = gson.toJson(result);
			} else if(Action.ADD_MESSAGE.name().equalsIgnoreCase(action)) {
				/*add a message to a discussion thread*/
				final String newMessageString = requestParams.containsKey("message")
						? ((String[]) requestParams.get("message"))[0]
						: null;

				if(!checkForValueOfParameter(request, response, newMessageString, "message")) {
					return;
				}

				final Gson gson = gsonBuilder.create();
				DiscussionThreadMessage newMessage = gson.fromJson(newMessageString, DiscussionThreadMessage.class);
				// Flagged as modified before reaching the adapter, as in ADD_THREAD. The response
				// is the persisted message returned by the adapter, not the parsed input.
				newMessage.setModified(true);
				DiscussionThreadMessage persistedMessage = dataAdapter.addMessage(session, newMessage);
				outputJsonString = gson.toJson(persistedMessage);
			} else if(Action.GET_PARTICIPANTS.name().equalsIgnoreCase(action)) {
				/*return the participants of a discussion thread*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")) {
					return;
				}
				
				List<DiscussionParticipant> participantsList = dataAdapter.getParticipants(session,
						discussionThreadID);
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(participantsList);
			} else if(Action.ADD_PARTICIPANT.name().equalsIgnoreCase(action)) {
				/*add a participant to a thread*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String newParticipantString = requestParams.containsKey("participant")
						? ((String[]) requestParams.get("participant"))[0]
						: null;
				
				// The checks run left to right with short-circuit, so a bad id writes only its own
				// error and the participant check is skipped.
				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")
						|| !checkForValueOfParameter(request, response, newParticipantString, "participant")) {
					return;
				}
				
				final Gson gson = gsonBuilder.create();
				DiscussionParticipant newParticipant = gson.fromJson(newParticipantString, DiscussionParticipant.class);
				newParticipant.setModified(true);
				// The thread id from the request parameter replaces any thread id present in the
				// participant JSON.
				newParticipant.setDiscussionThreadID(discussionThreadID);
				DiscussionParticipant persistedParticipant = dataAdapter.addParticipant(session, newParticipant);
				outputJsonString = gson.toJson(persistedParticipant);
			} else if(Action.EXISTS_THREAD.name().equalsIgnoreCase(action)) {
				/*check if a thread with param:subject exists in the given context*/
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				final String subject = requestParams.containsKey("subject")
						? ((String[]) requestParams.get("subject"))[0]
						: null;
				if(!checkForValueOfParameter(request, response, context, "context")) {
					return;
				} else if(!checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				} else if(!checkForValueOfParameter(request, response, subject, "subject")) {
					return;
				}
				
				// Context, id and subject are all required; the adapter's answer is wrapped as
				// {"exists": bool}.
				boolean value = dataAdapter.existsThreadWithSubjectInContext(session, subject, context, id);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("exists", value);
				outputJsonString = gson.toJson(result);
			} else if(Action.UPDATE_PARTICIPANTS.name().equalsIgnoreCase(action)) {
				/*set the given list of participants on the given discussion thread*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String participants = requestParams.containsKey("participants")
						? ((String[]) requestParams.get("participants"))[0]
						: null;

				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")
						|| !checkForValueOfParameter(request, response, participants, "participants")) {
					return;
				}

				final Gson gson = gsonBuilder.create();
				ArrayList<DiscussionParticipant> participantList = null;
				// participants must be a JSON array of DiscussionParticipant objects; the
				// participant set returned by the adapter becomes the response.
				participantList = gson.fromJson(participants, new TypeToken<List<DiscussionParticipant>>() {}.getType());

				DiscussionParticipantSet result = dataAdapter.updateParticipants(session, discussionThreadID,
						participantList);
				outputJsonString = gson.toJson(result);
			} else if(Action.WATCH_UNWATCH.name().equalsIgnoreCase(action)) {
				/*watch or unwatch the given discussion thread for the current user*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String watching = requestParams.containsKey("watching")
						? ((String[]) requestParams.get("watching"))[0]
						: null;
						
				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")
						|| !checkForValueOfParameter(request, response, watching, "watching")) {
					return;
				}
				// Boolean.parseBoolean treats only "true", in any case, as true, so "yes" or "1"
				// unwatch. The response echoes the parsed value, not the raw string.
				dataAdapter.watchUnwatchDiscussionThread(session, discussionThreadID, Boolean.parseBoolean(watching));
				JsonObject result = new JsonObject();
				result.addProperty("watching", Boolean.parseBoolean(watching));
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(result);
			} else if(Action.WATCH_UNWATCH_ALL.name().equalsIgnoreCase(action)) {
				// watch or unwatch all discussion threads in the given context
				// and filtered with the given filter
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				final String watching = requestParams.containsKey("watching")
						? ((String[]) requestParams.get("watching"))[0]
						: null;
				if(!checkForValueOfParameter(request, response, context, "context")
						|| !checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				} else if(!checkForValueOfParameter(request, response, watching, "watching")) {
					return;
				}
				
				// Unlike other parameters, every value of "threads[]" is passed on, not just the
				// first; when absent the array is null.
				final String[] threadIds = requestParams.containsKey("threads[]")
						? (String[]) requestParams.get("threads[]")
						: null;

				DiscussionThreadFilter threadFilter = null;
				try {
					if(requestParams.containsKey("filter")) {
						final String threadFilterString = ((String[]) requestParams.get("filter"))[0];
						final Gson gson = gsonBuilder.create();
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
				} catch(JsonSyntaxException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter filter is not a DiscussionThreadFilter");
					return;
				}
				// The adapter receives context, id, the optional filter, the parsed flag and the
				// optional thread ids in one call.
				dataAdapter.watchUnwatchAll(session, context, id, threadFilter, Boolean.parseBoolean(watching), threadIds);
				JsonObject result = new JsonObject();
				result.addProperty("watching", Boolean.parseBoolean(watching));
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(result);
			} else if(Action.MARK_AS_READ.name().equalsIgnoreCase(action)) {
				/*mark the given discussion thread as read up to the given timestamp and
				send the remaining number of unread messages of the given thread to the client*/
				final String discussionThreadID = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String timestampString = requestParams.containsKey("timestamp")
						? ((String[]) requestParams.get("timestamp"))[0]
						: null;

				if(!checkForValueOfIdParameter(request, response, discussionThreadID, "discussionthreadid")
						|| !checkForValueOfParameter(request, response, timestampString, "timestamp")) {
					return;
				}

				// The timestamp is milliseconds since the epoch. A non-numeric value throws
				// NumberFormatException, which is an IllegalArgumentException, so the outer catch
				// reports it with ILLEGALARGUMENTEXCEPTION_TAG rather than INVALIDPARAMETER_TAG.
				Date timestampDate = new Date(Long.parseLong(timestampString));

				long remainingUnreadMessages = dataAdapter.markAsRead(session, discussionThreadID,
						new Timestamp(timestampDate.getTime()));
				JsonObject result = new JsonObject();
				// The echoed timestamp equals the parsed number: "5000" comes back as 5000, next
				// to the unread count the adapter returned.
				result.addProperty("timestamp", timestampDate.getTime());
				result.addProperty("unreadMessages", remainingUnreadMessages);
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(result);
			} else if(Action.MARK_AS_READ_ALL.name().equalsIgnoreCase(action)) {
				// mark all discussion threads in the given context or filtered 
				// with the given filter as read or unread
				final String context = requestParams.containsKey("context")
						? ((String[]) requestParams.get("context"))[0]
						: null;
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				final String markAsRead = requestParams.containsKey("markasread")
						? ((String[]) requestParams.get("markasread"))[0]
						: null;
				// Evaluated left to right with short-circuit, so context is known to be non-null
				// before toUpperCase. As in GET_THREADS, NO_CONTEXT waives the id check, and
				// markasread is required in every case.
				if(!checkForValueOfParameter(request, response, context, "context")
						|| (!"NO_CONTEXT".equals(context.toUpperCase()) && !checkForValueOfIdParameter(request, response, id, "id"))
						|| !checkForValueOfParameter(request, response, markAsRead, "markasread")) {
					return;
				}
				
				final String[] threadIds = requestParams.containsKey("threads[]")
						? (String[]) requestParams.get("threads[]")
						: null;
				DiscussionThreadFilter threadFilter = null;
				try {
					if(requestParams.containsKey("filter")) {
						final String threadFilterString = ((String[]) requestParams.get("filter"))[0];
						final Gson gson = gsonBuilder.create();
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
				} catch(JsonSyntaxException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter filter is not a DiscussionThreadFilter");
					return;
				}
				// Parsed with Boolean.parseBoolean, so any value other than "true" marks the
				// threads as unread.
				dataAdapter.markAsReadUnreadAll(session, context, id, threadFilter, Boolean.parseBoolean(markAsRead), threadIds);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				// markAsRead is echoed as the raw parameter string, unlike the parsed boolean
				// echoed by the watch actions.
				result.addProperty("markAsRead", markAsRead);
				outputJsonString = gson.toJson(result);
			} else if(Action.DELETE_THREAD.name().equalsIgnoreCase(action)) {
				// delete the discussion thread
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				}
				// {"deleted": true} is returned whenever deleteThread returns without throwing;
				// failures surface through the outer catch clauses.
				dataAdapter.deleteThread(session, id);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("deleted", true);
				outputJsonString = gson.toJson(result);
			} else if(Action.DELETE_MESSAGE.name().equalsIgnoreCase(action)) {
				// delete the discussion message
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfIdParameter(request, response, id, "id")) {
					return;
				}
				dataAdapter.deleteMessage(session, id);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("deleted", true);
				outputJsonString = gson.toJson(result);
			} else if(Action.MARK_READONLY.name().equalsIgnoreCase(action)) {
				// set the given value to the read only property of the discussion thread
				final String discussionThreadId = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String readOnly = requestParams.containsKey("readonly")
						? ((String[]) requestParams.get("readonly"))[0]
						: null;
				// Neither discussionthreadid nor readonly is validated in this branch; an absent
				// readonly parses as false.
				Pair<Boolean, Boolean> readOnlyState = dataAdapter.markDiscussionReadOnly(session, discussionThreadId,
						Boolean.parseBoolean(readOnly));
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("readOnly", Boolean.parseBoolean(readOnly));
				// The left value is negated for readOnlyForCurrentUser, so a left of true gives
				// false; the right value is passed through unchanged as canMakeReadOnly.
				result.addProperty("readOnlyForCurrentUser", !readOnlyState.getLeft());
				result.addProperty("canMakeReadOnly", readOnlyState.getRight());
				outputJsonString = gson.toJson(result);
			} else if(Action.MAKE_RESOLVED.name().equalsIgnoreCase(action)) {
				// set the given value to the resolved property of the discussion thread
				final String discussionThreadId = requestParams.containsKey("discussionthreadid")
						? ((String[]) requestParams.get("discussionthreadid"))[0]
						: null;
				final String resolved = requestParams.containsKey("resolved")
						? ((String[]) requestParams.get("resolved"))[0]
						: null;
				
				DiscussionThreadFilter threadFilter = null;
				try {
					if(requestParams.containsKey("filter")) {
						final String threadFilterString = ((String[]) requestParams.get("filter"))[0];
						final Gson gson = gsonBuilder.create();
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
				} catch(JsonSyntaxException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter filter is not a DiscussionThreadFilter");
					return;
				}
				
				// The filter is optional and only its syntax errors are caught locally; an absent
				// resolved parses as false. The adapter's modified result is returned next to the
				// parsed resolved flag.
				Boolean modified = dataAdapter.markDiscussionResolved(session, discussionThreadId, threadFilter, Boolean.parseBoolean(resolved));
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("resolved", Boolean.parseBoolean(resolved));
				result.addProperty("modified", modified);
				outputJsonString = gson.toJson(result);
			} else if(Action.GET_SECURITY_SETTINGS.name().equalsIgnoreCase(action)) {
				// return security settings for removing participants and default participants 
				HashMap<String, String> securitySettings = dataAdapter.getSecuritySettings(session);
				final Gson gson = gsonBuilder.create();
				JsonObject result = new JsonObject();
				result.addProperty("removeNotAllowed", securitySettings.get("removeNotAllowed"));
				result.addProperty("defaultParticipants", securitySettings.get("defaultParticipants"));
				outputJsonString = gson.toJson(result);
			} else if(Action.GET_IS_ALL_RESOLVED.name().equalsIgnoreCase(action)) {
				// count the discussion threads of the given document and check whether they are all resolved
				final String discussionDocId = requestParams.containsKey("docid")
						? ((String[]) requestParams.get("docid"))[0]
						: null;
				
				// docid is checked with StringUtils.checkForValue rather than
				// checkForValueOfIdParameter, so the IdGenerator format is not enforced here.
				if (!StringUtils.checkForValue(discussionDocId)) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter ID is missing or the value is not a valid id");
					return;
				}
				
				String docName = requestParams.containsKey("pcmdocname") ? ((String[]) requestParams.get("pcmdocname"))[0] : null;
				String docId = requestParams.containsKey("pcmdocid") ? ((String[]) requestParams.get("pcmdocid"))[0] : null;
				String language = requestParams.containsKey("language") ? ((String[]) requestParams.get("language"))[0] : null;
				String elementType = requestParams.containsKey("elementtype") ? ((String[]) requestParams.get("elementtype"))[0] : null;
				// Fixed values select the document's threads in DOCUMENT context: no from or
				// fromId, batch size 1 and page -1, the combination also used for counting in
				// GET_THREAD_COUNT_WITH_FILTER.
				String context = "DOCUMENT";
				Timestamp from = null;
				String fromId = null;
				int batchSize = 1;
				int page = -1;
				DiscussionThreadFilter threadFilter = null;
				final Gson gson = gsonBuilder.create();
				
				try {
					if(requestParams.containsKey("threadfilter")) {
						final String threadFilterString = ((String[]) requestParams.get("threadfilter"))[0];
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
					
					Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
					
					Pair<List<DiscussionThreadView>, Boolean> discussionThreadList = dataAdapter
							.getDiscussionThreadBatch(request.getSession(), context, discussionDocId, threadFilter,
									from, fromId, batchSize, page);
					// Threads are keyed by subject, so threads sharing a subject collapse into one
					// entry whose resolved flag comes from the last one in list order. Two "Intro"
					// threads, the first resolved and the second not, leave "Intro" mapped to
					// false.
					if (discussionThreadList != null && discussionThreadList.getLeft() != null && !discussionThreadList.getLeft().isEmpty()) {
						discussionThreadList.getLeft().forEach(threadView ->
								discussionThreadSubjects.put(threadView.getDiscussionThread().getSubject(), threadView.getDiscussionThread().isResolved())
						);
					}

					// headerCount counts distinct subjects, not threads. The header check passes
					// null for element type, document name, document id and language, while the
					// document values below pass the request's values.
					int headerCount = discussionThreadSubjects.size();
					boolean headerAllResolved = dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, null, null, null, null);

					int documentCount = dataAdapter.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName, docId, language);
					boolean documentAllResolved = dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, elementType, docName, docId, language);
					
					JsonObject result = new JsonObject();
					result.addProperty("headerCount", headerCount);
					result.addProperty("headerAllResolved", headerAllResolved);
					result.addProperty("documentCount", documentCount);
					result.addProperty("documentAllResolved", documentAllResolved);

					outputJsonString = gson.toJson(result);

				} catch (JsonSyntaxException | WebCenterRemoteException | IOException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Exception while checking if all discussions are resolved");
					return;
				}
				
			} else if(Action.GET_DISCUSSION_RESULT_TEXT_TABLE.name().equalsIgnoreCase(action)) {
				// Get one json with the document discussion counts and resolved states per element type
				final String discussionDocId = requestParams.containsKey("docid")
						? ((String[]) requestParams.get("docid"))[0]
						: null;
				
				if (!StringUtils.checkForValue(discussionDocId)) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter ID is missing or the value is not a valid id");
					return;
				}
				
				String docName = requestParams.containsKey("pcmdocname") ? ((String[]) requestParams.get("pcmdocname"))[0] : null;
				String docId = requestParams.containsKey("pcmdocid") ? ((String[]) requestParams.get("pcmdocid"))[0] : null;
				// elementtypelist is required and must be a JSON array of strings, e.g.
				// ["Headline","Body"]; it is parsed before the try block below.
				String elementTypes = requestParams.containsKey("elementtypelist") ? ((String[]) requestParams.get("elementtypelist"))[0] : null;
				String language = requestParams.containsKey("language") ? ((String[]) requestParams.get("language"))[0] : null;
				if(!checkForValueOfParameter(request, response, elementTypes, "elementtypelist")) {
					return;
				}

				final Gson gson = gsonBuilder.create();
				Type listType = new TypeToken<List<String>>() {}.getType();
				List<String> elementTypeList = gson.fromJson(elementTypes, listType);

				String context = "DOCUMENT";
				Timestamp from = null;
				String fromId = null;
				int batchSize = 1;
				int page = -1;
				DiscussionThreadFilter threadFilter = null;
				
				try {
					if(requestParams.containsKey("threadfilter")) {
						final String threadFilterString = ((String[]) requestParams.get("threadfilter"))[0];
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
					
					Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
					
					Pair<List<DiscussionThreadView>, Boolean> discussionThreadList = dataAdapter
							.getDiscussionThreadBatch(request.getSession(), context, discussionDocId, threadFilter,
									from, fromId, batchSize, page);
					if (discussionThreadList != null && discussionThreadList.getLeft() != null && !discussionThreadList.getLeft().isEmpty()) {
						discussionThreadList.getLeft().forEach(threadView ->
								discussionThreadSubjects.put(threadView.getDiscussionThread().getSubject(), threadView.getDiscussionThread().isResolved())
						);
					}

					// Maps each element type to {"count": n, "resolved": bool}, e.g. {"Headline":
					// {"count": 2, "resolved": true}}. A type listed twice is computed twice and
					// stored once.
					Map<String, Map<String, Object>> resultMap = new HashMap<>();
					for (String elementType : elementTypeList) {
						Integer count = dataAdapter.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName, docId, language);
						Boolean resolved = dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, elementType, docName, docId, language);
						
						// Map.of rejects null keys and values, so the adapter must return a
						// non-null count and resolved flag for every element type.
						resultMap.put(elementType, Map.of(
								"count",count,
								"resolved", resolved));
					}
					
					outputJsonString = gson.toJson(resultMap);
				} catch (JsonSyntaxException | WebCenterRemoteException | IOException e) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Exception while loading discussion counts for table preview");
					return;
				}
			} else if(Action.GET_DISCUSSION_COUNTS_FOR_DOCUMENT.name().equalsIgnoreCase(action)) {
				// Get JSON with discussion counts by element types with languages
				final String discussionDocId = requestParams.containsKey("docid")
						? ((String[]) requestParams.get("docid"))[0]
						: null;
				
				if (!StringUtils.checkForValue(discussionDocId)) {
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Parameter docid is missing or the value is not a valid id");
					return;
				}
				
				String docName = requestParams.containsKey("pcmdocname") ? ((String[]) requestParams.get("pcmdocname"))[0] : null;
				String docId = requestParams.containsKey("pcmdocid") ? ((String[]) requestParams.get("pcmdocid"))[0] : null;
				String elementTypesWithLanguagesJson = requestParams.containsKey("elementtypeswithlanguages") ? ((String[]) requestParams.get("elementtypeswithlanguages"))[0] : null;
				if(!checkForValueOfParameter(request, response, elementTypesWithLanguagesJson, "elementtypeswithlanguages")) {
					return;
				}
				
				final Gson gson = gsonBuilder.create();
				Type mapType = new TypeToken<Map<String, String>>() {}.getType();
				// Keys are element types, optionally followed by "|" and a suffix; values are
				// languages, e.g. {"Headline|de": "de", "Body": ""}.
				Map<String, String> elementTypesWithLanguages = gson.fromJson(elementTypesWithLanguagesJson, mapType);
				
				String context = "DOCUMENT";
				Timestamp from = null;
				String fromId = null;
				int batchSize = 1;
				int page = -1;
				DiscussionThreadFilter threadFilter = null;
				
				try {
					if(requestParams.containsKey("threadfilter")) {
						final String threadFilterString = ((String[]) requestParams.get("threadfilter"))[0];
						threadFilter = gson.fromJson(threadFilterString, DiscussionThreadFilter.class);
					}
					
					Map<String, Boolean> discussionThreadSubjects = new HashMap<>();
					
					Pair<List<DiscussionThreadView>, Boolean> discussionThreadList = dataAdapter
							.getDiscussionThreadBatch(request.getSession(), context, discussionDocId, threadFilter,
									from, fromId, batchSize, page);
					if (discussionThreadList != null && discussionThreadList.getLeft() != null && !discussionThreadList.getLeft().isEmpty()) {
						discussionThreadList.getLeft().forEach(threadView ->
								discussionThreadSubjects.put(threadView.getDiscussionThread().getSubject(), threadView.getDiscussionThread().isResolved())
						);
					}
					
					Map<String, Map<String, Object>> resultMap = new HashMap<>();
					for (Map.Entry<String, String> entry : elementTypesWithLanguages.entrySet()) {
						String uniqueKey = entry.getKey();
						String language = entry.getValue();
						
						String elementType = uniqueKey;
						// split with limit 2 keeps only what precedes the first "|", so
						// "Headline|de" and "Headline|fr" both query element type "Headline" yet
						// stay separate result entries.
						if (uniqueKey.contains("|")) {
							// Extract the elementtype part of the key
							// e.g. "Headline|de" becomes "Headline"
							String[] parts = uniqueKey.split("\\|", 2);
							elementType = parts[0];
						}
						
						// An empty or null language is passed as null, so {"Body": ""} queries
						// Body without a language.
						Integer count = dataAdapter.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName, docId, language != null && !language.isEmpty() ? language : null );
						Boolean resolved = dataAdapter.isAllDiscussionsResolved(discussionThreadSubjects, elementType, docName, docId, language != null && !language.isEmpty() ? language : null);
						
						// Results are keyed by the full original key, not the extracted element
						// type, so each element-type and language pair gets its own entry.
						resultMap.put(uniqueKey, Map.of(
								"count", count,
								"resolved", resolved));
					}
					
					outputJsonString = gson.toJson(resultMap);
				} catch (JsonSyntaxException | WebCenterRemoteException | IOException e) {
					// This branch logs before writing its error, so the cause is kept in the
					// server log.
					log.log(Level.SEVERE, e.getMessage(), e);
					JSONResponses.writeJSONerror(request, response, GeneralErrorTags.UNKNOWN_EXCEPTION,
							"Exception while loading discussion counts for document");
					return;
				}
			} else if("get_thumbnail".equalsIgnoreCase(action)) {
				// Checked only for presence, not for id format; surrounding whitespace is trimmed
				// before the lookup.
				final String id = requestParams.containsKey("id") ? ((String[]) requestParams.get("id"))[0] : null;
				if(!checkForValueOfParameter(request, response, id, "id")) {
					return;
				}
				// Matched by a literal string rather than an Action constant, this action bypasses
				// dataAdapter. It loads the document with the caller's login id and returns
				// {"thumbnailUrl": ...}.
				DocumentMgrTM documentMgrTM = DBTMUtils.findBean(response, session, DocumentMgrTM.class);
				Document document = documentMgrTM.findById(loginMgr.getLoginID(), id.trim());
				String thumbnailUrl = ThumbnailMgr.getDocumentThumbnail(session, document, "");
				JsonObject result = new JsonObject();
				result.addProperty("thumbnailUrl", thumbnailUrl);
				final Gson gson = gsonBuilder.create();
				outputJsonString = gson.toJson(result);
			} else {
				// Reached for a null or unrecognised action.
				JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
						"Parameter action is invalid");
				return;
			}
			// Reached only when a branch completed and set outputJsonString; the writer is closed
			// after flushing, so nothing more can be appended.
			PrintWriter writer = response.getWriter();
			writer.write(outputJsonString);
			writer.flush();
			writer.close();
		} catch(IOException e) {
			// Covers IOException from the branches and from writing; the client gets a generic
			// UNKNOWN_EXCEPTION message while the details go to the log.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(request, response, GeneralErrorTags.UNKNOWN_EXCEPTION,
					"An unkonwn error occured");
		} catch(IllegalArgumentException e) {
			// Also catches NumberFormatException and other IllegalArgumentException subclasses not
			// handled in a branch, passing the exception message to the client.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(request, response, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
					e.getMessage());
		} catch(WebCenterRemoteException e) {
			// The exception's own tag is forwarded, so error tags raised by the adapter reach the
			// client unchanged.
			log.log(Level.SEVERE, e.getMessage(), e);
			JSONResponses.writeJSONerror(request, response, e.getTag(), e.getMessage());
		}
	}

	private boolean checkForValueOfParameter(HttpServletRequest request, HttpServletResponse response,
			String parameter, String name) throws IOException {
		// Tests only for null, so an empty string passes. On failure the error response is already
		// written, so callers must return at once.
		if(parameter != null) {
			return true;
		}
		JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
				"Parameter " + name + " is missing");
		return false;
	}

	@VisibleForTesting
	boolean checkForValueOfIdParameter(HttpServletRequest request, HttpServletResponse response,
			String parameter, String name) throws IOException {
		// An empty string is accepted without a format check, so id="" passes while id=null fails;
		// any other value must satisfy IdGenerator.isIDFormat.
		if(parameter != null && (parameter.isEmpty() || IdGenerator.isIDFormat(parameter))) {
			return true;
		}
		JSONResponses.writeJSONerror(request, response, GeneralErrorTags.INVALIDPARAMETER_TAG,
				"Parameter " + name + " is missing or the value is not a valid id");
		return false;
	}

	private GsonBuilder getGsonBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// These adapters set the JSON shape of timestamps, value data, groups, users, thread
		// contexts and thread views, both when reading request parameters and when writing
		// responses.
		gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampSerializer());
		gsonBuilder.registerTypeAdapter(ValueData.class, new ValueDataSerialiser());
		gsonBuilder.registerTypeAdapter(Group.class, new GroupSerialiser());
		gsonBuilder.registerTypeAdapter(User.class, new UserSerialiser());
		gsonBuilder.registerTypeAdapter(DiscussionThreadContext.class, new DiscussionThreadContextSerialiser());
		gsonBuilder.registerTypeAdapter(DiscussionThreadView.class, new DiscussionThreadViewSerialiser());
		// IDENTITY keeps Java field names as JSON keys. Disabling HTML escaping writes characters
		// such as < and > literally instead of as unicode escapes.
		gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
		gsonBuilder.disableHtmlEscaping();
		return gsonBuilder;
	}
	
}

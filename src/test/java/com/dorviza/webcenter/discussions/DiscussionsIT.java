/*
 * Drives the discussion beans remotely with an admin session key from AdminLogin, on projects and
 * documents that JobFixtures creates fresh in each test, so listed subjects belong only to that
 * test. The newer DiscussionThreadMgr is reached both directly and through
 * DiscussionThreadServlet, which is invoked in this process with a WebTier request and response;
 * its JSON reply is parsed from the captured body. The older ProjectThreadTM and DocThreadTM beans
 * are paired with their message beans: a thread is saved first, and its returned object id is then
 * put into each message. Most failures are checked as WebCenterRemoteException, and for the older
 * beans as its error code.
 */
package com.dorviza.webcenter.discussions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.JobFixtures;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.servlets.DiscussionThreadServlet;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocThread;
import com.dorviza.webcenter.src.root.DocThreadMessage;
import com.dorviza.webcenter.src.root.DocThreadMessageTM;
import com.dorviza.webcenter.src.root.DocThreadTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectThread;
import com.dorviza.webcenter.src.root.ProjectThreadMessage;
import com.dorviza.webcenter.src.root.ProjectThreadMessageTM;
import com.dorviza.webcenter.src.root.ProjectThreadTM;
import com.dorviza.webcenter.src.root.view.DocThreadView;
import com.dorviza.webcenter.src.root.view.ProjectThreadView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: ADMIN starts a thread on a project
 * and one on a document in it, replies in the first, and lists the threads of each context and the
 * messages of the first; a thread without a context is refused. The discussion servlet answers a
 * browser without a login with the login error; with ADMIN's web session (the servlet called in
 * this process, as the discussion panel calls it) it does the same job and refuses an unknown or
 * missing action. The older project and document threads (ProjectThreadTM, DocThreadTM and their
 * message beans) are saved with a message each, listed and counted; a message to a thread that does
 * not exist, or is deleted, is refused.
 */
class DiscussionsIT {

	/**
	 * Builds a thread with a subject and context, plus its first message, and passes them to
	 * createDiscussionThread with an empty list as the third argument. The thread the bean returns
	 * carries the object id that replies and message loads use later.
	 */
	private static DiscussionThread start(DiscussionThreadMgr discussions, String key, DiscussionThread.ThreadContextType type,
			String contextId, String subject, String text) {
		DiscussionThread thread = new DiscussionThread();
		thread.setSubject(subject);
		thread.setContextType(type);
		thread.setContextObjID(contextId);
		DiscussionThreadMessage message = new DiscussionThreadMessage();
		message.setMessage(text);
		return discussions.createDiscussionThread(key, thread, new ArrayList<>(), message);
	}

	/**
	 * Subjects go into a set, so the assertions ignore the order in which threads are listed.
	 */
	private static Set<String> subjects(List<DiscussionThreadView> views) {
		return views.stream().map(view -> view.getDiscussionThread().getSubject()).collect(Collectors.toSet());
	}

	@Test
	void threadsOnAProjectAndADocumentAreStartedAnsweredAndListed() throws Exception {
		String key = AdminLogin.key();
		Project project = JobFixtures.project(key, "Discuss");
		String documentId = JobFixtures.upload(key, project.getObjectID(), "spec.txt", "spec").getDocID();
		// The remote thread manager, looked up once and used for every call in this test.
		DiscussionThreadMgr discussions = RemoteBeanFinder.findException(DiscussionThreadMgr.class);

		DiscussionThread colours = start(discussions, key, DiscussionThread.ThreadContextType.PROJECT, project.getObjectID(), "Colours", "Which blue?");
		start(discussions, key, DiscussionThread.ThreadContextType.DOCUMENT, documentId, "Typo", "Line 2 has a typo");
		// The reply names its thread only by the object id the first start returned.
		DiscussionThreadMessage reply = new DiscussionThreadMessage();
		reply.setThreadID(colours.getObjectID());
		reply.setMessage("Pantone 286");
		discussions.addDiscussionMessage(key, reply);

		// a project lists its own threads and those of its documents
		assertEquals(Set.of("Colours", "Typo"),
				subjects(discussions.loadDiscussionThreadViewsForContext(key, project.getObjectID(), DiscussionThread.ThreadContextType.PROJECT)));
		// Contrasts with the project listing above: a document's context lists only its own
		// thread.
		assertEquals(Set.of("Typo"),
				subjects(discussions.loadDiscussionThreadViewsForContext(key, documentId, DiscussionThread.ThreadContextType.DOCUMENT)));
		// With both reference arguments null, LOAD_OLDER and 0, the result covers the whole
		// thread. Its total of 2 counts the opening message and the reply.
		DiscussionMessagesResult messages = discussions.loadDiscussionThreadMessages(key, colours.getObjectID(), null, null,
				DiscussionMessageReferenceMode.LOAD_OLDER, 0);
		assertEquals(2, messages.getTotal());
		assertEquals(Set.of("Which blue?", "Pantone 286"),
				messages.getMessages().stream().map(view -> view.getMessage().getMessage()).collect(Collectors.toSet()));
		// Neither message sets an author, yet the first carries the admin id, so the author comes
		// from the session key.
		assertEquals(JobFixtures.ADMIN_ID, messages.getMessages().get(0).getMessage().getAuthorID());
		// the paged loader, with no reference point, lists them as well
		assertEquals(2, discussions.loadDiscussionThreadMessages(key, colours.getObjectID(), 0).getRight());

		// A thread in NO_CONTEXT with a null context id is refused by the bean.
		assertThrows(WebCenterRemoteException.class,
				() -> start(discussions, key, DiscussionThread.ThreadContextType.NO_CONTEXT, null, "Nowhere", "lost"));

		// A bare HTTP client sends no session cookie, so the servlet treats the request as not
		// logged in.
		HttpResponse<String> anonymous = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
				"http://127.0.0.1:8080/wcr-ear/DiscussionThreadServlet.wcr?action=GET_THREADS&context=PROJECT&id=" + project.getObjectID()))
				.build(), HttpResponse.BodyHandlers.ofString());
		// The refusal comes back with status 200 and the error tag in the body, so a failed login
		// shows only in the body; the body is also the failure message.
		assertEquals(200, anonymous.statusCode());
		assertTrue(anonymous.body().contains("AUTHENTICATIONFAILED_TAG"), anonymous.body());
	}

	/**
	 * Parameters come in name/value pairs, so the argument count must be even. Each call builds
	 * its own admin web tier, runs the servlet's service method on it and parses the captured body
	 * as one JSON object.
	 */
	private static JSONObject servlet(String... parameters) throws Exception {
		WebTier web = WebTier.asAdmin();
		for (int i = 0; i < parameters.length; i += 2) {
			web.with(parameters[i], parameters[i + 1]);
		}
		new DiscussionThreadServlet().service(web.request(), web.response());
		return new JSONObject(web.body.toString());
	}

	/**
	 * Reads the threads array of a GET_THREADS reply and takes each entry's
	 * discussionThread._Subject field.
	 */
	private static Set<String> subjects(JSONObject threads) {
		JSONArray list = threads.getJSONArray("threads");
		return IntStream.range(0, list.length())
				.mapToObj(i -> list.getJSONObject(i).getJSONObject("discussionThread").getString("_Subject")).collect(Collectors.toSet());
	}

	@Test
	void threadsAreStartedAnsweredAndListedThroughTheServlet() throws Exception {
		String key = AdminLogin.key();
		String projectId = JobFixtures.project(key, "Discuss web").getObjectID();
		String documentId = JobFixtures.upload(key, projectId, "proof.txt", "proof").getDocID();

		// The thread and message parameters are JSON strings with underscore-prefixed field names.
		// The reply carries the created thread's _ObjectId, which the reply message and the
		// message load below use.
		JSONObject colours = servlet("action", "add_thread", "thread",
				"{\"_Subject\":\"Colours\",\"_ContextType\":\"PROJECT\",\"_ContextObjID\":\"" + projectId + "\"}", "message", "{\"_Message\":\"Which blue?\"}");
		String threadId = colours.getJSONObject("discussionThread").getString("_ObjectId");
		// The action is given here in capitals, after lower case above, and both create a thread.
		servlet("action", "ADD_THREAD", "thread", "{\"_Subject\":\"Typo\",\"_ContextType\":\"DOCUMENT\",\"_ContextObjID\":\"" + documentId + "\"}",
				"message", "{\"_Message\":\"Line 2 has a typo\"}");
		servlet("action", "ADD_MESSAGE", "message", "{\"_ThreadID\":\"" + threadId + "\",\"_Message\":\"Pantone 286\"}");

		// parameters are read in any spelling of their names
		assertEquals(Set.of("Colours", "Typo"), subjects(servlet("action", "GET_THREADS", "context", "PROJECT", "id", projectId, "batchSize", "10")));
		assertEquals(Set.of("Typo"), subjects(servlet("action", "GET_THREADS", "context", "DOCUMENT", "id", documentId, "batchSize", "10")));
		// the threads of every context need no id
		assertTrue(subjects(servlet("action", "GET_THREADS", "context", "NO_CONTEXT", "batchSize", "10")).containsAll(Set.of("Colours", "Typo")));
		// The message total of 2 counts the opening message and the ADD_MESSAGE reply.
		JSONObject messages = servlet("action", "GET_MESSAGES", "discussionThreadId", threadId, "referenceMode", "LOAD_OLDER");
		assertEquals(2, messages.getInt("total_messages"));

		// An unknown action is answered with an error field in the JSON body rather than a thrown
		// error; the whole reply is the failure message.
		JSONObject unknown = servlet("action", "SHOUT", "discussionThreadId", threadId);
		assertEquals("Parameter action is invalid", unknown.getString("error"), unknown.toString());
		// Leaving out the action gives the same error text as an unknown one.
		assertEquals("Parameter action is invalid", servlet("discussionThreadId", threadId).getString("error"));
	}

	/** A thread of the older discussions, started by ADMIN. */
	private static <T extends com.dorviza.webcenter.src.root.DiscussionThread> T titled(T thread, String title) {
		// Sets the title and the admin author and returns the same object. The type parameter
		// keeps the subclass, so the caller can still call setProjectID or setDocID on the result.
		thread.setTitle(title);
		thread.setAuthorID(JobFixtures.ADMIN_ID);
		return thread;
	}

	/** A message of the older discussions, written by ADMIN. */
	private static <T extends com.dorviza.webcenter.src.root.DiscussionThreadMessage> T written(T message, String text) {
		// Sets the text and the admin author and returns the same object, keeping its subclass for
		// setProjectID or setDocID.
		message.setMessage(text);
		message.setAuthorID(JobFixtures.ADMIN_ID);
		return message;
	}

	/**
	 * A project message names both its project and its thread. The last check of the project test
	 * shows both ids have to agree for the save to succeed.
	 */
	private static ProjectThreadMessage projectMessage(String projectId, String threadId, String text) {
		ProjectThreadMessage message = written(new ProjectThreadMessage(), text);
		message.setProjectID(projectId);
		message.setThreadID(threadId);
		return message;
	}

	/**
	 * A document message names both its document and its thread. The document test shows a thread
	 * of another document is not found for it.
	 */
	private static DocThreadMessage documentMessage(String documentId, String threadId, String text) {
		DocThreadMessage message = written(new DocThreadMessage(), text);
		message.setDocID(documentId);
		message.setThreadID(threadId);
		return message;
	}

	@Test
	void olderProjectThreadsAreSavedAnsweredListedAndCounted() throws Exception {
		String key = AdminLogin.key();
		String projectId = JobFixtures.project(key, "Project threads").getObjectID();
		ProjectThreadTM threads = RemoteBeanFinder.findException(ProjectThreadTM.class);
		ProjectThreadMessageTM messages = RemoteBeanFinder.findException(ProjectThreadMessageTM.class);
		// Two threads, each saved and then given one message. The per-thread total is checked
		// right after each save, so it is 1 both times.
		for (String[] titleAndText : new String[][] {{"colours", "Which blue?"}, {"barcode", "EAN-13 on the back"}}) {
			ProjectThread thread = titled(new ProjectThread(), titleAndText[0]);
			thread.setProjectID(projectId);
			String threadId = threads.save(key, thread).getObjectID();
			messages.save(key, projectMessage(projectId, threadId, titleAndText[1]));
			assertEquals(1, messages.getMessagesTotal(key, projectId, threadId));
		}

		// Each listed view pairs a thread with its last message, which here is the only message
		// saved for it.
		List<ProjectThreadView> listed = threads.loadThreads(key, projectId);
		assertEquals(Set.of("colours: Which blue?", "barcode: EAN-13 on the back"), listed.stream()
				.map(view -> view.getThread().getTitle() + ": " + view.getLastMessage().getMessage()).collect(Collectors.toSet()));
		assertEquals(2, threads.getThreadsTotal(key, projectId));

		// A thread id that was never saved gives the error code THREADNOTFOUND_TAG.
		assertEquals("THREADNOTFOUND_TAG", assertThrows(WebCenterRemoteException.class,
				() -> messages.save(key, projectMessage(projectId, "00001_9999999999", "lost"))).getErrorCode());

		// a message names its project: a thread of another project is not found for it
		String otherProjectId = JobFixtures.project(key, "Other project threads").getObjectID();
		// Either listed thread will do, since both belong to the first project.
		String threadId = listed.get(0).getThread().getObjectID();
		assertEquals("THREADNOTFOUND_TAG", assertThrows(WebCenterRemoteException.class,
				() -> messages.save(key, projectMessage(otherProjectId, threadId, "Which red?"))).getErrorCode());
	}

	@Test
	void olderDocumentThreadsAreSavedAnsweredListedAndCounted() throws Exception {
		String key = AdminLogin.key();
		String projectId = JobFixtures.project(key, "Document threads").getObjectID();
		String documentId = JobFixtures.upload(key, projectId, "die-line.txt", "die line").getDocID();
		DocThreadTM threads = RemoteBeanFinder.findException(DocThreadTM.class);
		DocThreadMessageTM messages = RemoteBeanFinder.findException(DocThreadMessageTM.class);
		// The thread ids are kept in creation order, so index 0 is "die line" and index 1 is
		// "varnish".
		List<String> threadIds = new ArrayList<>();
		for (String title : List.of("die line", "varnish")) {
			DocThread thread = titled(new DocThread(), title);
			thread.setDocID(documentId);
			threadIds.add(threads.save(key, thread).getObjectID());
		}
		messages.save(key, documentMessage(documentId, threadIds.get(0), "Bleed is 3 mm"));
		messages.save(key, documentMessage(documentId, threadIds.get(1), "Spot only"));

		List<DocThreadView> listed = threads.loadThreads(key, documentId);
		assertEquals(Set.of("die line: Bleed is 3 mm", "varnish: Spot only"), listed.stream()
				.map(view -> view.getThread().getTitle() + ": " + view.getLastMessage().getMessage()).collect(Collectors.toSet()));
		assertEquals(2, threads.getThreadsTotal(key, documentId));
		// Counts only the second thread's messages, which is the single "Spot only".
		assertEquals(1, messages.getMessagesTotal(key, documentId, threadIds.get(1)));

		// a message names its document: a thread of another document is not found for it
		String otherDocumentId = JobFixtures.upload(key, projectId, "artwork.txt", "artwork").getDocID();
		// The thread exists but belongs to the first document, so a message naming the second
		// document is refused with the not-found code.
		assertEquals("THREADNOTFOUND_TAG", assertThrows(WebCenterRemoteException.class,
				() -> messages.save(key, documentMessage(otherDocumentId, threadIds.get(0), "Bleed is 5 mm"))).getErrorCode());

		// a deleted thread takes no more messages
		threads.markAsDeleted(key, threadIds.get(1));
		// After markAsDeleted, the thread gives the same not-found code as an id that never
		// existed.
		assertEquals("THREADNOTFOUND_TAG", assertThrows(WebCenterRemoteException.class,
				() -> messages.save(key, documentMessage(documentId, threadIds.get(1), "Matt"))).getErrorCode());
	}
}

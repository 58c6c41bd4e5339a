/*
 * Keeps the search index entries of discussion threads in step with changes to documents,
 * projects, tasks and the threads themselves. Each public handler takes one event type from the
 * event bus watcher it extends and hands its work to the event through afterTransaction as an
 * EventActionListener, rather than doing it inline. The handlers then take one of four paths:
 * reindex thread IDs the event already carries, reload every thread attached to a context object
 * and reindex those, ask the index bean to refresh all discussions of a project, or refresh a
 * single thread. All paths share the one EjbSetup instance held by the listener, whose context is
 * passed to every index call.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class DiscussionThreadEventListener extends EventBusWatcherSpecificEvents {

	private static final Logger _logger = LogMgr
			.getLogger(DiscussionThreadEventListener.class);

	/**
	 * Shared by every path: setupEnvironment and then setupWebCenterContext run before each index
	 * call that needs a context, and releaseConnections runs in a finally block, so one instance
	 * is reused across all events.
	 */
	private EjbSetup _setupUtil = new EjbSetup();

    /**
     * Looked up once when the listener is constructed; every reindexing path ends in a call on
     * this bean.
     */
    private IndexModifierBean _indexModifier = LocalBeanFinder.find(IndexModifierBean.class);


	/**
	 * Thread IDs come from the event itself, so no database lookup happens here; a null or empty
	 * collection is ignored by doUpdateThreadsIndex.
	 */
	public void onDocumentRemovedEvent(final DocumentRemovedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				final Collection<String> threadIDs = event.getThreadIDs();
				doUpdateThreadsIndex(threadIDs);

			}
		});
	}

	/**
	 * Threads are looked up by the object ID of the document before the move, taken from
	 * getFromDocument.
	 */
	public void onDocumentMovedEvent(final DocumentMovedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForContext(event.getFromDocument()
						.getObjectID(), ThreadContextType.DOCUMENT);
			}
		});
	}

	public void onDocumentUploadEvent(final DocumentUploadEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				// Only link documents trigger reindexing; an ordinary upload leaves the thread
				// index untouched.
				if (event.isLinkDoc()) {
					updateAllThreadsForContext(event.getDocument()
							.getObjectID(), ThreadContextType.DOCUMENT);
				}
			}

		});
	}

	public void onDocumentInfoChangedEvent(final DocumentInfoChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				// Names are compared ignoring case, so renaming "Plan" to "PLAN" skips reindexing,
				// while "Plan" to "Plan v2" reloads and reindexes every thread on the document.
				if (!event.getOldDocument().getName()
						.equalsIgnoreCase(event.getNewDocument().getName())) {
					updateAllThreadsForContext(event.getOldDocument()
							.getObjectID(), ThreadContextType.DOCUMENT);
				}
			}

		});
	}

	/**
	 * Membership changes refresh all of the project's discussions with docThreadsOnly false,
	 * whereas the permission handlers below pass true.
	 */
	public void onProjectMemberRemovedEvent(final ProjectMemberRemovedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForProject(event.getProjectId(), false);
			}

		});
	}

	public void onProjectMemberInvitedEvent(final ProjectMemberInvitedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForProject(event.getProjectId(), false);
			}

		});
	}

	public void onProjectManagerChangedEvent(final ProjectManagerChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForProject(event.getProjectId(), false);
			}

		});
	}


	public void onProjectInformationChangedEvent(final ProjectInformationChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				// Same case-insensitive name check as for documents, but the threads are looked up
				// with the PROJECT context type.
				if (!event.getOldProject().getName()
						.equalsIgnoreCase(event.getNewProject().getName())) {
					updateAllThreadsForContext(event.getOldProject()
							.getObjectID(), ThreadContextType.PROJECT);
				}
			}

		});
	}

	/**
	 * Permission changes pass true for docThreadsOnly, which the index bean receives as its third
	 * argument.
	 */
	public void onUserMemberPermissionsChangedEvent(final UserMemberPermissionsChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForProject(event.getProjectId(), true);
			}

		});
	}

	public void onGroupMemberPermissionsChangedEvent(final GroupMemberPermissionsChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateAllThreadsForProject(event.getProjectId(), true);
			}

		});
	}


	/**
	 * Like document and task removal, this relies on the thread IDs carried by the event rather
	 * than reloading them from the database.
	 */
	public void onProjectDeletedEvent(final ProjectDeletedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				final Collection<String> threadIDs = event.getThreadIDs();
				doUpdateThreadsIndex(threadIDs);

			}
		});
	}

	public void onTaskDeletedEvent(final TaskDeletedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				final Collection<String> threadIDs = event.getThreadIDs();
				doUpdateThreadsIndex(threadIDs);

			}
		});
	}

	public void onTaskInformationChangedEvent(final TaskInformationChangedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				// Same case-insensitive name check, with threads looked up under the TASK context
				// type.
				if (!event.getOldTask().getName()
						.equalsIgnoreCase(event.getNewTask().getName())) {
					updateAllThreadsForContext(event.getOldTask()
							.getObjectID(), ThreadContextType.TASK);
				}
			}

		});
	}

	/**
	 * Thread start, thread deletion, message added and message deleted each refresh only the one
	 * thread whose object ID the event holds.
	 */
	public void onDiscussionThreadStartedEvent(final DiscussionThreadStartedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateThread(event.getThread().getObjectID());
			}

		});
	}

	public void onDiscussionThreadDeletedEvent(final DiscussionThreadDeletedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateThread(event.getThread().getObjectID());
			}

		});
	}

	public void onDiscussionMessageAddedEvent(final DiscussionMessageAddedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateThread(event.getThread().getObjectID());
			}

		});
	}

	public void onDiscussionMessageDeletedEvent(final DiscussionMessageDeletedEvent event) {

		event.afterTransaction(new EventActionListener() {
			public void executeAction() {

				updateThread(event.getThread().getObjectID());
			}

		});
	}




	/**
	 * Builds a fresh DiscussionThreadMgrDB per call and reads with the context already set up on
	 * _setupUtil, so it must run after setupWebCenterContext.
	 */
	private List<DiscussionThread> loadThreadsForContext(String contextObjectID, ThreadContextType contextType) throws SQLException {

		DiscussionThreadMgrDB discussionMrgDB = new DiscussionThreadMgrDB();
		return discussionMrgDB.loadDiscussionThreadsForContext(_setupUtil
				.getWebCenterContext(), contextObjectID, contextType);
	}

	/**
	 * Sets up the environment and then the context before the lookup. SQLException and
	 * NamingException are logged and rethrown as WebCenterRemoteException with different error
	 * tags, a WebCenterRemoteException passes through unchanged after logging, and connections are
	 * released on every exit.
	 */
	private void updateAllThreadsForContext(String contextObjectID,
			ThreadContextType contextType) {
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			updateAllThreadsForContextImpl(contextObjectID, contextType);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw e;
		} catch (NamingException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	private void updateAllThreadsForContextImpl(String contextObjectID, ThreadContextType contextType) throws SQLException {

		List<DiscussionThread> contextThreads = loadThreadsForContext(
				contextObjectID, contextType);
		// A null list means there is nothing to reindex; an empty list is filtered out later in
		// doUpdateThreadsIndex.
		if (contextThreads != null) {
			doUpdateThreadsIndex(DiscussionUtils
					.getThreadIDsFromThreadList(contextThreads));
		}
	}

	/**
	 * Unlike the other two wrappers, this catches any Exception; the WebCenterRemoteException
	 * clause comes first so those are rethrown as they are, not wrapped with UNKNOWN_EXCEPTION.
	 */
	private void updateAllThreadsForProject(final String targetProjectID, final boolean docThreadsOnly) {

		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			_indexModifier.updateAllDiscussionsInProject(_setupUtil.getWebCenterContext(), targetProjectID, docThreadsOnly);

		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw e;
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Performs no setup or release of its own and uses whatever context _setupUtil currently
	 * holds; null or empty collections return without touching the index.
	 */
	private void doUpdateThreadsIndex(final Collection<String> threadIDs) {

		if ((threadIDs != null) && (!threadIDs.isEmpty())) {

            _indexModifier.updateDiscussionThreads(_setupUtil.getWebCenterContext(), threadIDs);
		}
	}


	/**
	 * Same setup, error mapping and release pattern as updateAllThreadsForContext, but reindexes a
	 * single thread by its ID.
	 */
	private void updateThread(String threadID) {
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			_indexModifier.updateDiscussionThread(_setupUtil.getWebCenterContext(), threadID);

		} catch (SQLException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw e;
		} catch (NamingException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

}

/*
 * Implements a stateless EJB that saves, finds, deletes and lists the messages of a project
 * discussion thread for a caller named by a user identity string. Each public method first rejects
 * a null or empty identity, then sets up the shared database context in _setupUtil, checks the
 * caller against the project, calls the DB helper classes, and releases connections in a finally
 * block. The two write methods, save and markAsDeleted, turn auto-commit off and then commit, or
 * roll back when a doRollback flag is set. Failures reach callers as WebCenterRemoteException with
 * a tag such as CONNECTIONFAILURE_TAG, ILLEGALARGUMENTEXCEPTION_TAG, UNKNOWNSQLEXCEPTION_TAG or
 * UNKNOWNEXCEPTION_TAG, and a WebCenterRemoteException that is already raised passes through
 * unchanged.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless session bean that saves, loads and deletes project thread messages.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectThreadMessageTM")
@LocalBean
@Remote(ProjectThreadMessageTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectThreadMessageTMBean implements ProjectThreadMessageTM {
	/**
	 * Holds the web center context and connection for the current call; every method must call
	 * setupWebCenterContext on it before using getWebCenterContext, and releaseConnections
	 * afterwards.
	 */
	protected EjbSetup						_setupUtil = new EjbSetup();
	/**
	 * Reads and writes single message rows; save, findById and markAsDeleted use it.
	 */
	protected ProjectThreadMessageDB		_messageDB = new ProjectThreadMessageDB();
	/**
	 * Runs the list and count queries behind loadMessages, loadMessagesByPage and
	 * getMessagesTotal.
	 */
	protected ProjectThreadMessageMgrDB		_messageMgrDB = new ProjectThreadMessageMgrDB();
	protected ProjectDB						_projectDB = new ProjectDB();

	/**
	 * Sets up the bean environment.
	 * 
	 * @throws jakarta.ejb.CreateException
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		// Any setup failure makes the bean fail to construct, because the exception is printed and
		// then rethrown wrapped in an EJBException.
		try {
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Inserts the message when object.isLoaded() is false and updates it otherwise, in one
	 * transaction, and returns the same object that was passed in.
	 */
	public ProjectThreadMessage save(String userIdentity, ProjectThreadMessage object) throws WebCenterRemoteException {
		boolean doRollback = false;

		// A null or empty identity skips all database work and goes to the INVALIDPARAMETER_TAG
		// exception at the end of the method.
		if ((null != userIdentity) && (0 != userIdentity.length())) {
			try {
				// Connections are released in each catch here because the finally block further
				// down only covers the transaction step.
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex.getMessage());
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}


			try {
				// Checks the caller against the project named by the incoming message, with the
				// short value 1, before anything is written.
				_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
			}
			catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception ex) {
				_setupUtil.releaseConnections();
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}


			try {
				// Stays empty for updates, since only new messages need an ID.
				String id = "";

				if (!object.isLoaded()) {
					// Asks the context's ID generator for a new message ID scoped to the site ID.
					id = _setupUtil.getWebCenterContext().getIdGenerator().getProjThreadMsgID(_setupUtil.getWebCenterContext().getSiteID());
				}

				// Auto-commit is off from here, so the thread check and the insert or update
				// commit together or are rolled back together.
				_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

                ProjectThread objectThread = new ProjectThread ();
                ProjectThreadDB threadDB = new ProjectThreadDB ();

                // The thread must load; a false result raises THREADNOTFOUND_TAG.
                if (!threadDB.load(_setupUtil.getWebCenterContext(), object.getThreadID(), objectThread)) {
                    LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", "Discussion does not exists.");
                    throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
                }

                // The thread must also be loaded, not deleted, and in the message's project; for
                // example a message with project A posted to a thread of project B is refused with
                // THREADNOTFOUND_TAG, and the finally block rolls back.
                if (!objectThread.isLoaded() || objectThread.isDeleted()
                        || !objectThread.getProjectID().equals(object.getProjectID())) {
                    LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", "Discussion does not exists.");
                    throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
                }

                if (object.isLoaded()) {
                    // As for delete, a stored message is changed only by its author or a project manager.
                    ProjectThreadMessage stored = new ProjectThreadMessage ();
                    // The author is read from the stored row, so a caller cannot claim authorship
                    // by changing the author ID on the object it sends.
                    _messageDB.load(_setupUtil.getWebCenterContext(), object.getObjectID(), stored);
                    // User IDs are compared without regard to case; any caller other than the
                    // stored author must pass validateProjectMgr, which raises
                    // WebCenterRemoteException on failure and so leads to a rollback.
                    if (!AccessControlMgr.getInstance().authenticate(userIdentity).getUserId().equalsIgnoreCase(stored.getAuthorID())) {
                        _setupUtil.validateProjectMgr(userIdentity, stored.getProjectID(), (short) 4, null);
                    }
                    _messageDB.update(_setupUtil.getWebCenterContext(), object);
                }
                else {
                    // Passes the freshly generated ID together with the object to the insert.
                    _messageDB.insert(_setupUtil.getWebCenterContext(), id, object);
                }

				// The object's state is updated after the write and before the commit.
				object.successfulUpdate();

				_setupUtil.getWebCenterContext().getConnection().commit();
			}
			catch (IllegalArgumentException ex) {
				// Every catch below sets this flag so that the finally block rolls back whatever
				// the failed transaction had written.
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex.getMessage());
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
			catch (SQLException ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
			}
			catch (WebCenterRemoteException ex) {
				// Access and thread errors keep their own tag and message instead of being wrapped
				// again.
				doRollback = true;
				throw ex;
			}
			catch (Exception ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
			finally {
				// A failed rollback is only logged, so the original exception still reaches the
				// caller.
				if (doRollback == true) {
					try {
						_setupUtil.getWebCenterContext().getConnection().rollback();
					}
					catch (Exception ex2) {
						LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", ex2.getMessage());
					}
				}

				// Runs on success and on failure, so the connection is released exactly once on
				// this path.
				_setupUtil.releaseConnections();
			}
		}
		else {
			LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		// Reached only after a commit, because every failure above throws.
		return object;
	}

	/**
	 * Retrieves a project thread message object from the database.
	 *
	 * @param userIdentity   user identity parameter.
	 * @param objectId       object id parameter.
	 * @return               loaded project thread message object, or null if it was not loaded.
	 * @throws               WebCenterRemoteException.
	 */
	public ProjectThreadMessage findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		// Unlike save, this method throws the invalid-identity exception after the if block rather
		// than in an else branch.
		if ((null != userIdentity) && (0 != userIdentity.length())) {
			ProjectThreadMessage object = new ProjectThreadMessage ();

			try {
				// A SQLException here becomes CONNECTIONFAILURE_TAG; any other exception becomes
				// UNKNOWNEXCEPTION_TAG.
				_setupUtil.setupWebCenterContext();
			}
			catch (SQLException ex) {
				_setupUtil.releaseConnections();
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", ex.getMessage());
				throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}
			catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}

			try {
				// The project is not known until the message loads, so the access check has to
				// follow the load.
				_messageDB.load(_setupUtil.getWebCenterContext(), objectId, object);	

				// A missing message is never checked against a project; it simply yields null
				// below.
				if (object.isLoaded()) {
					_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
				}
			}
			catch (IllegalArgumentException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", ex.getMessage());
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
			catch (WebCenterRemoteException ex) {
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (SQLException ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
			}
			catch (Exception ex) {
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
			finally {
				// Releases connections for every outcome of the load and the access check.
				_setupUtil.releaseConnections();
			}

			// A missing ID returns null rather than throwing, so callers must test for null.
			if (object.isLoaded()) {
				return object;
			}

			return null;
		}

		LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","findById", "Invalid User Identity parameter");
		throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
	}

	/**
	 * A project manager check comes first; if it fails, the message's author may still delete
	 * their own message.
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		if ((null != userIdentity) && (0 != userIdentity.length())) {
            ProjectThreadMessage message = new ProjectThreadMessage ();

			try {
				_setupUtil.setupWebCenterContext();

                // An ID that does not load raises INVALIDPARAMETER_TAG, and the catch below then
                // compares the caller with the author of the unloaded message.
                if (!_messageDB.load(_setupUtil.getWebCenterContext(), objectId, message)) {
                    LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", "Invalid object ID");
                    throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid object ID");
                }

				// Any WebCenterRemoteException raised in this block, including a failed manager
				// check, is handled by the author check below instead of failing at once.
				_setupUtil.validateProjectMgr(userIdentity, message.getProjectID(), (short) 4, null);
			}
			catch (WebCenterRemoteException ex) {
                // Let's check if this is user is allowed to delete his/her own comment.

                AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

                // If the caller is the author (ignoring case), the exception is dropped and
                // deletion goes ahead; otherwise the original exception is rethrown after
                // releasing connections.
                if (!aco.getUserId().equalsIgnoreCase(message.getAuthorID())) {
                    _setupUtil.releaseConnections();
                    throw ex;
                }
			}
			catch (Exception ex) {
				// A SQLException from setupWebCenterContext also lands here, so in this method it
				// is tagged UNKNOWNEXCEPTION_TAG rather than CONNECTIONFAILURE_TAG.
				_setupUtil.releaseConnections();
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}

			boolean doRollback = false;

			try {
				// The thread check and the delete run in one transaction that is committed below
				// or rolled back in the finally block.
				_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

                ProjectThread objectThread = new ProjectThread ();
                ProjectThreadDB threadDB = new ProjectThreadDB ();

                if (!threadDB.load(_setupUtil.getWebCenterContext(), message.getThreadID(), objectThread)) {
                    LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", "Discussion does not exists.");
                    throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
                }

                // Unlike save, the thread is not compared with the message's project here; it only
                // has to be loaded and not deleted.
                if (!objectThread.isLoaded() || objectThread.isDeleted()) {
                    LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","save", "Discussion does not exists.");
                    throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
                }

				// Calls the DB helper with the raw objectId, after the author or manager check
				// above has passed.
				_messageDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
				_setupUtil.getWebCenterContext().getConnection().commit();
			}
			catch (IllegalArgumentException ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", ex.getMessage());
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
			catch (SQLException ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
			}
			catch (WebCenterRemoteException ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", ex.getMessage());
				throw ex;
			}
			catch (Exception ex) {
				doRollback = true;
				LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", ex.getMessage());
				throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
			finally {
				// Every catch sets doRollback, so any failure after auto-commit was turned off is
				// rolled back before the connection is released.
				if (doRollback == true) {
					try {
						_setupUtil.getWebCenterContext().getConnection().rollback();
					}
					catch (Exception ex2) {
						LogMgr.getLogger().logp(Level.SEVERE,"ProjectthreadMessageTMBean","markAsDeleted", ex2.getMessage());
					}
				}

				_setupUtil.releaseConnections();
			}
		}
		else {
			LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","markAsDeleted", "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
	}

    /**
     * Loads messages for a specific project thread.
     *
     * @param userIdentity   user identity parameter.
     * @param projectId      project id parameter.
     * @param threadId       thread id parameter.
     * @return               vector with messages, or null if there are none.
     * @throws               WebCenterRemoteException.
     */
    public Vector loadMessages(String userIdentity, String projectId, String threadId) throws WebCenterRemoteException {
        // Returns null for an empty result, so callers must test for null rather than for an empty
        // Vector.
        if ((null != userIdentity) && (0 != userIdentity.length())) {
            Vector list = new Vector ();

            try {
                _setupUtil.setupWebCenterContext();
                // Setup and the access check share one try, so a SQLException from either becomes
                // CONNECTIONFAILURE_TAG.
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            }
            catch (SQLException ex) {
                _setupUtil.releaseConnections();
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessages", ex.getMessage());
                throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception ex) {
                _setupUtil.releaseConnections();
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessages", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }

            try {
                // The helper fills the list it is given rather than returning a new one.
                _messageMgrDB.loadProjectThreadMessagesView(_setupUtil.getWebCenterContext(), projectId, threadId, list);
            }
            catch (IllegalArgumentException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessages", ex.getMessage());
                throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadThreads", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            }
            catch (Exception ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadThreads", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }
            finally {
                _setupUtil.releaseConnections();
            }

            // For example, a thread with no messages leaves the list at size 0 and the method
            // returns null.
            if ((list != null) && (list.size() > 0)) {
                return list;
            }

            return null;
        }

        LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessages", "Invalid User Identity parameter");
        throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    /**
     * Loads messages for a specific project thread (by pages).
     *
     * @param userIdentity   user identity parameter.
     * @param projectId      project id parameter.
     * @param threadId       thread id parameter.
     * @param page           page to load.
     * @param pageSize       page size.
     * @return               vector with messages, or null if there are none.
     * @throws               WebCenterRemoteException.
     */
    public Vector loadMessagesByPage(String userIdentity, String projectId, String threadId, int page, int pageSize) throws WebCenterRemoteException {
        // Follows the same setup, check and null-on-empty steps as loadMessages, but loads one
        // page.
        if ((null != userIdentity) && (0 != userIdentity.length())) {
            Vector list = new Vector ();

            try {
                _setupUtil.setupWebCenterContext();
                // The project is checked with the short value 1 before any paged query runs.
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            }
            catch (SQLException ex) {
                _setupUtil.releaseConnections();
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", ex.getMessage());
                throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }

            try {
                // The page and pageSize values reach the helper unchanged; no range check is made
                // here.
                _messageMgrDB.loadProjectThreadMessagesViewByPage(_setupUtil.getWebCenterContext(), projectId, threadId, list, page, pageSize);
            }
            catch (IllegalArgumentException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", ex.getMessage());
                throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            }
            catch (Exception ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }
            finally {
                _setupUtil.releaseConnections();
            }

            // An empty page, for instance one past the last message, returns null like an empty
            // thread.
            if ((list != null) && (list.size() > 0)) {
                return list;
            }

            return null;
        }

        LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","loadMessagesByPage", "Invalid User Identity parameter");
        throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

	/**
	 * Load total number of messages for a specific project thread.
	 * 
     * @param userIdentity   user identity parameter.
     * @param projectId      project id parameter.
     * @param threadId       thread id parameter.
	 * @return               total number of messages for a specific project thread.
     * @throws               WebCenterRemoteException.
	 */
	public long getMessagesTotal(String userIdentity, String projectId, String threadId) throws WebCenterRemoteException {
        // Returns the message count for the thread after the same project check as the list
        // methods.
        if ((null != userIdentity) && (0 != userIdentity.length())) {
            // This variable holds the message count returned below, not a count of threads.
            long totalThreads = 0;

            try {
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateProject(userIdentity, projectId, (short) 1);
            }
            catch (SQLException ex) {
                _setupUtil.releaseConnections();
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", ex.getMessage());
                throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (Exception ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }

            try {
                // The count comes from the helper query as a long and is not adjusted here.
                totalThreads = _messageMgrDB.loadTotalProjectThreadMessages(_setupUtil.getWebCenterContext(), projectId, threadId);
            }
            catch (IllegalArgumentException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", ex.getMessage());
                throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            }
            catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch (SQLException ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            }
            catch (Exception ex) {
                LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            }
            finally {
                _setupUtil.releaseConnections();
            }

            // Reached only when the query succeeded, because every failure above throws.
            return totalThreads;
        }

        LogMgr.getLogger().logp(Level.SEVERE,"ProjectThreadMessageTMBean","getMessagesTotal", "Invalid User Identity parameter");
        throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
	}
}

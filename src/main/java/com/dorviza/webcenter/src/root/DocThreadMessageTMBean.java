/*
 * Stateless EJB that saves, reads, soft-deletes, lists, pages, counts and age-cleans messages in a
 * document's discussion threads, managing its own JDBC transactions. Most public methods follow
 * the same order: reject an empty user identity, open a per-call context through _setupUtil, check
 * document access with validateDocCombined and a short level, hand the SQL to _messageDB or
 * _messageMgrDB, then release connections. The write methods turn off auto-commit, commit on
 * success, and roll back in finally when a catch has set doRollback. Failures are logged and
 * rethrown as WebCenterRemoteException carrying a tag string such as CONNECTIONFAILURE_TAG.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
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
 * Bean-managed transactions mean the container starts no transaction, so commit and rollback are
 * issued here directly on the context's connection.
 */
@TransactionManagement(value= TransactionManagementType.BEAN)
@Stateless(mappedName="webcenter/ejb/DocThreadMessageTM")
@LocalBean
@Remote({DocThreadMessageTM.class})
public class DocThreadMessageTMBean implements DocThreadMessageTM, Cleanable
{
	// Holds the context and connection that each method sets up and releases; this one helper is
	// used by every method called on the instance.
	protected EjbSetup _setupUtil;
	// Single-message reads and writes: load, insert, update and markAsDeleted.
	protected DocThreadMessageDB _messageDB;

	// Multi-row queries used by the listing, paging and counting methods.
	protected DocThreadMessageMgrDB _messageMgrDB;


	/**
	 * Creates a new instance of DocThreadMessageTMBean
	 */
	public DocThreadMessageTMBean()
	{
		// Only builds the helpers here; environment setup waits for ejbCreate.
		_setupUtil = new EjbSetup();
		_messageDB = new DocThreadMessageDB();

		_messageMgrDB = new DocThreadMessageMgrDB();
	}

	// Runs once after construction; any setup failure is printed and wrapped in EJBException, so
	// it surfaces as an unchecked system exception rather than a CreateException.
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	public DocThreadMessage save(String userIdentity, DocThreadMessage object) throws WebCenterRemoteException
	{
		// Checked before any context is opened, so a null or empty identity fails without touching
		// the database.
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save",
			            "Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			// Connections are released here because this path throws before the finally block
			// further down is reached.
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save",
		            ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		// Assigned only in the try below; each catch throws, so the compiler sees the flag as set
		// before the transactional block.
		boolean doRollback;
		try
		{
			// Level 1 is the same access level the read methods ask for, so saving needs no more
			// than read access to the message's document.
			_setupUtil.validateDocCombined(userIdentity, object.getDocID(),
						(short) 1);
			doRollback = false;
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
            // Rethrown as-is so the tag chosen by the validator reaches the caller.
            throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save",
		            ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try
		{
			// confirm that thread exist
			DocThread objectThread = new DocThread();
			DocThreadDB threadDB = new DocThreadDB();
			// The thread must load, be loaded, not be deleted, and belong to the same document as
			// the message; for example a message with document ID D1 pointing at a thread of
			// document D2 fails with THREADNOTFOUND_TAG.
			if (!threadDB.load(_setupUtil.getWebCenterContext(), object.getThreadID(), objectThread))
			{
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageTMBean", "save",
				"Discussion does not exists.");
				throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
			}
			else if ((!objectThread.isLoaded()) || (objectThread.isDeleted())
						|| (!objectThread.getDocID().equals(object.getDocID())))
			{
				LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageTMBean", "save",
				"Discussion does not exists.");
				throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
			}

			// Generate ID if it is new message.
			String id = "";
			// Only new messages get an ID, drawn from the generator for the context's site; for
			// existing messages id stays empty and is not used.
			if (!object.isLoaded())
			{
				id = _setupUtil.getWebCenterContext().getIdGenerator().getProjThreadMsgID(
							_setupUtil.getWebCenterContext().getSiteID());
			}

			// Auto-commit is turned off so the insert or update takes effect only at the commit
			// below, and a failure can be rolled back in finally.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			// Save object to database.
			if (object.isLoaded())
			{
				_messageDB.update(_setupUtil.getWebCenterContext(), object);
			}
			else
			{
				_messageDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}

			// Called once the insert or update has run without throwing; the same object is then
			// returned to the caller.
			object.successfulUpdate();

			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
		    // Each catch sets the flag so finally rolls back the uncommitted write before
		    // connections are released.
		    doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			doRollback = true;
			throw ex;
		}
		catch (Exception ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			// Runs on success and failure alike; a failed rollback is only logged, so the
			// exception already being thrown is the one the caller sees.
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex)
				{
					LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "save", ex.getMessage());
				}
			}

			_setupUtil.releaseConnections();
		}

		return object;
	}

	// Returns null when no message matches objectId; access is checked only after loading, because
	// the document ID comes from the loaded message.
	public DocThreadMessage findById(String userIdentity, String objectId) throws WebCenterRemoteException
	{
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						"Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		// Connect to database
		DocThreadMessage object = new DocThreadMessage();
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try
		{
			// The boolean result is not used; isLoaded on the object decides both the access check
			// and the return value.
			_messageDB.load(_setupUtil.getWebCenterContext(), objectId, object);

			// When nothing was loaded no access check runs, and the method ends by returning null.
			if (object.isLoaded())
			{
				// Validate access to the document
				_setupUtil.validateDocCombined(userIdentity, object.getDocID(), (short) 1);
			}
		}
		catch (IllegalArgumentException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "findById",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			// Releases connections on every path through this second block, including success.
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded())
		{
			return object;
		}
		else
		{
			return null;
		}
	}

	// Loads the message first to learn its document, then needs access level 4 on that document; a
	// failed check can still be overridden for the message's author.
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException
	{
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						"Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		// Authorize user identity
		DocThreadMessage message = new DocThreadMessage();
		try
		{
			_setupUtil.setupWebCenterContext();

			// An unknown ID is thrown as INVALIDPARAMETER_TAG inside this try, so it is also
			// handled by the WebCenterRemoteException catch below.
			if (!_messageDB.load(_setupUtil.getWebCenterContext(), objectId, message))
			{
				LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
							"Invalid object ID");
				throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid object ID");
			}

			_setupUtil.validateDocCombined(userIdentity, message.getDocID(), (short) 4);
		}
		catch (WebCenterRemoteException ex)
		{
			// The message author may delete the message without document rights
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            // Authenticates the identity and compares its user ID case-insensitively with the
            // message's author ID; on a match the exception is swallowed and deletion goes ahead
            // without the document right, otherwise connections are released and the original
            // exception is rethrown.
            if (!aco.getUserId().equalsIgnoreCase(message.getAuthorID()))
            {
			    _setupUtil.releaseConnections();
			    throw ex;
            }
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		// Reset to false here; only the catches below set it.
		boolean doRollback = false;
		try
		{
			// The thread check and the delete share one transaction, committed only if both
			// succeed.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            // confirm that thread exist
            DocThread objectThread = new DocThread();
            DocThreadDB threadDB = new DocThreadDB();
            // Unlike save, this check only requires the thread to exist and not be deleted; the
            // thread's document ID is not compared.
            if (!threadDB.load(_setupUtil.getWebCenterContext(), message.getThreadID(), objectThread))
            {
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageTMBean", "save",
                "Discussion does not exists.");
                throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
            }
            else if ((!objectThread.isLoaded()) || (objectThread.isDeleted()))
            {
                LogMgr.getLogger().logp(Level.SEVERE, "ProjectThreadMessageTMBean", "save",
                "Discussion does not exists.");
                throw new WebCenterRemoteException("THREADNOTFOUND_TAG", "Discussion does not exist.");
            }

			// Acts on the row by objectId through the message DB helper, then the commit makes it
			// permanent.
			_messageDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
		    doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			// Unlike the setup block above, this path logs the tagged exception before rethrowing
			// it.
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						ex.getMessage());
			throw ex;
		}
		catch (Exception ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "markAsDeleted",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			// Rollback is attempted only when a catch ran; its own failure is logged and
			// swallowed.
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex)
				{
					LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save",
								ex.getMessage());
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	// Access is checked against the caller-supplied docId at level 1 before any messages are
	// queried; an empty result becomes null rather than an empty Vector.
	public Vector loadMessages(String userIdentity, String docId, String threadId)
				throws WebCenterRemoteException
	{
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessages",
						"Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		// Connect to database
		Vector list = new Vector();
		try
		{
			_setupUtil.setupWebCenterContext();

			// Validate access to the document
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessages",
						ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessages",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try
		{
			// Fills list in place for the given document and thread.
			_messageMgrDB.loadDocThreadMessagesView(_setupUtil.getWebCenterContext(), docId, threadId, list);
		}
		catch (IllegalArgumentException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessages",
						ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadThreads",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadThreads",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// list is never null here, so the size test alone picks the result: zero rows returns
		// null, one or more returns the Vector.
		if ((list != null) && (list.size() > 0))
		{
			return list;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @param userIdentity - User identity
	 * @param docId - Document ID
	 * @param threadId - Discussion ID
	 * @param page - Page number
	 * @param pageSize - number of records on each page
	 *
	 * @return Vector of messages, or null if there are none
	 *
	 * @throws WebCenterRemoteException
	 */
	public Vector loadMessagesByPage(String userIdentity, String docId, String threadId, int page, int pageSize)
				throws WebCenterRemoteException
	{
		// Same identity check, context setup and level-1 document access check as loadMessages;
		// only the query adds paging.
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						"Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		// Connect to database
		Vector list = new Vector();
		try
		{
			_setupUtil.setupWebCenterContext();

			// Validate access to the document
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try
		{
			// page and pageSize are passed through unchanged; their range and numbering are
			// applied by the DB layer.
			_messageMgrDB.loadDocThreadMessagesViewByPage(_setupUtil.getWebCenterContext(), docId, threadId, list,
			page, pageSize);
		}
		catch (IllegalArgumentException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "loadMessagesByPage",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// A page with no rows, for example one past the last page, returns null instead of an
		// empty Vector.
		if ((list != null) && (list.size() > 0))
		{
			return list;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @param userIdentity - User identity
	 * @param docId - Document ID
	 * @param threadId - Discussion ID
	 *
	 * @return - Number of messages in the discussion.
	 *
	 * @throws WebCenterRemoteException
	 */
	public long getMessagesTotal(String userIdentity, String docId, String threadId) throws WebCenterRemoteException
	{
		// Same preconditions and level-1 access check as the listing methods, but the result is a
		// count instead of rows.
		if ((userIdentity == null) || (userIdentity.length() == 0))
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						"Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG",
						"Invalid User Identity parameter");
		}

		// Connect to database
		long totalThreads = 0;
		try
		{
			_setupUtil.setupWebCenterContext();

			// Validate access to the document
			_setupUtil.validateDocCombined(userIdentity, docId, (short) 1);
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}

		try
		{
			// The count comes only from this query; each failure below throws, so the initial 0 is
			// returned only if the query itself returns 0.
			totalThreads = _messageMgrDB.loadTotalDocThreadMessages(
			_setupUtil.getWebCenterContext(), docId, threadId);
		}
		catch (IllegalArgumentException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (SQLException ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "getMessagesTotal",
						ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		// Connections have already been released in finally by the time the count is returned.
		return totalThreads;
	}


	/*
		Cleans up document discussion messages older than the given age
		in a single transaction.
	*/
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException
	{
		// Takes no user identity and performs no access check, unlike the other public methods.
		boolean doRollback;
		try
		{
			_setupUtil.setupWebCenterContext();
			doRollback = false;
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try
		{
			// The whole age-based cleanup runs in one transaction: auto-commit off, the static
			// cleanup call, then a single commit.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// Called statically on the class rather than through _messageMgrDB; age and the
			// running flag are passed through unchanged.
			DocThreadMessageMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			// Any other failure, including a failed commit, is wrapped under UNKNOWNEXCEPTION_TAG
			// without logging, and finally rolls back the partial cleanup.
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex)
				{
					LogMgr.getLogger().logp(Level.SEVERE, "DocThreadMessageTMBean", "cleanup",
								ex.getMessage());
				}
			}
			// Released after the rollback attempt so the rollback still has a connection to use.
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public String getLoggingName()
	{
		// Fixed label returned through the Cleanable interface to name what this bean cleans.
		return "document discussion messages";
	}
}

package com.dorviza.webcenter.discussions;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.src.root.DocThread;
import com.dorviza.webcenter.src.root.DocThreadMessage;
import com.dorviza.webcenter.src.root.DocThreadMessageMgrDB;
import com.dorviza.webcenter.src.root.DocThreadMgrDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectThread;
import com.dorviza.webcenter.src.root.ProjectThreadMessage;
import com.dorviza.webcenter.src.root.ProjectThreadMessageMgrDB;
import com.dorviza.webcenter.src.root.ProjectThreadMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskThread;
import com.dorviza.webcenter.src.root.ProjectWcTaskThreadDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskThreadMessage;
import com.dorviza.webcenter.src.root.ProjectWcTaskThreadMessageMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A class containing logic for initializing the new Discussion data model object (Discussion Threads and Discussion Thread Messages) based
 * on the legacy data (*Thread and Thread Message instances).<br/>
 * <br/>
 * The logic is implemented using the use of Bean Managed Transactions (<code>TransactionManagementType.BEAN</code>).
 */
@Stateless(mappedName = DiscussionLegacyMigrationBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DiscussionLegacyMigrationBean {

	/**
	 * Used as the bean's mappedName.
	 */
	public static final String JNDI_NAME = "webcenter/ejb/DiscussionLegacyMigrationBean";

	private Logger _logger = Logger.getLogger(DiscussionLegacyMigrationBean.class.getName());

	/**
	 * Profile default key whose presence marks the migration as done.
	 */
	public static final String LEGACY_DISCUSSIONS_MIGRATED_KEY = "WC_LEGACY_DISCUSSIONS_MIGRATED";

	// 2.8. Infrastruktura, connections
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Discussion Message DB Manager instance instantiated for the purpose of this
	 * instance.
	 */
	private DiscussionMessageMgrDB messageMgrDB = new DiscussionMessageMgrDB();

	/**
	 * Discussion Thread Manager DB instance instantiated for the purpose of this
	 * instance.
	 */
	private DiscussionThreadMgrDB threadMgrDB = new DiscussionThreadMgrDB();

	/**
	 * Discussion Thread DB manager created for the purpose of this instance.
	 */
	private DiscussionThreadDB threadDB = new DiscussionThreadDB();

	/**
	 * Legacy Project Thread Manager DB instance instantiated for the purpose of
	 * this instance.
	 */
	private ProjectThreadMgrDB legacyProjThreadMgrDB = new ProjectThreadMgrDB();

	/**
	 * Legacy Project Thread Message Manager DB instance instantiated for the
	 * purpose of this instance.
	 */
	private ProjectThreadMessageMgrDB legacyProjThreadMessageMgrDB = new ProjectThreadMessageMgrDB();

	/**
	 * Legacy Document Thread Manager DB instance instantiated for the purpose of
	 * this instance.
	 */
	private DocThreadMgrDB legacyDocThreadMgrDB = new DocThreadMgrDB();

	/**
	 * Legacy Document Thread Message Manager DB instance instantiated for the
	 * purpose of this instance.
	 */
	private DocThreadMessageMgrDB legacyDocThreadMessageMgrDB = new DocThreadMessageMgrDB();

	/**
	 * Legacy Project Work Center Task specific Thread Manager DB instance
	 * instantiated for the purpose of this instance.
	 */
	private ProjectWcTaskThreadDB legacyTaskThreadMgrDB = new ProjectWcTaskThreadDB();

	/**
	 * Legacy Project Work Center Task specific Thread Message Manager DB instance
	 * instantiated for the purpose of this instance.
	 */
	private ProjectWcTaskThreadMessageMgrDB legacyTaskThreadMessageMgrDB = new ProjectWcTaskThreadMessageMgrDB();

	// 2.9. Implementace abstraktnich metod containeru
	/**
	 * <p>
	 * EJB method where the initialization of environment variables happens.
	 * </p>
	 * <p>
	 * Before doing any actual database operations, JDBC code MUST call the
	 * {@link EjbSetup#setupWebCenterContext()} method.
	 * </p>
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			// A failure here is printed and then fails bean creation.
			this._setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new CreateException("While creating Bean " + ex.getMessage());
		}
	}

	// 2.12. Business metody - jednotlive akce tykajici se usera

	/**
	 * A method responsible for executing the migration of legacy Discussion data
	 * (*Thread and Thread Message instances) to the new data model (Discussion
	 * Thread and Discussion Thread Message instances). Migration status is stored
	 * as a profile default flag. In case the migration was succesful
	 * in the past, no further migration is carried out.
	 */
	public void migrateLegacyDiscussions() {

		try {
			// Must run before any database access, as required by EjbSetup.
			this._setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			// Connections are released here because the finally block below is not reached when
			// setup fails.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

		try {
			AppContext ctx = this._setupUtil.getWebCenterContext();
			ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();

			// Any value that StringUtils.checkForValue accepts counts as "already migrated". Only
			// a key with no such value lets the migration run.
			String legacyMigrationDoneDBFlag = _profileDefDB.loadKey(ctx, LEGACY_DISCUSSIONS_MIGRATED_KEY);

			/** Execute the migration logic only if the flag in the DB is not yet set */
			if (!StringUtils.checkForValue(legacyMigrationDoneDBFlag)) {
				// @formatter:off
				TransactionUtil.withTransaction(_logger, ctx.getConnection(),
					new WTCode<Void>() {
						@Override
						public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							try {
								// The three migrations run in a fixed order (projects, documents,
								// tasks) inside one WTCode call.
								_logger.log(Level.INFO, "Starting migration of legacy Discussion data to the new data model.");
								/** Migrate Legacy Project Discussions **/
								migrateProjectDiscussions(ctx);
								/** Migrate Legacy Document Discussions **/
								migrateDocumentDiscussions(ctx);
								/** Migrate Legacy Task Discussions **/
								migrateTaskDiscussions(ctx);
								/** Insert flag in the DB so that this whole process is run only ONCE. **/
								ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
								// The flag is written only after all three migrations return
								// without error, so a failed run leaves it unset and the next call
								// starts the migration again.
								_profileDefDB.insert(ctx, LEGACY_DISCUSSIONS_MIGRATED_KEY, "1");
								_logger.log(Level.INFO, "Migration of legacy Discussion data to the new data model has finished succesfully.");
								return null;
							}catch(Exception e) {
								_logger.log(Level.SEVERE, "Error occured during migration of legacy Discussions to the new model.", e);
								// Every failure, checked or not, is logged here and rethrown as
								// SQLException, one of the two types exec declares, so it leaves
								// withTransaction and reaches the handler in
								// migrateLegacyDiscussions.
								throw new SQLException(e);									
							}
						}
					});
				// @formatter:on
			}

		} catch (SQLException ex) {
			// SQL failures, including those wrapped inside the transaction callback, are reported
			// to callers under the unknown-SQL-exception tag.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
		} finally {
			// Runs on every path once setupWebCenterContext has succeeded, including when the flag
			// was already set.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Helper method responsible for migrating legacy Discussion data (*Thread and
	 * Thread Message instances) stored using the ProjectThread & ProjectThread
	 * Message classes.
	 */
	private void migrateProjectDiscussions(AppContext ctx) throws Exception {
		List<ProjectThread> projThreadList = this.legacyProjThreadMgrDB.loadAllProjectThreads(ctx);
		this._logger.log(Level.INFO, "Starting migration of Project Discussion Threads and the corresponding Message Posts");

		if (projThreadList.isEmpty()) {
			this._logger.log(Level.INFO, "No legacy Project Discussion Threads found.");
		} else {
			for (ProjectThread curProjThread : projThreadList) {
				Vector<ProjectThreadMessage> curThreadMessages = new Vector<ProjectThreadMessage>();
				// When the message load returns false, the thread is skipped silently and no new
				// thread is created for it.
				if (this.legacyProjThreadMessageMgrDB.loadProjectThreadMessages(ctx, curProjThread.getProjectID(), curProjThread.getObjectID(), curThreadMessages)) {
					// @formatter:off
					DiscussionThread.ThreadContextType curContextType = DiscussionThread.ThreadContextType.PROJECT;
					// Project threads are bound to their project ID. Document threads use the
					// document ID and task threads the task ID.
					String curContextObjID = curProjThread.getProjectID();
					// @formatter:on
					this.processDiscussionThread(ctx, curProjThread, curContextObjID, curContextType, new ArrayList<ProjectThreadMessage>(curThreadMessages));
				}
			}
		}

		// Logged even when no legacy project threads exist.
		this._logger.log(Level.INFO, "Migration of Project Discussion Threads and the corresponding Message Posts finished succesfully");
	}

	/**
	 * Helper method responsible for migrating legacy Discussion data (*Thread and
	 * Thread Message instances) stored using the DocThread & DocThreadMessage
	 * classes.
	 */
	private void migrateDocumentDiscussions(AppContext ctx) throws Exception {
		List<DocThread> docThreadList = this.legacyDocThreadMgrDB.loadAllDocThreads(ctx);
		this._logger.log(Level.INFO, "Starting migration of Document Discussion Threads and the corresponding Message Posts");

		if (docThreadList.isEmpty()) {
			this._logger.log(Level.INFO, "No legacy Document Discussion Threads found.");
		} else {
			for (DocThread curProjThread : docThreadList) {
				Vector<DocThreadMessage> curThreadMessages = new Vector<DocThreadMessage>();
				// The loop variable here holds a DocThread despite its name.
				if (this.legacyDocThreadMessageMgrDB.loadDocThreadMessages(ctx, curProjThread.getDocID(), curProjThread.getObjectID(), curThreadMessages)) {
					// @formatter:off
					DiscussionThread.ThreadContextType curContextType = DiscussionThread.ThreadContextType.DOCUMENT;
					String curContextObjID = curProjThread.getDocID();
					// @formatter:on
					this.processDiscussionThread(ctx, curProjThread, curContextObjID, curContextType, new ArrayList<DocThreadMessage>(curThreadMessages));
				}
			}
		}

		// Logged even when no legacy document threads exist.
		this._logger.log(Level.INFO, "Migration of Document Discussion Threads and the corresponding Message Posts finished succesfully");
	}

	/**
	 * Helper method responsible for migrating legacy Discussion data (*Thread and
	 * Thread Message instances) stored using the ProjectWcTaskThread &
	 * ProjectWcTaskThreadMessage classes.
	 */
	private void migrateTaskDiscussions(AppContext ctx) throws Exception {
		List<ProjectWcTaskThread> taskThreadList = this.legacyTaskThreadMgrDB.loadAllNotEmptyTaskThreads(ctx);
		this._logger.log(Level.INFO, "Starting migration of Task Discussion Threads and the corresponding Message Posts");

		if (taskThreadList.isEmpty()) {
			this._logger.log(Level.INFO, "No legacy Task Discussion Threads found.");
		} else {
			for (ProjectWcTaskThread curTaskThread : taskThreadList) {
				List<ProjectWcTaskThreadMessage> curThreadMessages = new ArrayList<ProjectWcTaskThreadMessage>();
				// Task messages are loaded by passing the whole thread object, unlike project and
				// document messages, which are loaded by IDs.
				if (this.legacyTaskThreadMessageMgrDB.loadProjectTaskThreadMessages(ctx, curTaskThread, curThreadMessages)) {
					// @formatter:off
					DiscussionThread.ThreadContextType curContextType = DiscussionThread.ThreadContextType.TASK;
					String curContextObjID = curTaskThread.getWcTaskID();
					// @formatter:on
					this.processDiscussionThread(ctx, curTaskThread, curContextObjID, curContextType, new ArrayList<ProjectWcTaskThreadMessage>(curThreadMessages));
				}
			}

			this._logger.log(Level.INFO, "Migration of Task Discussion Threads and the corresponding Message Posts finished succesfully");
		}
	}

	/**
	 * Helper method responsible for persisting legacy Discussion data (*Thread and
	 * Thread Message instances) in the new data model.
	 */
	private void processDiscussionThread(AppContext ctx, com.dorviza.webcenter.src.root.DiscussionThread legacyThread, String contextObjID, DiscussionThread.ThreadContextType contextType,
			List<? extends com.dorviza.webcenter.src.root.DiscussionThreadMessage> threadMessages) throws SQLException, Exception {

		// @formatter:off
		HashMap<String, String> legacyToNewModelMessageIDMap = new HashMap<String, String>();
		DiscussionThread newThread = createNewDiscussionThreadObj(legacyThread, contextObjID, contextType);		
		// Which message counts as last depends on the order the legacy loader returns. Its posted
		// date becomes the thread's last-message timestamp.
		com.dorviza.webcenter.src.root.DiscussionThreadMessage lastMessage = threadMessages.get(threadMessages.size() - 1);
		if (lastMessage != null) {
			newThread.setLastMessageTimestamp(lastMessage.getPostedDate());
		}

		this._logger.log(Level.INFO, 
				"Starting migration of a Discussion Thread (" + contextType.name() + " ID: " + contextObjID
	   			+ "; Thread Subject: " + legacyThread.getTitle() + ").");
		
		/** Create a Thread to which individual posts/messages will be added.  **/
		String newThreadID = ctx.getIdGenerator().getNextDiscussionThreadID(ctx.getSiteID());
		// @formatter:on
		this.threadDB.insert(ctx, newThreadID, newThread);

		/**
		 * Iterate through the original/legacy Thread-Message objects and create their
		 * counterparts in the new data model (namely DiscussionThreadMessage instances)
		 * 
		 */
		for (com.dorviza.webcenter.src.root.DiscussionThreadMessage curThreadMessage : threadMessages) {
			DiscussionThreadMessage newThreadMessage = createNewDiscussionThreadMessage(curThreadMessage, newThreadID);
			// Message IDs are drawn from the same site's generator after the thread ID, one per
			// legacy message.
			String newMessageID = ctx.getIdGenerator().getNextDiscussionMessageID(ctx.getSiteID());
			this.messageMgrDB.insert(ctx, newMessageID, newThreadMessage);

			/**
			 * Second, we save the information about the newly created Thread Message into
			 * the legacyToNewModelMessageIDMap variable. This will be used later when
			 * replies are handled. Also we update the reference to the last posted message
			 * in the newly created Thread. *
			 */
			legacyToNewModelMessageIDMap.put(curThreadMessage.getObjectID(), newMessageID);

			// @formatter:off
			if (lastMessage == curThreadMessage) {
				// lastMessage is the last element by list position, not by posted date, and ==
				// matches only that same object. The thread row is updated once, after its last
				// message row exists, so lastMessageID always names an inserted message.
				newThread.setLastMessageID(newMessageID);
				this.threadDB.update(ctx, newThread);
			}
			// @formatter:on
		}

		/**
		 * Iterate through the original/legacy Thread-Message objects again to update
		 * the references in the newly created Messages to any previous message that it
		 * might be a reply to. Because we need to insert the newly created thread
		 * messages first to get ID references that would be used as references to reply
		 * messages, we need to do the replyID updates afterwards.
		 * 
		 */
		for (com.dorviza.webcenter.src.root.DiscussionThreadMessage curThreadMessage : threadMessages) {

			String curLegacyMessageReplyMessageID = curThreadMessage.getReplyID();
			if (StringUtils.checkForValue(curLegacyMessageReplyMessageID)) {
				/**
				 * If the legacy message being processed was a reply to some message, we need to
				 * obtain the 'replyMessageID' attribute value of the counterpart entity under
				 * the new data model - {@link DiscussionThreadMessage} #setReplyMessageID.
				 * 
				 */
				String targetMessageID = legacyToNewModelMessageIDMap.get(curThreadMessage.getObjectID());

				// The map is keyed by legacy object ID, so if two legacy messages share an ID the
				// later one's new ID wins.
				if (!StringUtils.checkForValue(targetMessageID)) {
					_logger.log(Level.WARNING, "Could not find ID of the new-model-DiscussionThreadMessage ID to be updated with Reply Message ID reference. Original Message ID: " + curThreadMessage.getObjectID()
							+ "; original Reply Message ID: " + curLegacyMessageReplyMessageID);
					continue;
				}

				// The ID map covers only this thread's messages, so a reply to a message of
				// another thread, or to one not loaded here, is logged and keeps no reply
				// reference.
				String targetReplyMessageID = legacyToNewModelMessageIDMap.get(curLegacyMessageReplyMessageID);
				if (!StringUtils.checkForValue(targetReplyMessageID)) {
					_logger.log(Level.WARNING, "Could not find ID of the new-model-DiscussionThreadMessage ID to be used as a Reply Message ID reference. Original Message ID: " + curThreadMessage.getObjectID()
							+ "; original Reply Message ID: " + curLegacyMessageReplyMessageID);
					continue;
				}

				/** Load the message that's meant to be updated with 'Reply Message' **/
				DiscussionThreadMessage targetMessageForUpdate = new DiscussionThreadMessage();
				// The stored message is reloaded so the update writes back its persisted fields
				// with only the reply reference changed.
				if (this.messageMgrDB.load(ctx, targetMessageID, targetMessageForUpdate)) {

					/**
					 * We need to make sure a message with an ID equal to the counterpart ID of
					 * 'curLegacyMessageReplyMessageID' exists. Otherwise, we won't carry on with
					 * updating the targetMessage.
					 */
					if (this.messageMgrDB.load(ctx, targetReplyMessageID, new DiscussionThreadMessage())) {
						targetMessageForUpdate.setReplyMessageID(targetReplyMessageID);
						this.messageMgrDB.update(ctx, targetMessageForUpdate);
					}
				}
			}
		}

		this._logger.log(Level.INFO, "Migration of a Discussion Thread (" + contextType.name() 
                                    + " ID: " + contextObjID + "; Thread Subject: "
				                    + legacyThread.getTitle() + ") finished succesfully.");
	}

	/**
	 * Utility (helper) method that initializes the new model DiscussionThread
	 * instance (handled through
	 * {@link DiscussionLegacyMigrationBean#processDiscussionThread}) based on the
	 * data carried by the legacy *Thread instance (passed in as
	 * {@code legacyThread})
	 */
	private DiscussionThread createNewDiscussionThreadObj(com.dorviza.webcenter.src.root.DiscussionThread legacyThread, String contextObjID, DiscussionThread.ThreadContextType contextType) {
		// Builds the thread in memory only; the caller inserts it.
		DiscussionThread newThreadObj = new DiscussionThread();

		newThreadObj.setContextType(contextType);
		newThreadObj.setContextObjID(contextObjID);
		// The legacy title becomes the subject, and the legacy author becomes the owner.
		newThreadObj.setSubject(legacyThread.getTitle());
		newThreadObj.setOwnerID(legacyThread.getAuthorID());

		// Note that lastMessageTimestamp field is initialized in the calling method.
		// Note that lastMessageID field value will be set when the actual Messages of
		// the thread obtained with the enclosing Thread instance are iterated through.

		return newThreadObj;
	}

	/**
	 * Utility (helper) method that initializes the new model DiscussionThreadMessage
	 * instance (handled through
	 * {@link DiscussionLegacyMigrationBean#processDiscussionThread}) based on the data
	 * carried by the legacy *ThreadMessage instance (passed in as
	 * {@code legacyMessageObj}).<br/>
	 * <br/>
	 * The {@code targetThreadID} argument sets the threadID field on the newly
	 * created instance.
	 */
	private DiscussionThreadMessage createNewDiscussionThreadMessage(com.dorviza.webcenter.src.root.DiscussionThreadMessage legacyMessageObj, String targetThreadID) {
		DiscussionThreadMessage newMessageObj = new DiscussionThreadMessage();

		// targetThreadID must be the ID the thread was inserted under, so messages attach to it.
		newMessageObj.setThreadID(targetThreadID);
		newMessageObj.setAuthorID(legacyMessageObj.getAuthorID());
		newMessageObj.setPostedDate(legacyMessageObj.getPostedDate());

		/**
		 * The legacy quoted message content is represented in the new model through
		 * the message field itself by introducing a specific markup where we create a
		 * new <div> with a specific class.
		 */
		StringBuilder messageContentSB = new StringBuilder();
		String quotedMessageContent = legacyMessageObj.getQuotedMessage();
		if (StringUtils.checkForValue(quotedMessageContent)) {
			// Legacy quoted text is HTML-escaped before wrapping, so markup inside it shows as
			// text. For example, quote "a<b" and message "hi" give <div
			// class="quotedMessage">a&lt;b</div><p>hi</p> before sanitizing. With no quote, only
			// the <p> part is built.
			messageContentSB.append("<div class=\"quotedMessage\">").append(StringEscapeUtils.escapeHtml(quotedMessageContent)).append("</div>");
		}

		/**
		 * We wrap the actual message content with <p> tags to allow for both any quoted
		 * message content and the original content coexist with each other.
		 */
		// @formatter:off
		messageContentSB
			.append("<p>")
				.append(StringEscapeUtils.escapeHtml(legacyMessageObj.getMessage()))				
			.append("</p>");
		// @formatter:on

		/**
		 * We always sanitize any message content that gets stored in the new data model
		 */
		newMessageObj.setMessage(HTMLSanitizer.sanitizeHTMLForDiscussions(messageContentSB.toString()));

		return newMessageObj;
	}

}

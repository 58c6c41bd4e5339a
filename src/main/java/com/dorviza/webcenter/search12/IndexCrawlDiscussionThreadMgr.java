/*
 * Turns discussion threads into Lucene documents for the discussion-thread index. The two retrieve
 * methods return thread ids, either all of them or those changed within a time window, and
 * loadDocumentData loads one thread and writes its visibility, keyword, context, read/watch, owner
 * and date fields. A DiscussionPermissionManager is built on the first loadDocumentData call and
 * reused by later calls until clearCaches drops it. Permission data for every thread is therefore
 * resolved through the manager built from the first call's context.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.discussions.DiscussionMessageMgrDB;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThreadUserSettings;
import com.dorviza.webcenter.discussions.DiscussionThreadUserSettingsMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;

class IndexCrawlDiscussionThreadMgr extends IndexCrawlBaseMgr {
	private static final Logger log = LogMgr.getLogger(IndexCrawlDiscussionThreadMgr.class);
	/**
	 * Null until the first loadDocumentData call. After that it is shared by every load until
	 * clearCaches resets it.
	 */
	private DiscussionPermissionManager permCache;

	private final DiscussionThreadMgrDB discussionThreadMgrDB = new DiscussionThreadMgrDB();
	private final DiscussionThreadUserSettingsMgrDB discussionThreadUserSettingsMgrDB = new DiscussionThreadUserSettingsMgrDB();
	private final DiscussionMessageMgrDB discussionMessageMgrDB = new DiscussionMessageMgrDB();

	public IndexCrawlDiscussionThreadMgr(String name) throws Exception {
		super(name,SearchInformationTypeEnum.DISCUSSIONTHREADS);
	}

	@Override
	protected Collection<String> retrieveIndexDocuments(AppContext ctx) throws Exception {
		try
		{
				// The false flag with a 0..0 window and no deleted threads asks the same query for
				// the full set of thread ids, not a modified subset.
				return discussionThreadMgrDB.getDiscussionThreadsForIndex(ctx, false, 0, 0, false);
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, "IndexCrawlDiscussionThreadMgr", "retrieveIndexDocuments", "", e);
			throw e;
		}
	}

	@Override
	protected Collection<String> retrieveIndexDocumentsModified(AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception
	{
		try
		{
			
			// Same query as the full crawl, but with the modified flag set and the caller's window
			// and deleted-thread choice passed through.
			return discussionThreadMgrDB.getDiscussionThreadsForIndex(ctx, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, "IndexCrawlDiscussionThreadMgr", "retrieveIndexDocuments", "", e);
			throw e;
		}
	}
	
	@Override
	protected Document loadDocumentData(AppContext ctx, String id) throws Exception
	{
		long start= System.nanoTime();
		if (permCache == null){
			// reused until clearCaches() is called
			permCache = new DiscussionPermissionManager(ctx);
		}
		// The view must be non-null here because getDiscussionThread is called on it before any
		// check.
		DiscussionThreadView threadView = discussionThreadMgrDB.loadDiscussionThreadView(ctx, id);
		DiscussionThread thread = threadView.getDiscussionThread();

		// Returning null means no document is produced for a missing, deleted or not-loaded
		// thread.
		if ((thread == null ) || (thread.isDeleted()) || !thread.isLoaded())
			return null;
		
		IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
		doc.setID(id);

		DiscussionPermissionManager.DiscussionPermissions perm = permCache.getDiscussionPermissions(thread, null);     
		// The left side holds the group, role and user participants; the right side holds ids that
		// are written to db_viewable_restricted.
		Pair<Collection<DiscussionParticipant>, Collection<String>> participants = perm.getParticipantsForIndex();
		for (DiscussionParticipant participant : participants.getLeft())
		{
			if (participant.isGroup())
			{
				doc.putSearchingInformationNonTokenized("db_viewable_group", participant.getGroupID());
			}
			else if (participant.isRole())
			{
				// roles are skipped
			}
			else
			{
				doc.putSearchingInformationNonTokenized("db_viewable_user", participant.getUserID());
			}
		}
		for (String revokedId : participants.getRight())
		{
			doc.putSearchingInformationNonTokenized("db_viewable_restricted", revokedId);
		}
		// User ids from the left set share the db_viewable_user field with individual
		// participants, while group ids go to the separate db_viewable_pmgroup field.
		Pair<Set<String>, Set<String>> pms = perm.getPMIds();
		for (String userId : pms.getLeft())
		{
			doc.putSearchingInformationNonTokenized("db_viewable_user", userId);
		}
		for (String groupId : pms.getRight())
		{
			doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", groupId);
		}

		// This fixed user id is added to db_viewable_user on every thread document produced here.
		doc.putSearchingInformationNonTokenized("db_viewable_user", "00001_0000000001");

		doc.putSearchingInformationTokenized("db_keyword", thread.getSubject());
		
		DiscussionThread.ThreadContextType contextType = thread.getThreadContextType();
		ValueData valueData = threadView.getSubItemsValueDataContainer();

		List<String> projectIds = new ArrayList<String>();
		// Each known type writes a one-letter thread type both as a search term and as a facet,
		// and collects the project ids used by the p_ loop below. DOCUMENT and TASK also add their
		// own context id with a "d_" or "t_" prefix. For example, a task thread on task X in
		// project P gets the context ids t_X and p_P.
		switch (contextType)
		{
		case PROJECT:
			doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "p");
			doc.putFacetInformationString("db_discuss_threadtype", "p");
			doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("ProjectName"));
			projectIds.add(valueData.getValue("ProjectID"));
			break;

		case DOCUMENT:
			doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "d");
			doc.putFacetInformationString("db_discuss_threadtype", "d");
			doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("DocumentName"));
			// A document can sit in several projects, and each one contributes its id and its name
			// as a keyword.
			for (Pair<Project, String> projectFolder : permCache.getProjectsForDocument(thread.getContextObjID()))
			{
				projectIds.add(projectFolder.getLeft().getObjectID());
				doc.putSearchingInformationTokenized("db_keyword", projectFolder.getLeft().getName());
			}
			doc.putSearchingInformationNonTokenized("db_discuss_contextid", "d_"+thread.getContextObjID());
			break;

		case TASK:
			doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "t");
			doc.putFacetInformationString("db_discuss_threadtype", "t");
			doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("TaskName"));
			doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("ProjectName"));
			projectIds.add(valueData.getValue("ProjectID"));
			doc.putSearchingInformationNonTokenized("db_discuss_contextid", "t_"+thread.getContextObjID());
			break;

		// An unknown type is only logged. The document is still built, but without any thread type
		// or context id fields.
		default:
			log.logp(Level.SEVERE, "IndexCrawlDiscussionThreadMgr", "loadDocumentData", "Trying to index unsupported thread type: " + contextType + "(thread: " + id + ")");
			break;
		}

		// project context ids, so threads can be filtered by project
		for (String projectId : projectIds)
		{
			doc.putSearchingInformationNonTokenized("db_discuss_contextid", "p_"+projectId);
		}

		Collection<DiscussionThreadUserSettings> userSettings = discussionThreadUserSettingsMgrDB.getAllUserSettingsForThread(ctx, id);
		boolean readMarked = false;
		// With zero messages, every participant and every id from getPMs is expanded to the users
		// with access, plus the fixed id, and all of them are marked as readers. readMarked then
		// stops the settings loop from adding read markers a second time.
		if (discussionMessageMgrDB.getTotalNumberOfMessages(ctx, id) == 0)
		{
			// no messages, so all participants are considered to have read
			List<DiscussionParticipant> allParticipantsList = new ArrayList<DiscussionParticipant>();
			allParticipantsList.addAll(participants.getLeft());
			allParticipantsList.addAll(perm.getPMs());
			Set<String> threadParticipantUserIDs = perm.expandParticipantsToUserIDsWithAccess(allParticipantsList);
			threadParticipantUserIDs.add("00001_0000000001");
			for (String userID : threadParticipantUserIDs)
			{
				doc.putSearchingInformationNonTokenized("db_discuss_readuserids", userID);
			}
			readMarked = true;
		}

		// The value "any" goes into both fields of every document, in addition to any user ids.
		doc.putSearchingInformationNonTokenized("db_discuss_readuserids", "any");
		doc.putSearchingInformationNonTokenized("db_discuss_watchuserids", "any");
		for (DiscussionThreadUserSettings settings : userSettings)
		{
			boolean isUnread = DiscussionUtils.isThreadUnread(thread, settings);
			// For example, when the thread has messages, a user who has read it and is not
			// watching gets only a read marker. A watching user with unread messages gets only a
			// watch marker. In the zero-message case this loop adds watch markers only.
			if (settings.isWatching() || (!readMarked && !isUnread))
			{
				// only users who can access the thread get the read and
				// watch markers, since the watch info is security critical
				if (perm.canAccess(settings.getUserID()))
				{
					if (!readMarked && !isUnread)
					{
						doc.putSearchingInformationNonTokenized("db_discuss_readuserids", settings.getUserID());
					}
					if (settings.isWatching())
						doc.putSearchingInformationNonTokenized("db_discuss_watchuserids", settings.getUserID());
				}
			}
		}

		// The owner is indexed only when its value passes IdGenerator's id-format check.
		if (IdGenerator.isIDFormat(thread.getOwnerID())){
			doc.putSearchingInformationNonTokenized("db_owner", thread.getOwnerID());
		}

		// The last message time is preferred and the thread's own modification time is the
		// fallback. At least one of them must be non-null, since getTime is called on the result.
		Timestamp lModDate = thread.getLastMessageTimestamp();
		if (lModDate == null) {
			lModDate = thread.getModTimeStamp();
		}
		
		// The same millisecond value feeds both the numeric search field and the sort field.
		doc.putSearchInformationNumericLong("db_modDate", lModDate.getTime());
		doc.putSortingInformationDateTimeLong("db_modDate", lModDate.getTime());

		// Converts nanoseconds to whole milliseconds, e.g. 2,500,000 ns logs 2.
		log.log(Level.INFO, "DISCUSSION INDEX TIMING " + (System.nanoTime() - start) / 1000000);

		return doc.generateLuceneDocument();
	}
	
	@Override
	protected void clearCaches()
	{
		// The next loadDocumentData call builds a fresh permission manager from its own context.
		permCache = null;
	}
}

/*
 * Turns one discussion thread into a search index document during a crawl. The id queries pick
 * which threads to reindex: either all of them, or those modified in a time window.
 * loadDocumentData then loads the thread view and gets permission data from a permission manager
 * that is cached across calls. It writes visibility, participant, keyword, context, read, watch,
 * unresolved and date fields into an IndexDocumentBuilder. clearCaches drops the cached manager,
 * so the next load builds a fresh one; as a stateful bean, the instance keeps that cache between
 * calls.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.discussionthread;

import com.dorviza.webcenter.discussions.DiscussionMessageMgrDB;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager;
import com.dorviza.webcenter.discussions.DiscussionPermissionManager.DiscussionPermissions;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThreadUserSettings;
import com.dorviza.webcenter.discussions.DiscussionThreadUserSettingsMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThreadView;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit=TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDiscussionThreadCrawlLoader extends DPBaseCrawlLoader {
	private static final Logger log = LogMgr.getLogger(DPDiscussionThreadCrawlLoader.class);

	/**
	 * Built on the first load from that call's context and reused for later ids until clearCaches
	 * runs. It supplies thread permissions and the projects that hold a document.
	 */
	private DiscussionPermissionManager permCache;
	/**
	 * These database helpers are created once per bean instance and shared by every call.
	 */
	private final DiscussionThreadMgrDB discussionThreadMgrDB = new DiscussionThreadMgrDB();
	private final DiscussionThreadUserSettingsMgrDB discussionThreadUserSettingsMgrDB = new DiscussionThreadUserSettingsMgrDB();
	private final DiscussionMessageMgrDB discussionMessageMgrDB = new DiscussionMessageMgrDB();

	// ----------------------------------------------------------------------------------------------------------------
	// Build index
	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx) throws Exception {
		// Same query as the modified variant, but with the window flag false and zero bounds, to
		// ask for the whole thread set instead of a time window.
		return discussionThreadMgrDB.getDiscussionThreadsForIndex(ctx, false, 0, 0, false);
	}

	@Override
	public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
		return discussionThreadMgrDB.getDiscussionThreadsForIndex(ctx, true, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
	}

	@Override
	public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx, String id) throws Exception {
		// The start time feeds only the timing log line written after the document is built.
		long start = System.nanoTime();
		// The manager is made from the first call's context; a different ctx on a later call does
		// not replace it.
		if (permCache == null)
			permCache = new DiscussionPermissionManager(ctx);

		DiscussionThreadView threadView = discussionThreadMgrDB.loadDiscussionThreadView(ctx, id);

		// An unknown id yields null, and so do deleted or unloaded threads further down, meaning
		// no document is produced for this id.
		if(threadView == null)
			return null;
		DiscussionThread thread = threadView.getDiscussionThread();
		if (thread != null && !thread.isDeleted()) {
			if (thread.isLoaded()) {
				IndexDocumentBuilder doc = new IndexDocumentBuilder(true);
				// The document id is the thread id typed with the DISCUSSIONTHREADS kind.
				doc.setID(RFDataObjectTypeEnum.DISCUSSIONTHREADS.toTypedId(id));
				// Permissions are computed for the thread with a null second argument; the result
				// drives every visibility and participant field below.
				DiscussionPermissions perm = permCache.getDiscussionPermissions(thread, null);

				// Viewable participants and revoked ids
				Pair<Collection<DiscussionParticipant>, Collection<String>> participants = perm.getParticipantsForIndex();
				// Left holds participants and right holds revoked ids. Groups are indexed by group
				// id and plain users by user id; roles and null entries are skipped.
				for (DiscussionParticipant participant : participants.getLeft()) {
					if (participant == null ) continue;
					if ( participant.isGroup() ) {
						doc.putSearchingInformationNonTokenized("db_viewable_group", participant.getGroupID());
					} else if (!participant.isRole()) {
						doc.putSearchingInformationNonTokenized("db_viewable_user", participant.getUserID());
					}
				}
				// Revoked ids go into their own restricted field, kept apart from viewable users
				// and groups.
				for (String revokedId : participants.getRight()) {
					doc.putSearchingInformationNonTokenized("db_viewable_restricted", revokedId);	
				}
				// A second pass over the same list fills the participant fields; user ids are
				// tokenized here, while group ids stay non-tokenized.
				for (DiscussionParticipant participant : participants.getLeft()) {
					if (participant == null ) continue;
					if( participant.isGroup() ) {
						doc.putSearchingInformationNonTokenized("db_participantGroup", participant.getGroupID());
					} else if (!participant.isRole()) {
						doc.putSearchingInformationTokenized("db_participant", participant.getUserID());
					}
				}

				ThreadContextType contextType = thread.getThreadContextType();
				// For non-private threads outside the global context, PM users join the
				// participant field and PM groups join the participant-group field.
				if (!perm.isPrivate() && contextType != ThreadContextType.GLOBAL) {
					Pair<Set<String>, Set<String>> pms = perm.getPMIds();
					for (String userId : pms.getLeft()) {
						doc.putSearchingInformationTokenized("db_participant", userId);
					}
					for (String groupId : pms.getRight()) {
						doc.putSearchingInformationNonTokenized("db_participantGroup", groupId);
					}
				}

				// Any non-global thread, private or not, makes its PM users viewable and records
				// its PM groups in a separate pmgroup field.
				if (contextType != ThreadContextType.GLOBAL) {
					Pair<Set<String>, Set<String>> pms = perm.getPMIds();
					for (String userId : pms.getLeft()) {
						doc.putSearchingInformationNonTokenized("db_viewable_user", userId);
					}
					for (String groupId : pms.getRight()) {
						doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", groupId);
					}
				}
				// This fixed user id is written as viewable on every indexed thread.
				doc.putSearchingInformationNonTokenized("db_viewable_user", "00001_0000000001");
				// A non-private global thread is opened through the EVERYONE value in both the
				// viewable and participant fields.
				if (contextType == ThreadContextType.GLOBAL && !perm.isPrivate()) {
					doc.putSearchingInformationNonTokenized("db_viewable_user", "EVERYONE");
					doc.putSearchingInformationNonTokenized("db_participant", "EVERYONE");
				}
				doc.putSearchingInformationTokenized("db_keyword", thread.getSubject());
				// Sub-item values supply the context names and project ids used in the switch
				// below.
				ValueData valueData = threadView.getSubItemsValueDataContainer();

				// Collected project ids become p_-prefixed context ids after the switch, so a
				// thread is findable under each project it belongs to.
				List<String> projectIds = new ArrayList<>();
				// Index per context type (global, project, document and task)
				switch (contextType) {
				// Each case writes a one-letter thread type as both a search value and a facet
				// value. Global threads use g as their context id. Project threads get a context
				// id only from the project loop below. Document and task threads add d_ or t_ plus
				// the context object id.
				case GLOBAL:{
					doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "g");
					doc.putFacetInformationString("db_discuss_threadtype","g");
					doc.putSearchingInformationNonTokenized("db_discuss_contextid", "g");
				}
				break;
				case PROJECT:{
					doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "p");
					doc.putFacetInformationString("db_discuss_threadtype","p");
					doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("ProjectName"));
					projectIds.add(valueData.getValue("ProjectID"));
				}
				break;
				case DOCUMENT:{
					doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "d");
					doc.putFacetInformationString("db_discuss_threadtype","d");
					doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("DocumentName"));
					// A document can sit in several projects; for example, a document in two
					// projects yields two p_ context ids and two project-name keywords.
					for (Pair<Project, String> projectFolder : permCache.getProjectsForDocument(
							thread.getContextObjID()))  {
						projectIds.add(projectFolder.getLeft().getObjectID());
						doc.putSearchingInformationTokenized("db_keyword",projectFolder.getLeft().getName());
					}
					doc.putSearchingInformationNonTokenized("db_discuss_contextid", "d_" + thread.getContextObjID());
				}
				break;
				case TASK:{
					doc.putSearchingInformationNonTokenized("db_discuss_threadtype", "t");
					doc.putFacetInformationString("db_discuss_threadtype","t");
					doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("TaskName"));
					doc.putSearchingInformationTokenized("db_keyword", valueData.getValue("ProjectName"));
					projectIds.add(valueData.getValue("ProjectID"));
					doc.putSearchingInformationNonTokenized("db_discuss_contextid", "t_" + thread.getContextObjID());
				}
				break;
				// Other context types are logged and keep only the fields set before the switch.
				default:
					// Log the error;
					log.logp(Level.SEVERE, "CrawlLoaderDiscussionThread", "loadDocumentData", "Trying to index unsupported thread type: " + contextType + "(thread: " + id + ")");
				break;
				}
					// Example: a task in project 42 gets the context ids t_ plus its context
					// object id and p_42.
					for (String projectId : projectIds) {	
						doc.putSearchingInformationNonTokenized("db_discuss_contextid", "p_" + projectId);
					}

				// Read, watch and unresolved markers per user
				Collection<DiscussionThreadUserSettings> userSettings = discussionThreadUserSettingsMgrDB.getAllUserSettingsForThread(ctx,id);
				// Set once an empty thread has written its read ids, which stops the per-user loop
				// from adding more read ids from settings.
				boolean readMarked = false;
				// A thread with no messages is marked read for everyone who can reach it.
				boolean isEmptyThread = discussionMessageMgrDB.getTotalNumberOfMessages(ctx, id) == 0; 
				if( isEmptyThread ) {
					// For an empty thread, the read users are: the participants, plus the PMs for
					// non-global threads, expanded to user ids with access. The fixed id and the
					// members of every PM group are then added.
					List<DiscussionParticipant> allParticipantsList = new ArrayList<>();
					allParticipantsList.addAll(participants.getLeft());
					if (contextType != ThreadContextType.GLOBAL) allParticipantsList.addAll(perm.getPMs());  
					Set<String> threadParticipantUserIDs = perm.expandParticipantsToUserIDsWithAccess(allParticipantsList);
					threadParticipantUserIDs.add("00001_0000000001");
					for (DiscussionParticipant participant : perm.getPMs()) {
						if(participant!=null) {
							if (participant.isGroup()){
								Set<String> groupMembers = perm.expandGroupRoleToMember(participant).getLeft();
								threadParticipantUserIDs.addAll(groupMembers);
							}
						}
					}
					for (String userID : threadParticipantUserIDs) {
						doc.putSearchingInformationNonTokenized("db_discuss_readuserids", userID);
					}
					readMarked = true;
				}

				// The everyone read marker applies only to an empty global thread with exactly one
				// participant entry; every other thread gets the any marker.
				if (contextType == ThreadContextType.GLOBAL &&
						participants.getLeft() != null && participants.getLeft().size() == 1 &&
						isEmptyThread) {
					doc.putSearchingInformationNonTokenized("db_discuss_readuserids", "everyone");
				} else {
					doc.putSearchingInformationNonTokenized("db_discuss_readuserids", "any");
				}
				// The any values are written on every document, alongside any per-user ids.
				doc.putSearchingInformationNonTokenized("db_discuss_watchuserids", "any");
				doc.putSearchingInformationNonTokenized("db_discuss_unresolvedids", "any");
				// For each settings row, the user is recorded as read only when no empty-thread
				// marking happened and the thread is not unread for them. They are recorded as
				// watching when that flag is set. Both apply only to users the permission manager
				// says can access the thread.
				for (DiscussionThreadUserSettings settings : userSettings) {
					boolean isUnread = DiscussionUtils.isThreadUnread(thread, settings);
					if (settings.isWatching() || (!readMarked && !isUnread)) {
						// Only add users who can access the thread
						if (perm.canAccess(settings.getUserID())) {
							if (!readMarked && !isUnread) {
								doc.putSearchingInformationNonTokenized("db_discuss_readuserids", settings.getUserID());
							}
							if (settings.isWatching()) {
								doc.putSearchingInformationNonTokenized("db_discuss_watchuserids", settings.getUserID());
							}
						}
					}
					// Unresolved threads get the everyone marker once per settings row, so a
					// thread with no settings rows carries only any in this field.
					if(!thread.isResolved()) {
						doc.putSearchingInformationNonTokenized("db_discuss_unresolvedids", !thread.isResolved() ? "everyone" : "");
					} 
				}
				// The owner is indexed only when its id passes the generator's format check.
				if(IdGenerator.isIDFormat(thread.getOwnerID()))
					doc.putSearchingInformationNonTokenized("db_owner", thread.getOwnerID());

				// The sort date prefers the last message time and falls back to the thread's
				// modification time.
				Timestamp lModDate = thread.getLastMessageTimestamp();
				if( lModDate == null ) {
					lModDate = thread.getModTimeStamp();
				}
				doc.putSearchAndSortingInformationNumericLong("db_modDate", lModDate.getTime());
				log.log(Level.INFO,"DISCUSSION INDEX TIMING "+ ( System.nanoTime()-start)/1000000);
				// Each indexed thread yields exactly one Lucene document.
				return new IndexableItem[] { doc.generateLuceneDocument() };
			}			
		}
		return null;
	}

	@Override
	public void clearCaches() {
		// With the manager dropped, the next load rebuilds it from that call's context and
		// discards whatever it had cached.
		permCache = null;
	}

	/**
	 * Marked with Remove so the container can discard this stateful instance; the method frees
	 * nothing itself.
	 */
	@Override
	@Remove
	public void release() {
		// Intentionally left blank
	}

}

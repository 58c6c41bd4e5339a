package com.dorviza.webcenter.history;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionParticipantMgrDB;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantRemovedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadResolvedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadUnResolvedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.QualityInspectionUserReviewEvent;
import com.dorviza.webcenter.eventbus.utils.DownloadedDocumentData;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.history.util.QualityInspectionUserReviewWriterUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.HTMLSanitizer;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes project history records for discussion, download and quality inspection review events.
 * Transactions are bean-managed, so the container opens none around these handlers; history writes
 * go through executeWithinTransaction.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

	private static final Logger _logger = LogMgr.getLogger(ProjectHistoryListener.class);

	@Override
	public void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent event) {
		// The anonymous manager captures the event, and the history text is only built once
		// constructHistoryString is invoked with a context and date format.
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				// Thread details come first and participant details follow on new lines, so the
				// record starts with the discussion summary.
				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getParticipants(), null, true);
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	private void addDiscussionThreadDetails(HistoryStringBuilder hsb, AppContext ctx, DiscussionEvent event) throws SQLException {
		Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
		String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
			hsb.append("Project Discussion");
		} else {
			hsb.append("Discussion");
		}

		// Project threads never get a context name, so this clause only appears for document and
		// task threads.
		if (StringUtils.checkForValue(threadContextName)) {
			// Task threads read as "in Task", all others as "about Document".
			String preposition = event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
			hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
		}
		if (StringUtils.checkForValue(threadSubject)) {
			hsb.append(". Subject: \"").append(threadSubject).append("\"");
		}
		if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
			// The message body may contain HTML and is converted to plain text before it is
			// stored.
			hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
		}
	}

	private void addDiscussionParticipantDetails(HistoryStringBuilder hsb, AppContext ctx, DiscussionThread discusionThread, List<DiscussionParticipant> modifiedParticipants,
	                                             List<DiscussionParticipant> oldParticipants, boolean isAdded) throws SQLException {
		DiscussionParticipantMgrDB participantMgrDB = new DiscussionParticipantMgrDB();
		//Load participants from db, in case the loaded participant has email address as name
		List<DiscussionParticipant> loadedParticipants = participantMgrDB.loadDiscussionParticipants(ctx, discusionThread.getObjectID());

		// An empty participant list in the database is what marks a thread as public.
		if (loadedParticipants.isEmpty()) {
			hsb.append("<br/> Visibility was set to Public");    //NON-NLS
		} else {
			//Before adding the participant, the thread was public
			if (oldParticipants == null || oldParticipants.isEmpty()) {
				// A null or empty old list means the thread had no participants before this
				// change. The start event always passes null, so every new private thread logs
				// "Private".
				hsb.append("<br/> Visibility was set to Private");    //NON-NLS
			}

			List<DiscussionParticipant> users = new ArrayList<>();
			List<DiscussionParticipant> groups = new ArrayList<>();
			List<DiscussionParticipant> roles = new ArrayList<>();
			for (DiscussionParticipant participant : modifiedParticipants) {
				//If we find the participant in db, then take name from db to avoid email
				if (!StringUtils.checkForValue(participant.getName())) {
					for (DiscussionParticipant loadedParticipant : loadedParticipants) {
						if (participant.getObjectID().equals(loadedParticipant.getObjectID())) {
							participant = loadedParticipant;
							break;
						}
					}
				}
				// Role is tested before group, so a participant flagged as both is listed only
				// under roles.
				if (participant.isRole()) {
					roles.add(participant);
				} else if (participant.isGroup()) {
					groups.add(participant);
				} else {
					users.add(participant);
				}
			}
			if (!users.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following User(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following User(s) have been removed from the Participant List: ");    //NON-NLS
				}

				for (DiscussionParticipant participant : users) {
					// Users are printed through the display-name helper, while groups and roles
					// print only their name. Each entry is followed by "; ", including the last
					// one.
					hsb.append(User.getDisplayNameAndUserId(true, participant.getFirstName(), participant.getLastName(), participant.getEmail(), participant.getName()))
							.append("; ");
				}
			}

			if (!groups.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following Group(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following Group(s) have been removed from the Participant List: ");    //NON-NLS
				}
				for (DiscussionParticipant participant : groups) {
					hsb.append(participant.getName()).append("; ");
				}
			}

			if (!roles.isEmpty()) {
				if (isAdded) {
					hsb.append("<br/>- Following Role(s) have been added to the Participant List: ");    //NON-NLS
				} else {
					hsb.append("<br/>- Following Role(s) have been removed from the Participant List: ");    //NON-NLS
				}
				for (DiscussionParticipant participant : roles) {
					hsb.append(participant.getName()).append("; ");
				}
			}
		}
	}

	@Override
	public void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();

				// For PROJECT threads the type name is "Project", giving "Project Discussion
				// deleted". Other types get no prefix.
				if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
					hsb.append(threadDetails.getA()).append(" ");
				}

				hsb.append("Discussion deleted");

				if (StringUtils.checkForValue(threadContextName)) {
					String preposition = event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK ? " in " : " about ";
					hsb.append(preposition).append(threadContextType).append(" \"").append(threadContextName).append("\"");
				}
				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(". Subject: \"").append(threadSubject).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	@Override
	public void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getAddedParticipants(), event.getOldParticipants(), true);

				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	@Override
	public void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				addDiscussionThreadDetails(hsb, ctx, event);
				addDiscussionParticipantDetails(hsb, ctx, event.getThread(), event.getRemovedParticipants(), event.getOldParticipants(), false);
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	@Override
	public void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();
				// For a context type outside PROJECT, DOCUMENT and TASK the type name is "", which
				// gives "New post in  Discussion" with two spaces.
				hsb.append("New post in ").append(threadContextType).append(" Discussion");

				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(": \"").append(threadSubject).append("\"");
				}
				if (StringUtils.checkForValue(threadContextName)) {
					// This clause already ends with ".", so the message part below starts with "
					// Message" instead of ". Message".
					hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\".");
				}
				if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
					hsb.append(" Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	@Override
	public void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
				String threadContextType = threadDetails.getA(), threadContextName = threadDetails.getB(), threadSubject = threadDetails.getC();

				hsb.append("Post deleted in ").append(threadContextType).append(" Discussion");
				if (StringUtils.checkForValue(threadSubject)) {
					hsb.append(": \"").append(threadSubject).append("\"");
				}
				if (StringUtils.checkForValue(threadContextName)) {
					// This clause has no closing ".", unlike the added-message text, so the
					// message part below adds ". " itself.
					hsb.append(". ").append(threadContextType).append(": \"").append(threadContextName).append("\"");
				}
				if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
					hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
				}
				return getHistoryRecordForDiscussion(event, hsb);
			}
		});
	}

	/**
	 * Shared by the resolved and unresolved handlers, which differ only in the action word.
	 */
	private ProjectHistory onDiscussionThreadResolvedStatus(AppContext ctx, DiscussionEvent event, String dateFormat, String action) throws SQLException, Exception {
		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
		Triplet<String, String, String> threadDetails = getDiscussionEventThreadDetails(event, ctx);
		String threadSubject = threadDetails.getC();
		// Only these three types get a prefix; any other type starts with a bare "Discussion".
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT ||
				event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT ||
				event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK) {

			hsb.append(threadDetails.getA()).append(" ");
		}

		hsb.append("Discussion");
		if (StringUtils.checkForValue(threadSubject)) {
			hsb.append(". Subject: \"").append(threadSubject).append("\"");
		}
		// Example: "Task Discussion. Subject: \"Proof\" was Resolved". The action word is inserted
		// verbatim.
		hsb.append(" was ").append(action);

		if (null != event.getMessage() && StringUtils.checkForValue(event.getMessage().getMessage())) {
			hsb.append(". Message: \"").append(HTMLSanitizer.sanitizeHTMLToPlainText(event.getMessage().getMessage(), false, true)).append("\"");
		}
		return getHistoryRecordForDiscussion(event, hsb);
	}

	@Override
	public void onDiscussionThreadResolvedEvent(DiscussionThreadResolvedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return onDiscussionThreadResolvedStatus(ctx, event, dateFormat, "Resolved");
			}
		});
	}

	@Override
	public void onDiscussionThreadUnResolvedEvent(DiscussionThreadUnResolvedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
				return onDiscussionThreadResolvedStatus(ctx, event, dateFormat, "Unresolved");
			}
		});
	}

	private Triplet<String, String, String> getDiscussionEventThreadDetails(DiscussionEvent event, AppContext ctx) throws SQLException {
		// Every field starts as "", so callers' checkForValue tests quietly skip parts that were
		// not filled. The subject is only set for DOCUMENT and PROJECT threads, so task threads
		// never show one. The context name is only set for DOCUMENT and TASK threads, and stays ""
		// if the load fails.
		String threadSubject = "", threadContextTypeName = "", threadContextName = "";
		switch (event.getThread().getThreadContextType()) {
			case PROJECT:
				threadContextTypeName = "Project";    //NON-NLS
				break;
			case DOCUMENT:
				threadContextTypeName = "Document";    //NON-NLS
				break;
			case TASK:
				threadContextTypeName = "Task";        //NON-NLS
				break;
			default:
				break;
		}
		// The context object is loaded with ctx inside the caller's transaction, so a SQLException
		// here aborts the whole history record.
		if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.DOCUMENT) {
			threadSubject = event.getThread().getSubject();
			Document contextDoc = new Document();
			if (new DocumentDB().load(ctx, event.getThread().getContextObjID(), contextDoc)) {
				threadContextName = contextDoc.getName();
			}
		} else if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.PROJECT) {
			threadSubject = event.getThread().getSubject();
		} else if (event.getThread().getThreadContextType() == DiscussionThread.ThreadContextType.TASK) {
			ProjectWcTask contextTask = new ProjectWcTask();
			if (new ProjectWcTaskDB().load(ctx, event.getThread().getContextObjID(), contextTask)) {
				threadContextName = contextTask.getName();
			}
		}

		return new Triplet<>(threadContextTypeName, threadContextName, threadSubject);
	}

	@Override
	public void onDocumentDownloadedEvent(DocumentDownloadedEvent event) {
		List<HistoryManager> hrcList = new ArrayList<>();
		// This stays empty for authenticated users, so their text reads just "<doc> was
		// downloaded" with no " by: ..." suffix.
		StringBuilder fromString = new StringBuilder();
		if (!event.isAuthenticatedUser()) {
			fromString.append(" by: ").append(event.getOperatorSource());
			// Only a warning is logged here. The history text still uses the operator source, and
			// the records still name this operator, so the download is attributed to this account
			// rather than to whoever generated the link.
			if (Objects.equals(event.getOperator().getUserID(), "00001_0000000004")) { // workflow user
				String userNameMsgPart = event.getDownloadLinkGeneratorUserName().isPresent() ? " with name: " + event.getDownloadLinkGeneratorUserName().get() : "";
				_logger.log(Level.WARNING, "The User who generated the download link" + userNameMsgPart + " could not be found, using Workflow User instead");
			}
		}

		//First create projectHistory records for each project
		Map<String, Map<String, DocVersion>> downloadedDocuments = DownloadedDocumentData.convertToProjectBasedMap(event.getDownloadedDocuments());
		for (final String projectID : downloadedDocuments.keySet()) {
			// Each lambda captures its own projectID from the loop, so every project gets a record
			// with only its own documents.
			hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				Map<String, DocVersion> documentDetails = downloadedDocuments.get(projectID);
				// With several documents, each one goes on its own line under a shared heading. A
				// single document is written as one sentence.
				if (documentDetails.size() > 1) {
					hsb.append("Following documents were downloaded").append(fromString).append(":");
					for (String documentName : documentDetails.keySet()) {
						DocVersion docVersion = documentDetails.get(documentName);
						hsb.addNewLine();
						appendDocumentVersionDetails(hsb, documentName, docVersion);
					}
				} else {
					// This branch assumes every project map holds at least one document; an empty
					// map would make next() throw NoSuchElementException.
					String documentName = documentDetails.keySet().iterator().next();
					DocVersion docVersion = documentDetails.get(documentName);
					appendDocumentVersionDetails(hsb, documentName, docVersion);
					hsb.append(" was downloaded").append(fromString);
				}
				return getHistoryRecord(event.getOperator(), event.getEventId(), projectID, null, null, hsb.toString());
			});
		}

		//Second create docVersionHistory records for each doc version, mark it as non-fire if we are already adding a project level record
		Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
		List<DownloadedDocumentData> dlDocDataList = event.getDownloadedDocuments();
		dlDocDataList.forEach(dlDocData -> {
			// Unlike the project records, this builder gets no date format.
			HistoryStringBuilder hsb = new HistoryStringBuilder();
			appendDocumentVersionDetails(hsb, dlDocData.getDocumentName(), dlDocData.getDocVersion());
			hsb.append(" was downloaded").append(fromString);
			hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dlDocData.getDocVersion().getObjectID(), hsb, fireHistoryDocVersionIDs.get(dlDocData.getDocVersion().getObjectID())));

		});
		// Project records are queued before document records, and both kinds go into a single
		// executeWithinTransaction call.
		executeWithinTransaction(hrcList);
	}

	@Override
	public void onQualityInspectionUserReviewAddedEvent(QualityInspectionUserReviewAddedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addCreated(hsb, event));
	}

	@Override
	public void onQualityInspectionUserReviewChangedEvent(QualityInspectionUserReviewChangedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addChanged(hsb, event));
	}

	@Override
	public void onQualityInspectionUserReviewDeletedEvent(QualityInspectionUserReviewDeletedEvent event) {
		onQualityInspectionUserReviewEvent(event, (hsb) -> QualityInspectionUserReviewWriterUtil.get().addDeleted(hsb, event));
	}

	/**
	 * One project record is written per project ID, all with the same doc version ID and the same
	 * formatted text. An empty project list queues nothing.
	 */
	private void onQualityInspectionUserReviewEvent(QualityInspectionUserReviewEvent event, EventFormatter eventFormatter) {
		LinkedList<HistoryManager> historyManagers = new LinkedList<>();
		for (String projectID : event.getProjectIds()) {
			historyManagers.add((ProjectHistoryManager) (ctx, dateFormat) -> {
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
				// The formatter appends the review-specific text (created, changed or deleted) to
				// the builder of each project.
				eventFormatter.append(hsb);
				return getHistoryRecord(event.getOperator(), event.getEventId(), projectID, event.getDocVersionId(), null, hsb.toString());
			});
		}
		executeWithinTransaction(historyManagers);
	}

}

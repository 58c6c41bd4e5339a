package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.UserApproverAssignment;
import com.dorviza.webcenter.audittrail.system.SystemHistory;
import com.dorviza.webcenter.cache.ConnectionWorkflowCache;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.MultiProjectContextEvent;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalStatusEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.history.system.SystemHistoryDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ApprovalStatusDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.root.ProjectWcEventMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.Nullable;
import jakarta.annotation.PostConstruct;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {
	private static final Logger _logger = LogMgr.getLogger(ProjectHistoryListener.class);

	public static final String JNDI_NAME = "ProjectHistoryListener";

	private final String BASE64_PATTERN = "src=.*data:image/.*;base64,[^\"']*(\"|')";
	private final String BASE64_REPLACEMENT = "src=\"base64 encoded image\"";
	private final String IMG_TAG = "<img";
	private final int MAX_MSG_LENGTH_BEFORE_SPLIT = 80;
	private EjbSetup _setupUtil = new EjbSetup();

	private enum ProjectLifeCycleType {
		IMPORTED("00001_0000000173", "imported"),
		RESTORED("00001_0000000174", "restored"),
		CREATED("00001_0000000175", "created"),
		DELETED("00001_0000000176", "deleted");

		private final String eventID;
		private final String label;

		ProjectLifeCycleType(String eventID, String label) {
			this.eventID = eventID;
			this.label = label;
		}

		public String getEventID() {
			return eventID;
		}

		public String getLabel() {
			return label;
		}
	}

	private interface HistoryManager {
		void addToHistory(AppContext ctx);
	}

	/**
	 * Implementors supply only the record. Building, synchronizing and writing it, plus error
	 * wrapping, come from the default addToHistory.
	 */
	@FunctionalInterface
	private interface ProjectHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// project history record
		public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception;

		// Adds a new project history record for the event which describes the action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			ProjectHistory projectHistory;
			try {
				// Creates history record
				projectHistory = constructHistoryString(ctx, "MMM dd, yyyy 'at' K:mm a");
				// Triggers Synchronization
				synchronizeProject(ctx, projectHistory);
				// Write data to the database
				writeToDB(ctx, projectHistory);
			} catch (UnsupportedEncodingException e) {
				// The subclasses are caught before Exception so each one maps to its own error
				// tag. Every failure leaves this method as WebCenterRemoteException.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"ProjectHistoryManager::addToHistory", e);
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
						"ProjectHistoryManager::addToHistory", e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
						"ProjectHistoryManager::addToHistory", e);
			}
		}

		// Trigger Synchronization
		default void synchronizeProject(AppContext ctx, ProjectHistory projectHistory)
				throws IllegalArgumentException, Exception {
			// A null record skips synchronization, so managers may return null to record nothing.
			// The value sent for synchronization has its "<br/>" separators removed.
			if (ConnectionWorkflowCache.workflowConfigsExist(ctx) && null != projectHistory) {
				if (new ProjectWcEventMgrDB().isFireProjectEvent(ctx, projectHistory.getProjectID(), null,
						projectHistory.getEventID(), 3)) {
					ExportProject.executeSynchronisation(ctx, projectHistory.getProjectID(), null,
							projectHistory.getDocVersionID(), projectHistory.getEventID(),
							projectHistory.getNewValue().replace("<br/>", ""), null, null, false);
				}
			}
		}

		// Write data to the database
		default void writeToDB(AppContext ctx, ProjectHistory projectHistory)
				throws UnsupportedEncodingException, SQLException, Exception {
			// Writes only when the project is set to fire this event (flag 1) and the new value is
			// non-empty. Otherwise the event leaves no project history record.
			if (projectHistory != null && new ProjectWcEventMgrDB().isFireProjectEvent(ctx,
					projectHistory.getProjectID(), projectHistory.getEventID(), 1)) {
				// Validates if there is something to write
				if (StringUtils.checkForValue(projectHistory.getNewValue())) {
					projectHistory.setNewValue(projectHistory.getNewValue());
					HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), projectHistory);

				}
			}
		}
	}

	/**
	 * Implementors supply only the SystemHistory. The ID and insert are handled in addToHistory.
	 */
	@FunctionalInterface
	private interface SystemHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// system history record
		public SystemHistory constructHistory(AppContext ctx, String dateFormat);

		// Adds a new system history record for the event which describes action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			try {
				SystemHistory history = constructHistory(ctx, "MMM dd, yyyy 'at' K:mm a");
				// Each system history record gets a fresh ID from the site's generator before the
				// insert.
				String id = ctx.getIdGenerator().getNextSystemHistoryID(ctx.getSiteID());
				new SystemHistoryDB().insert(ctx, id, history);
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}

	/**
	 * Implementors return the record together with its fire flag, which decides whether the record
	 * is written.
	 */
	private interface DocumentHistoryManager extends HistoryManager {
		// Method used to construct the string to be used in the new value field of the
		// project history record
		public DocumentHistory constructHistory(AppContext ctx, String dateFormat);

		// Adds a new project history record for the event which describes action
		// performed by the user.
		default void addToHistory(AppContext ctx) {
			try {
				DocumentHistory history = constructHistory(ctx, "MMM dd, yyyy 'at' K:mm a");
				ProjectHistory projectHistory = history.getHistory();
				// A document history record is written only when it exists, has a non-empty value
				// and is flagged to fire. Unlike project history, it is never synchronized.
				if (projectHistory != null && StringUtils.checkForValue(projectHistory.getNewValue())
						&& history.doFireHistory()) {
					projectHistory.setNewValue(projectHistory.getNewValue());
					HistoryUtil.chunkHistoryRecord(ctx, new ProjectHistoryDB(), projectHistory);
				}
			} catch (SQLException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
	}

	/**
	 * Pairs a project history record with whether history firing is enabled for its document
	 * version.
	 */
	private class DocumentHistory {
		private ProjectHistory history;
		private boolean fireHistoryEnabled;

		DocumentHistory(ProjectHistory history, boolean fireHistoryEnabled) {
			this.history = history;
			this.fireHistoryEnabled = fireHistoryEnabled;
		}

		ProjectHistory getHistory() {
			return history;
		}

		boolean doFireHistory() {
			return fireHistoryEnabled;
		}
	}

	@FunctionalInterface
	private interface EventFormatter {
		void append(HistoryStringBuilder hsb);
	}

	/**
	 * A failed environment setup fails bean creation with APP_CONTEXT_INIT_EXCEPTION.
	 */
	@PostConstruct
	public void ejbCreate() {

		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	private void executeWithinTransaction(ProjectHistoryManager recordConstructor) {
		executeWithinTransaction(Arrays.asList(recordConstructor));
	}

	/**
	 * Every listener callback goes through here. The bean manages its own transactions, so each
	 * event gets a fresh context and one transaction.
	 */
	private void executeWithinTransaction(Collection<? extends HistoryManager> recordConstructors) {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
				public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
					// Managers run in list order inside one withTransaction call on the context's
					// connection. The first one that throws stops the loop, so the managers after
					// it never add their records.
					recordConstructors.forEach(rc -> rc.addToHistory(ctx));
					return null;
				}
			});
		} catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"ProjectHistoryListener::executeWithinTransaction", e);
		} catch (WebCenterRemoteException e) {
			// Rethrown unchanged so the tag chosen inside addToHistory is kept instead of being
			// replaced by UNKNOWN_EXCEPTION.
			throw e;
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"ProjectHistoryListener::executeWithinTransaction", e);
		} finally {
			// Runs on success and on every failure path, so each event's connections are released
			// before the next event is handled.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Maps each document version to whether any of its projects has history enabled for the event.
	 * All project IDs are collected first so the lookup is one query. Example: A in {P1, P2} and B
	 * in {P3}, with P2 enabled, gives A=true and B=false. A null map gives an empty result.
	 */
	private Map<String, Boolean> getFireHistoryDocVersionsForMultiProjEvent(MultiProjectContextEvent event) {
		Map<String, Boolean> resultMap = new HashMap<String, Boolean>();
		Map<String, Set<String>> docVersionToProjsMap = event.getCtxDocVersionToProjectsMap();
		if (docVersionToProjsMap != null) {
			EjbSetup.withContextNoReturn(ctx -> {
				try {
					Set<String> allProjIDs = new HashSet<>();
					docVersionToProjsMap.values().forEach(projIDsSet -> {
						allProjIDs.addAll(projIDsSet);
					});
					Set<String> fireHistoryProjIDs = new ProjectWcEventMgrDB().getFireHistoryProjectsForEvent(ctx,
							allProjIDs, event.getEventId());
					for (String docVersionID : docVersionToProjsMap.keySet()) {
						resultMap.put(docVersionID, new Boolean(!Collections.disjoint(fireHistoryProjIDs,
								docVersionToProjsMap.get(docVersionID))));
					}
				} catch (SQLException e) {
					// The lambda cannot throw checked exceptions, so SQLException is wrapped here
					// with the SQL tag.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				}
			});
		}
		return resultMap;
	}

	private ProjectHistory getHistoryRecord(ProjectEvent event, HistoryStringBuilder newValue) {
		return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectId(), event.getDocVersionId(),
				event.getTaskId(), newValue.toString());
	}

	/**
	 * A discussion without a project ID gives null. ProjectHistoryManager then skips both
	 * synchronization and the write.
	 */
	private ProjectHistory getHistoryRecordForDiscussion(DiscussionEvent event, HistoryStringBuilder newValue) {
		return event.getProjectId() != null ? getHistoryRecord(event.getOperator(), event.getEventId(),
				event.getProjectId(), event.getDocVersionId(), event.getTaskId(), newValue.toString()) : null;
	}

	/**
	 * The project, document version and task IDs may be null. They are stored as given.
	 */
	private ProjectHistory getHistoryRecord(Operator operator, String eventID, @Nullable String projectID,
			@Nullable String docVersionID, @Nullable String taskID, String newValue) {
		ProjectHistory history = new ProjectHistory();
		history.setOperator(operator);
		history.setEventID(eventID);
		history.setProjectID(projectID);
		history.setNewValue(newValue);
		history.setDocVersionID(docVersionID);
		history.setTaskID(taskID);
		return history;
	}

	@Override
	public void onApprovalStartedEvent(ApprovalStartedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				Document document = event.getDocument();
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
				String stageName = dvai.getStageName();
				String documentName = document.getName();
				short documentVersion = dvai.getVersionCounter();

				// Without a stage name, the message refers to the approval cycle instead of a
				// stage.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("The approval ");
				if (StringUtils.checkForValue(stageName)) {
					hsb.append("stage \"").append(stageName).append("\" has been started on document \"");
				} else {
					hsb.append("cycle has been started on document \"");
				}
				hsb.append(documentName).append("\" version ").append(documentVersion);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onApprovalActionEvent(ApprovalActionEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder hsb = getApprovalHistoryMessage(event, dateFormat);
				return getHistoryRecord(event, hsb);
			}
		});
	}

	private HistoryStringBuilder getApprovalHistoryMessage(DocumentApprovalStatusEvent event, String dateFormat) {
		ApprovalEvent appEvent = event.getAppEvent();
		ApprovalStatus appStatus = event.getAppStatus();
		String documentName = event.getDocument().getName();
		short documentVersion = event.getDocVersionAppInfo().getVersionCounter();
		String appStatusString = ApprovalStatusDB.ApprovalTypeIDValues
				.getHumanReadableStringFromID(appStatus.getApprovalStatus());
		// The status is compared by its readable string, not its ID. A status whose string matches
		// the one for "00001_0000000002" gets no " with signature" suffix.
		boolean isPendingStatus = Objects.equals(appStatusString,
				ApprovalStatusDB.ApprovalTypeIDValues.getHumanReadableStringFromID("00001_0000000002"));
		String stageName = event.getDocVersionAppInfo().getStageName();
		String approvalComment = appStatus.getApprovalComment();
		String reasonsForRejection = appStatus.getReasonsForRejectionUserFriendly();

		HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
		hsb.append("User submitted status");
		hsb.append(" on Document \"").append(documentName).append("\" version ").append(documentVersion);
		if (StringUtils.checkForValue(stageName)) {
			hsb.append(", stage \"").append(stageName).append("\"");
		}
		if (StringUtils.checkForValue(appEvent.getpageRange())) {
			hsb.append(" page ").append(appEvent.getpageRange());
		}
		hsb.append(": ").append(appStatusString);

		// The signature is mentioned only for statuses other than the one flagged as pending.
		if (appEvent.isWithSignature() && !isPendingStatus) {
			hsb.append(" with signature");
		}
		hsb.append(".");

		// The comment is trimmed and ends with a period. Rejection reasons are trimmed but get no
		// closing period.
		if (StringUtils.checkForValue(approvalComment)) {
			hsb.append(" Comment: ").append(approvalComment.trim()).append(".");
		}

		if (StringUtils.checkForValue(reasonsForRejection)) {
			hsb.append(" Reasons for rejection: ").append(reasonsForRejection.trim());
		}

		// Each approver entry starts with "<br/>", so approver lines follow the status sentence on
		// separate lines.
		hsb.append(getApproverInformation(appEvent));
		return hsb;
	}

	/**
	 * Builds one block per approver. If the approver has a role, the block shows the role with its
	 * groups and direct assignment. Otherwise it has one line per group, or a "Direct Assignee"
	 * line. An approver with none of these adds nothing. An empty or missing approver list returns
	 * "".
	 */
	private String getApproverInformation(ApprovalEvent appEvent) {
		StringBuilder sb = new StringBuilder();
		if (CollectionUtils.checkForValue(appEvent.getApprovers())) {
			for (UserApproverAssignment approver : appEvent.getApprovers()) {
				if (null != approver.getApproverRole()) {
					sb.append("<br/>");
					sb.append("Approver Role: \"").append(approver.getApproverRole().getName()).append("\"");
					sb.append(" (").append(approver.getApprovalType().getName()).append(")");
					if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
						sb.append("<br/>- Member of ");
						// Chooses the singular or plural label based on the group count.
						if (approver.getApproverGroups().size() > 1) {
							sb.append("Groups \"");
						} else {
							sb.append("Group \"");
						}
						for (Group approverGroup : approver.getApproverGroups()) {
							sb.append(approverGroup.getName()).append(", ");
						}
						// Removes the trailing ", " left by the loop. Example: groups X and Y give
						// Groups "X, Y". This depends on the list having at least one group, which
						// the check above ensures.
						sb.replace(sb.length() - 2, sb.length(), "");
						sb.append("\"");
					}
					if (approver.isUserApprover()) {
						sb.append("<br/>- Direct Assignee");
					}
				} else if (CollectionUtils.checkForValue(approver.getApproverGroups())) {
					for (Group approverGroup : approver.getApproverGroups()) {
						sb.append("<br/>");
						sb.append("Approver Group: \"").append(approverGroup.getName()).append("\"");
						sb.append(" (").append(approver.getApprovalType().getName()).append(")");
					}
				} else if (approver.isUserApprover()) {
					sb.append("<br/>");
					sb.append("Direct Assignee");
					sb.append(" (").append(approver.getApprovalType().getName()).append(")");
				}
			}
		}
		return sb.toString();
	}

	@Override
	public void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				Document document = event.getDocument();
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();
				ApprovalEvent appEvent = event.getAppEvent();
				Timestamp newDueDate = appEvent.getNewDueDate();
				String documentName = document.getName();
				short documentVersion = dvai.getVersionCounter();
				String stageName = dvai.getStageName();

				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Due date was changed");
				// With no new due date, the message only says the date changed, without a target.
				if (newDueDate != null) {
					hsb.append(" to ").append(newDueDate);
				}
				hsb.append(" on document \"").append(documentName).append("\" version ").append(documentVersion);
				if (StringUtils.checkForValue(stageName)) {
					hsb.append(", stage ").append(stageName);
				}
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				HistoryStringBuilder sb = new HistoryStringBuilder(dateFormat)
						.append("The approval cycle on document \"").append(event.getDocument().getName())
						.append("\" version ").append(event.getDocVersionAppInfo().getVersionCounter())
						.append(" was finished");
				return getHistoryRecord(event, sb);
			}
		});
	}

	@Override
	public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) {
				DocVersionApprovalInfo dvai = event.getDocVersionAppInfo();

				// The stage part is empty when no stage name is set, so the sentence reads without
				// it.
				String stageNameString = StringUtils.checkForValue(dvai.getStageName())
						? ", stage \"" + dvai.getStageName() + "\""
						: "";

				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
						.append("The approval stage on document \"").append(event.getDocument().getName())
						.append("\" version ").append(dvai.getVersionCounter()).append(stageNameString);

				hsb.append(" was finished");
				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onApprovalStoppedEvent(ApprovalStoppedEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Approval cycle on document \"")
						.append(event.getDocument().getName()).append("\" was stopped"));
			}
		});
	}
}

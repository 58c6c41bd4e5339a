package com.dorviza.webcenter.history;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalForwardEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalRevokeEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRevokeViewerLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionShareViewerLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyAddedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationReplyDeletedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentAnnotationResolvedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentDocumentVersionAcceptedEvent;
import com.dorviza.webcenter.eventbus.event.document.StructuredContentRevertCopyLocalEvent;
import com.dorviza.webcenter.eventbus.event.project.DefaultProjectNotificationsRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreationEndedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectModifiedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.FontoAnnotation;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationMetadata;
import com.dorviza.webcenter.structuredcontent.FontoAnnotationReply;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Stateless bean with bean-managed transactions: every handler builds one HTML history string and
 * hands it to executeWithinTransaction, which runs the builder callback.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

	/**
	 * Encodes plain text so it is shown literally within the HTML history string.
	 */
	private static String escapeHtml(final String text) {
		// Null passes through unchanged, so callers may hand in absent names.
		if (text == null)
			return null;
		// Each character is replaced on its own, so "&" in the input never double-escapes the
		// entities written for other characters. Both quote kinds are encoded so user text cannot
		// open tags or end a quoted attribute. The buffer starts at the input length and grows
		// when escapes are added.
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Appends the original approver (role/group and its group) and the current
	 * approver (user or group) to the history string.
	 */
	private void appendApprover(final HistoryStringBuilder hsb, final AppContext ctx, final ComplexStageApprover approver) {
		UserDB userDB = new UserDB();
		GroupDB groupDB = new GroupDB();
		hsb.append("<br/>").append("Approval forwarded for Approvers:");
		hsb.append("<br/> - Approver");
		try {
			User user = new User();
			Group group = new Group();
			Group orgGroup = new Group();
			final String originalAppID = approver.originalApproverID();
			// An original approver is listed only when its ID is well-formed, its type is non-zero
			// and the group loads.
			if (IdGenerator.isIDFormat(originalAppID) && approver.originalApproverType() != 0
					&& groupDB.load(ctx, originalAppID, orgGroup)) {
				if (orgGroup.isRole())
					hsb.append(" Role \"" + escapeHtml(orgGroup.getName()) + "\", ");
				else
					hsb.append(" Group \"" + escapeHtml(orgGroup.getName()) + "\", ");
			}
			final String orgGroupID = approver.originalApproverGroupID();
			// The group line is skipped when it names the same ID as the original approver, so one
			// group is not listed twice. orgGroup is reused as the load target and is overwritten
			// here.
			if (IdGenerator.isIDFormat(orgGroupID) && !Objects.equals(originalAppID, orgGroupID)
					&& groupDB.load(ctx, orgGroupID, orgGroup)) {
				hsb.append(" Group \"" + escapeHtml(orgGroup.getName()) + "\", ");
			}
			if (approver.isUserApprover()) {
				final String userID = approver.approverUserID();
				if (userDB.load(ctx, userID, user))
					hsb.append(" User \"" + escapeHtml(user.getDisplayNameAndUserId()) + "\"");
			}
			else {
				groupDB.load(ctx, approver.approverGroupID(), group);
				if (!group.isRole())
					hsb.append(" Group \"" + escapeHtml(group.getName()) + "\"");
				else
					// drop the trailing ", "
					hsb.setLength(hsb.length() - 2);
			}
			return;
		}
		catch (SQLException e) {
			// Database failures surface to the caller as WebCenterRemoteException rather than as a
			// partial history line.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"ProjectHistoryManager::appendApprovers", e);
		}
	}

	/**
	 * onDocShareViewerLinkEvent is the callback that handles the event thrown
	 * when the viewer link of a document version was shared.
	 * 
	 * @param event DocVersionShareViewerLinkEvent, An event containing sufficient
	 *              data to create a History String.
	 */
	@Override
	public void onDocShareViewerLinkEvent(final DocVersionShareViewerLinkEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				appendDocumentVersionDetails(hsb, event.getVersionView());

				hsb.append(" Viewer Link was shared ");
				appendUserDetails(hsb, false, event.getForwardedToUsers());

				if (event.getComment().isPresent())
					appendForwardComment(hsb, event.getComment().get());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocDeleteViewerLinkEvent is the callback that handles the event thrown
	 * when a shared/forwarded viewer link got revoked.
	 * 
	 * @param event DocVersionRevokeViewerLinkEvent, An event containing sufficient
	 *              data to create a History String.
	 */
	@Override
	public void onDocDeleteViewerLinkEvent(final DocVersionRevokeViewerLinkEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				appendDocumentVersionDetails(hsb, event.getVersionView());

				hsb.append(" Viewer Link was revoked for ");
				appendUserDetails(hsb, false, event.getRevokedForUser());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocForwardApprovalLinkEvent is the callback that handles the event thrown
	 * when an approval of a stage was forwarded to further users.
	 * 
	 * @param event DocumentApprovalForwardEvent, An event containing sufficient data to
	 *              create a History String.
	 */
	@Override
	public void onDocForwardApprovalLinkEvent(final DocumentApprovalForwardEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {

				final ComplexApprovalStage stage = event.getApprovalStage();
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				final String docName = event.getVersionView().getDoc().getName();
				final int version = event.getVersionView().getDocVersion().getVersionCounter();

				// The stage part is added only when the stage name has a value.
				hsb.append("The Approval for Document \"" + escapeHtml(docName) + "\" version " + version
						+ (StringUtils.checkForValue(stage.name()) ? " stage \"" + escapeHtml(stage.name()) + "\"" : "")
						+ " has been forwarded");

				if (event.getComment().isPresent())
					appendForwardComment(hsb, event.getComment().get());

				final ComplexStageApprover approver = event.getApprover();
				// The approval option is passed as the negation of the approver's active flag.
				appendForwardApprovalOption(hsb, !approver.isActive());

				// The approver block must follow the comment and option, and it must come before
				// the list of added users that it introduces.
				appendApprover(hsb, ctx, approver);
				hsb.append("<br/>Following Users were added as Approvers:");

				appendUserDetails(hsb, true, event.getForwardedToUsers());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	/**
	 * onDocRevokeApprovalLinkEvent is the callback that handles the event thrown
	 * when a forwarded approval got revoked.
	 * 
	 * @param event DocumentApprovalRevokeEvent, An event containing sufficient data to
	 *              create a History String.
	 */
	@Override
	public void onDocRevokeApprovalLinkEvent(final DocumentApprovalRevokeEvent event) {
		executeWithinTransaction(new ProjectHistoryManager() {
			@Override
			public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat)
					throws SQLException, Exception {
				final ComplexApprovalStage stage = event.getApprovalStage();
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				hsb.append("The Approval has been revoked for ");
				appendDocumentVersionDetails(hsb, event.getVersionView());

				// The stage is named only when it has a value, so unnamed stages read as the
				// document alone.
				if (StringUtils.checkForValue(stage.name()))
					hsb.append(" stage \"" + escapeHtml(stage.name()) + "\"");
				appendUserDetails(hsb, true, event.getRevokedForUser());

				return getHistoryRecord(event, hsb);
			}
		});
	}

	@Override
	public void onDefaultProjectNotificationsRestoredByImportEvent(final DefaultProjectNotificationsRestoredEvent event) {
		// The import and non-import events share one handler, which differs only in the "by
		// Import" suffix.
		onDefaultProjectNotificationsRestoredEvent(event, true);
	}

	@Override
	public void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent event) {
		onDefaultProjectNotificationsRestoredEvent(event, false);
	}

	private void onDefaultProjectNotificationsRestoredEvent(DefaultProjectNotificationsRestoredEvent event, boolean byImport) {
		executeWithinTransaction((ctx, dateFormat) -> {
				// Correct History String for the received event.
				HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

				// add the received event to the History String.
				hsb.append(String.format("Project Notifications Setup was reset to default %s", byImport ? "by Import" : ""));

				return getHistoryRecord(event, hsb);
		});
	}

	private DocumentHistoryManager getDocHistoryMgr(final Operator operator, final String eventID, final String docVersionID, final HistoryStringBuilder hsb, final boolean doFireHistory) {
		// hsb.toString() runs when the returned manager is invoked, not when it is created, so
		// text appended to hsb after this call is still included.
		return (ctx, dateformat) -> new DocumentHistory(getHistoryRecord(operator, eventID, null, docVersionID, null, hsb.toString()), doFireHistory);
	}

	/**
	 * Project creation ends without a history entry from this listener.
	 */
	@Override
	public void onProjectCreationEndedEvent(final ProjectCreationEndedEvent event) {
	}

	/**
	 * Project modifications add no history entry from this listener.
	 */
	@Override
	public void onProjectModifiedEvent(final ProjectModifiedEvent event) {
	}

////////////////////////////////// Structured Content //////////////////////////////////////////////////

	private void addAnnotationOriginalText(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		if (!annotation.isGlobalComment()) {
			String originalText = annotation.getOriginalText();
			// Texts over 100 characters keep the first 75 and last 25 around a marker. A
			// 150-character text gives characters 0–74, "... (truncated) ..." and then characters
			// 125–149. A text of exactly 100 characters is kept whole.
			if (originalText.length() > 100) originalText = originalText.substring(0, 75) + "... (truncated) ..." + originalText.substring(originalText.length() - 25, originalText.length());
			hsb.addNewLineWithDash().append("Original Text \"").append(escapeHtml(originalText)).append("\"");

		}
	}

	private void addAnnotation(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		hsb.append("Annotation [").append(annotation.getIndex()).append("]");
	}

	private void addAnnotationComment(final HistoryStringBuilder hsb, final FontoAnnotation annotation) {
		final FontoAnnotationMetadata metadata = annotation.getMetadata();
		// A resolved annotation reports the comment from its resolution metadata. The proposed
		// change always comes from the original metadata.
		final String comment = annotation.isResolved() ? annotation.getResolvedMetadata().getComment() : metadata.getComment();
		final String proposal = metadata.getProposedChange();

		// Nothing is written when both the comment and the proposal are empty.
		if (comment.length() > 0 || proposal.length() > 0) {
			if (annotation.isComment() || annotation.isGlobalComment()) {
				hsb.addNewLineWithDash().append("Comment \"").append(escapeHtml(comment)).append("\"");
			}
			else if (annotation.isProposal()) {
				// A resolved proposal shows only the resolution comment, not the proposed change
				// and motivation.
				if (annotation.isResolved()) {
					hsb.addNewLineWithDash().append("Comment \"").append(escapeHtml(comment)).append("\"");
				}
				else {
					hsb.addNewLineWithDash().append("Proposed change \"").append(escapeHtml(proposal)).append("\"");
					hsb.addNewLineWithDash().append("Motivation \"").append(escapeHtml(comment)).append("\"");
				}
			}
		}
	}

	@Override
	public void onStructuredContentAnnotationAddedEvent(final StructuredContentAnnotationAddedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationMetadata metadata = annotation.getMetadata();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat).append("New ");

			addAnnotation(hsb, annotation);
			hsb.append(" added to ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			addAnnotationOriginalText(hsb, annotation);
			addAnnotationComment(hsb, annotation);
			// Proposals print the fixed word "proposal" instead of their stored comment type.
			hsb.addNewLineWithDash().append("Type: ").append(annotation.isProposal() ? "proposal" : escapeHtml(metadata.getCommentType()));

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentAnnotationChangedEvent(final StructuredContentAnnotationChangedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation newAnnotation = event.getNewAnnotation();
			final FontoAnnotationMetadata newMetadata = newAnnotation.getMetadata();
			final FontoAnnotationMetadata oldMetadata = event.getOldAnnotation().getMetadata();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, newAnnotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was changed");

			// Comment lines are added only when the comment or the proposal actually changed.
			// Objects.equals treats two nulls as equal.
			if (!Objects.equals(newMetadata.getComment(), oldMetadata.getComment()) ||
					!Objects.equals(newMetadata.getProposedChange(), oldMetadata.getProposedChange())) {
				addAnnotationComment(hsb, newAnnotation);
			}
			// The type line appears only when the comment type changed. A proposal always prints
			// the fixed word "proposal".
			if (!Objects.equals(newMetadata.getCommentType(), oldMetadata.getCommentType())) {
				hsb.addNewLineWithDash().append("Type: ").append(newAnnotation.isProposal() ? "proposal" : escapeHtml(newMetadata.getCommentType()));
			}

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentAnnotationResolvedEvent(final StructuredContentAnnotationResolvedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			// Accepted or rejected is read from the resolution metadata, not from the annotation's
			// original metadata.
			final FontoAnnotationMetadata metadata = annotation.getResolvedMetadata();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was ");

			if (metadata.isAccepted())
				hsb.append("accepted");
			else
				hsb.append("rejected");

			addAnnotationComment(hsb, annotation);

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentAnnotationDeletedEvent(final StructuredContentAnnotationDeletedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was deleted");

			return getHistoryRecord(event, hsb);
		});
	}

	private void addFontoAnnotationReply(final HistoryStringBuilder hsb, final FontoAnnotation annotation, final FontoAnnotationReply reply) {
		// Replies are labelled by annotation index and reply index: annotation 3, reply 2 gives
		// "Reply [3.2]".
		hsb.append("Reply [").append(annotation.getIndex()).append(".").append(reply.getIndex()).append("]");
	}

	@Override
	public void onStructuredContentAnnotationReplyAddedEvent(final StructuredContentAnnotationReplyAddedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply reply = event.getReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat).append("New ");

			addFontoAnnotationReply(hsb, annotation, reply);
			hsb.append(" was added to ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			// The reply text Optional must be present; an empty one throws NoSuchElementException
			// and no record is built.
			hsb.addNewLineWithDash().append("Reply \"").append(escapeHtml(reply.getReply().get())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentAnnotationReplyChangedEvent(final StructuredContentAnnotationReplyChangedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply newReply = event.getNewReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addFontoAnnotationReply(hsb, annotation, newReply);
			hsb.append(" on ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was changed");

			// The changed reply must carry text, for the same reason as for added replies.
			hsb.addNewLineWithDash().append("Reply \"").append(escapeHtml(newReply.getReply().get())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentAnnotationReplyDeletedEvent(final StructuredContentAnnotationReplyDeletedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final FontoAnnotation annotation = event.getAnnotation();
			final FontoAnnotationReply reply = event.getReply();
			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			addFontoAnnotationReply(hsb, annotation, reply);
			hsb.append(" on ");
			addAnnotation(hsb, annotation);
			hsb.append(" on ");
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());

			hsb.append(" was deleted");

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentDocumentVersionAcceptedEvent(
			final StructuredContentDocumentVersionAcceptedEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final String acceptedVersionNumber = event.getAcceptedVersionNumber();
			final Document refereeDoc = event.getRefereeDocument();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			// Passing null for the version writes only the document name.
			appendDocumentVersionDetails(hsb, event.getDocument().getName(), null);

			hsb.addNewLineWithDash().append(" Confirmed Version ").append(escapeHtml(acceptedVersionNumber)).append(" of Document: ")
					.append("\"").append(escapeHtml(refereeDoc.getName())).append("\" ").append(" (DocId: ")
					.append(refereeDoc.getObjectID()).append(")");
			// The referee document's last version index is recorded next to the confirmed version,
			// so both can be compared in the history.
			hsb.addNewLineWithDash().append(" Latest Version: ").append(refereeDoc.getLastVersionIndex());

			return getHistoryRecord(event, hsb);
		});
	}

	@Override
	public void onStructuredContentRevertCopyLocalEvent(final StructuredContentRevertCopyLocalEvent event) {
		executeWithinTransaction((ctx, dateformat) -> {
			final Document oldDoc = event.getDocVersionRevertedTo();
			final Document newDoc = event.getDocRevertedTo();
			final Document document = event.getDocument();

			final HistoryStringBuilder hsb = new HistoryStringBuilder(dateformat);

			// Revert entries name the document without a version, then show the old and new
			// document names on a dashed line.
			appendDocumentVersionDetails(hsb, document.getName(), null);

			hsb.addNewLineWithDash().append("\"").append(escapeHtml(oldDoc.getName())).append("\"").append(" was reverted to ")
					.append("\"").append(escapeHtml(newDoc.getName())).append("\"");

			return getHistoryRecord(event, hsb);
		});
	}

////////////////////////////////// End of Structured Content //////////////////////////////////////////////////
}

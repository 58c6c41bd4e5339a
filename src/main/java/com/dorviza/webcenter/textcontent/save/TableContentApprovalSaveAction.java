/*
 * Sets the approval state of a table content document to newState. applyTo first requires manage
 * rights. For a TableContent it also requires a save based on the latest version before calling
 * setState. Content that is a TextContent but not a TableContent is logged and rejected with
 * UnsupportedOperationException. After a state change the action marks itself applied and records
 * a version comment naming the new state.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TableContentApprovalSaveAction extends ContentSaveAction {

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> hasManage = content.canManage();
		if (hasManage.getLeft()) {
			// TableContent is tested first, so the TextContent branch only sees content that is
			// not a TableContent.
			if (content instanceof TableContent) {
				if (saveContext.isSaveBasedOnLatestVersion()) {
					TableContent tableContent = (TableContent) content;
					tableContent.setState(newState);
				} else {
					throw new TextContentSaveFailureException(
							ContentErrorTags.CONTENT_APPROVAL_NOT_LATEST.parameterize(content.getContentId()));
				}

			} else if (content instanceof TextContent) {
				_logger.log(Level.SEVERE, "This operation is only allowed for table content documents.");
				throw new UnsupportedOperationException("This operation is only allowed for table content documents.");
			}
			successfullApplied = true;
			comment = generateVersionComment("state",
					newState.toString(), null);
			return content;
		} else {
			// The ErrorTag returned by canManage is passed along, so the exception carries the
			// reason the manage right was denied.
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
					hasManage.getRight());
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	private static final long serialVersionUID = -2338026211854511248L;
	public static final String TYPE = "TableContentApprovalSaveAction";
	/**
	 * Starts as DRAFT, so unless it is set otherwise, applying the action returns the table to
	 * draft.
	 */
	private ContentState newState = ContentState.DRAFT;
	private transient boolean successfullApplied = false;
	private static final transient short precedence = 90;

	@Override
	public short getPrecedence() {
		return precedence;
	}

	private transient String comment;

	@Override
	public String getVersionComment() {
		return comment;
	}

	private static Logger _logger = LogMgr.getLogger(TableContentApprovalSaveAction.class);

}

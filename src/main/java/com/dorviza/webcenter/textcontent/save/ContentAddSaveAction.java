/*
 * Adds a new row to a table content document. applyTo lets the user through with either the add
 * right for newElementLanguage or manage rights on the table, and rejects a save that is not based
 * on the latest version. It then appends a new draft TableTextContent built from the
 * newElementType and newInstanceId fields to the table's text contents. The success flag and
 * version comment it sets are read afterwards through isSuccessFullyApplied and getVersionComment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.Date;

public class ContentAddSaveAction extends ContentSaveAction {

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		// The cast assumes callers only pass a TableContent; any other Content fails with
		// ClassCastException before any permission check.
		TableContent tableContent = (TableContent) content;
		Pair<Boolean, ErrorTag> hasManage = tableContent.canManage();
		Pair<Boolean, ErrorTag> hasAdd = tableContent.canAdd(newElementLanguage);

		// Permission is checked before the version, so a user without rights gets the permission
		// error even on a stale save.
		if (hasAdd.getLeft() || hasManage.getLeft()) {
			if (!saveContext.isSaveBasedOnLatestVersion()) {
				throw new TextContentSaveFailureException(
						ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(content.getContentId()));
			}
			TableTextContent newContent = new TableTextContent();
			newContent.setUpdated(new Date());
			newContent.setState(ContentState.DRAFT);
			newContent.setParentTable(tableContent);
			newContent.setElementType(newElementType);
			// A null or non-numeric id such as "12a" throws NumberFormatException before the row
			// is added to the table.
			newContent.setInstanceId(Integer.parseInt(newInstanceId));
			tableContent.getTextContents().add(newContent);
			successfullApplied = true;
			comment = generateVersionComment("ElementType Added", newElementType,
					null);
			return content;
		} else {
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(newElementLanguage));
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	private static final long serialVersionUID = -1654458831481545321L;
	public static final String TYPE = "ContentAddSaveAction";
	private String newElementType;
	private String newInstanceId;
	private String newElementLanguage;
	private transient boolean successfullApplied = false;

	private static final transient short precedence = 35;

	@Override
	public short getPrecedence() {
		return precedence;
	}

	private transient String comment;

	@Override
	public String getVersionComment() {
		return comment;
	}
}

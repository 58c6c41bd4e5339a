/*
 * Applies the stored new layout type to a table content during a save, but only when the content's
 * manage check passes; otherwise it throws a save failure carrying the content id and the check's
 * error tag. The success flag and version comment set here are what the overridden getters later
 * return.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.dorviza.webcenter.textcontent.TableContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Saves the table layout type of the table content.
 * 
 */
public class TableContentLayoutTypeSaveAction extends TableContentSaveAction {

	private static final long serialVersionUID = -827525463543709191L;
	public static final String TYPE = "TableContentLayoutTypeSaveAction";
	private static final transient short precedence = 21;

	private ContentLayoutType newLayoutType;

	/**
	 * Transient, so a deserialized action reports false until applyTo runs again.
	 */
	private transient boolean successfullApplied = false;
	private transient String versionComment;

	@Override
	public void applyTo(TableContent tableContent, SaveContext context) {
		Pair<Boolean, ErrorTag> canManage = tableContent.canManage();
		if (canManage.getLeft()) {

			ContentLayoutType oldLayoutType = tableContent.getLayoutType();
			// The setter is skipped when the type is unchanged, yet the flag and comment below are
			// still set, so an unchanged layout still counts as applied.
			if (newLayoutType != oldLayoutType) {
				tableContent.setLayoutType(newLayoutType);
			}

			successfullApplied = true;
			versionComment = generateVersionComment("layoutType", newLayoutType.getValue(), null);

		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(tableContent.getContentId()),
					canManage.getRight());
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	@Override
	public String getVersionComment() {
		return versionComment;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}

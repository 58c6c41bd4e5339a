/*
 * Updates the maxChars value of a text content when a non-null new value differs from the current
 * one. The content must be manageable and the save must be based on the latest version, or applyTo
 * throws a save failure. On success it records the flag and a version comment naming the new value
 * for the getters.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action which update the maxChars value of a TextContent
 */
public class TextContentMaxCharSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = 8395641207932752891L;
	public static final String TYPE = "TextContentMaxCharSaveAction";
	/**
	 * the precedence of this save action
	 */
	private static final transient short precedence = 20;

	private String newMaxChars;
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {

		// A null new value means no change is requested, so no permission or version check runs
		// and nothing is thrown.
		if (null != newMaxChars && !newMaxChars.equals(textContent.getMaxChars())) {

			// Checked only once a real change is pending; the pair's right side supplies the error
			// detail.
			final Pair<Boolean, ErrorTag> canManage = textContent.canManage();
			if (!canManage.getLeft()) {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(textContent.getContentId()),
						canManage.getRight());
			}
			// Saves built on an older version are refused so a newer maxChars value is not
			// overwritten.
			if (saveContext.isSaveBasedOnLatestVersion()) {
				textContent.setMaxChars(newMaxChars);
				successfullApplied = true;
				comment = generateVersionComment("maxchars", newMaxChars, null);
			} else {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(textContent.getContentId()));
			}

		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	@Override
	public String getVersionComment() {
		return comment;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}

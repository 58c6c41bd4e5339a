/*
 * Changes a text content's element type when the new value differs from the current one, the
 * content is manageable and the save is based on the latest version. An unchanged value makes
 * applyTo do nothing at all, without any permission or version check. Success sets a version
 * comment and also reports that the thumbnail needs updating.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action which update the elementtype of a TextContent
 */
public class TextContentElementTypeSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = 8395641207932752890L;
	public static final String TYPE = "TextContentElementTypeSaveAction";

	private static final transient short precedence = 30;

	private String newElementType;
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {

		// The new type must be non-null, since equals is called on it.
		if (!newElementType.equals(textContent.getElementType())) {

			// Permission is checked only after a change is detected; a refused manage right throws
			// with the tag from the pair's right side.
			final Pair<Boolean, ErrorTag> canManage = textContent.canManage();
			if (!canManage.getLeft()) {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(textContent.getContentId()),
						canManage.getRight());
			}
			// A save based on an older version is rejected rather than overwriting a newer element
			// type.
			if (saveContext.isSaveBasedOnLatestVersion()) {
				textContent.setElementType(newElementType);
				successfullApplied = true;
				comment = generateVersionComment("elementtype", newElementType, null);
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
	public boolean doesThumbnailRequireUpdate() {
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

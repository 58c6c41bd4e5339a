/*
 * Removes the content element for one language from a text content. The checks run in a fixed
 * order: manage permission, then whether the save is based on the latest version, then whether an
 * element exists for the language, each failing with its own error tag. The success flag takes the
 * result of the removal, and a version comment naming the element type and language is generated
 * whenever an element was found.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

/**
 * Action to remove a language/translation from the Content.
 */
public class TextContentRemoveElementSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentRemoveElementSaveAction";
	/**
	 * the precedence of this saveaction
	 */
	private static final transient short precedence = 65;

	/**
	 * Key passed to getElementForLanguage to find the element to remove.
	 */
	private String language;
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {
		final Pair<Boolean, ErrorTag> canManage = textContent.canManage();
		if (canManage.getLeft()) {
			if (saveContext.isSaveBasedOnLatestVersion()) {
				// No element for the language is treated as already removed and reported as a
				// failure, not ignored.
				TextContentElement foundElement = textContent.getElementForLanguage(language);
				if (foundElement != null) {
					// The flag takes removeElement's own result, so a removal that reports false
					// leaves the action unsuccessful.
					successfullApplied = textContent.removeElement(foundElement);
					// Generated whenever an element was found, even if the removal returned false.
					comment = generateVersionComment("deletion", textContent.getElementType(), language);
				} else {
					throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENT_LANG_ALREADY_REMOVED.parameterize(textContent.getContentId()));
				}
			} else {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(textContent.getContentId()));
			}
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(textContent.getContentId()), canManage.getRight());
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

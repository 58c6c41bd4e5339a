/*
 * Changes the text type of a content document, which only users with manage rights may do. applyTo
 * calls updateType only when the type actually differs. When the old type was SMARTNAME it flags
 * the save context that smart-name text was updated. The action is marked applied and a version
 * comment naming the new type is recorded even when the type did not change.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentTextTypeSaveAction extends ContentSaveAction {

	@Override
	public Content applyTo(Content content, SaveContext saveContext) {
		/*
		 * Only users with manage rights can change the content type
		 */
		Pair<Boolean, ErrorTag> hasManage = content.canManage();
		if (hasManage.getLeft()) {
			ContentTextType oldTextType = content.getType();
			// Enum identity comparison; setting SMARTNAME on a SMARTNAME document changes nothing
			// and does not raise the smart-name flag.
			if (newTextType != oldTextType) {
				content.updateType(newTextType);
				if (oldTextType == ContentTextType.SMARTNAME) {
					saveContext.setSmartNameTextUpdated(true);
				}
			}
			successfullApplied = true;
			comment = generateVersionComment("type", newTextType.toString(), null);
			return content;
		} else {
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
					hasManage.getRight());
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	private static final long serialVersionUID = 2695179594952095249L;

	public static final String TYPE = "ContentTextTypeSaveAction";

	/**
	 * Starts as RICHTEXT, so unless it is set to null, toString() for the version comment always
	 * has a value.
	 */
	private ContentTextType newTextType = ContentTextType.RICHTEXT;

	private transient boolean successfullApplied = false;
	private static final transient short precedence = 10;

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

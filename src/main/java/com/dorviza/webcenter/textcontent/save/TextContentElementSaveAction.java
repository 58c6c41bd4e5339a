package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;

/**
 * A save action on one element (one language) of a text content. The element is named by its
 * content id ("contentId_language"); whether it is the master element comes with the action, so
 * actions can be ordered before they are applied.
 */
public abstract class TextContentElementSaveAction extends TextContentSaveAction {

	private static final long serialVersionUID = -8012815716432571563L;

	private String affectedTextContentElement;

	private boolean onMaster;

	@Override
	public void applyTo(TextContent input, SaveContext saveContext) {
		TextContentElement element = input.getElement(affectedTextContentElement);
		if (element == null) {
			throw new TextContentSaveFailureException(ContentErrorTags.ELEMENT_NOT_PART_OF_TEXTCONTENT.parameterize(affectedTextContentElement));
		}
		applyTo(element, saveContext);
	}

	public abstract void applyTo(TextContentElement element, SaveContext saveContext);

	/** The content id of the element the action is on. */
	public String getAffectedTextContentElement() {
		return affectedTextContentElement;
	}

	public boolean isOnMaster() {
		return onMaster;
	}
}

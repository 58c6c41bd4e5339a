/*
 * Adds a new language element to a text content document. applyTo requires the add right for the
 * language and a save based on the latest version. An invariant document accepts only a master
 * element; in that case a warning is logged and nothing changes. A language that is already
 * present is rejected. Otherwise a draft element is created, attached, given text data from
 * getTextData, and reported to the save context as seen by the user. getTextData builds empty text
 * data of the document's type and fills it from textDataString. When inheritance is enabled it
 * copies the text or smart name from the inheritContentFrom element before updating inherited
 * content.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextContentAddElementSaveAction extends TextContentSaveAction {

	@Override
	public void applyTo(TextContent textContent, SaveContext saveContext) {
		Pair<Boolean, ErrorTag> hasAdd = textContent.canAdd(language);

		if (hasAdd.getLeft()) {
			if (saveContext.isSaveBasedOnLatestVersion()) {
				// A master element may be added even to invariant content, and a non-master
				// element only to content that is not invariant. Otherwise the action only logs a
				// warning, so successfullApplied stays false and no version comment is set.
				if (isMaster || !textContent.isInvariant()) {
					TextContentElement foundElement = textContent.getElementForLanguage(language);

					if (foundElement != null) {
						throw new TextContentSaveFailureException(
								ContentErrorTags.TEXTCONTENT_LANG_ALREADY_ADDED.parameterize(language));
					} else {
						foundElement = new TextContentElement(textContent);
						foundElement.setLanguage(language);
						foundElement.setMaster(isMaster);
						foundElement.setCreated(new Date());
						foundElement.setUpdated(new Date());
						foundElement.setInheritContentFrom(inheritContentFrom);
						textContent.addElement(foundElement);
						foundElement.setState(ContentState.DRAFT);
						TextData textData = getTextData(saveContext, textContent, foundElement);
						textData.setUser(saveContext.getUserDisplayString());
						foundElement.setTextData(textData);
						// Runs after the user display string is set, so the save context records
						// the text data as it is finally stored on the element.
						saveContext.userHasSeenTextData(foundElement.getContentId(), textData);

					}
					successfullApplied = true;
					comment = generateVersionComment("add",
							textContent.getElementType(), language);

				} else {
					_logger.log(Level.WARNING, "Content is marked as invariant and language can not be added to this.");
				}
			} else {
				throw new TextContentSaveFailureException(
						ContentErrorTags.CONTENT_ACTION_NOT_LATEST.parameterize(textContent.getContentId()));
			}
		} else {
			throw new TextContentSaveFailureException(
					ContentErrorTags.CONTENT_OPERATION_NO_ADD_PERMISSION.parameterize(language));
		}
	}

	private TextData getTextData(SaveContext saveContext, TextContent textContent,
			TextContentElement foundElement) {
		TextData textData = null;
		// Any type other than SMARTNAME or RICHTEXT falls back to plain text data.
		if (ContentTextType.SMARTNAME == textContent.getType()) {
			textData = TextData.createEmptySmartNameTextData();
		} else if (ContentTextType.RICHTEXT == textContent.getType()) {
			textData = TextData.createEmptyRichTextData();
		} else {
			textData = TextData.createEmptyPlainTextData();
		}

		// An explicit text string is applied first. For non-smart-name types it is overwritten
		// below when content is inherited from an element that has text data.
		if (textDataString != null) {
			textData.setTextDataString(textDataString);
		}

		// Without inheritance enabled, inheritContentFrom only stays stored on the element and no
		// text is copied.
		if (!textContent.isAllowInheritContentEnabled()) {
			return textData;
		}

		TextContentElement inheritFromElement = textContent.getElementForLanguage(inheritContentFrom);
		// Nothing is inherited when the source language has no element or its element has no text
		// data; the new element then keeps the empty or explicit text.
		if (null != inheritFromElement && null != inheritFromElement.getTextData()) {
			TextData textDataToInherit = inheritFromElement.getTextData();
			if (ContentTextType.SMARTNAME == textContent.getType()) {
				TextDataSmartName inheritedTextData = (TextDataSmartName) textDataToInherit;
				TextDataSmartName smartTextData = (TextDataSmartName) textData;

				smartTextData.setSmartName(inheritedTextData.getSmartName());
				smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
				resolveSmartText(saveContext, foundElement, smartTextData);
			} else {
				textData.setTextDataString(textDataToInherit.getTextDataString());
			}

			// A new empty list is passed in, and its contents after the call are not used here.
			List<TextContentElement> elements = new ArrayList<TextContentElement>();
			updateInheritedContent(saveContext, elements, foundElement);
		}
		return textData;
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}

	private static final long serialVersionUID = -7092244303660329141L;
	private static final Logger _logger = LogMgr.getLogger(TextContentAddElementSaveAction.class);
	public static final String TYPE = "TextContentAddElementSaveAction";
	private String language;
	/**
	 * Decides both the element's master flag and whether the element may be added to invariant
	 * content.
	 */
	private boolean isMaster;
	private String textDataString;
	/**
	 * Language code of the element to copy content from. It is stored on the new element in every
	 * case but only read for copying when inheritance is enabled.
	 */
	private String inheritContentFrom;
	private transient boolean successfullApplied = false;
	private static final transient short precedence = 40;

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

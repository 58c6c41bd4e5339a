/*
 * Applies a resolved smart-name value sent by the client to one element whose content has the
 * smart-name text type. When the element already holds smart-name text data, that data is updated
 * in place with the cleaned resolved string, the status and, when resolved, the resolved smart
 * objects. Along the way, make-smart-reference ids are rewritten into smart-reference ids through
 * the save context, and content smart references get their document version and expiry date.
 * Otherwise the element gets fresh smart-name text data. The outcome is kept in successfullApplied
 * for isSuccessFullyApplied.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.documentreference.ReferenceDocExpiryInfo;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedSmartObject;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextContentElementSmartNameResolveAction extends TextContentElementSaveAction {
	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentElementSmartNameResolveAction";
	
	private static final transient short precedence = 50;

	private static Logger _logger = LogMgr.getLogger(TextContentElementSmartNameResolveAction.class);

	/**
	 * The text data the client sent; the two flags below are transient, so a deserialized action
	 * starts with both false.
	 */
	private TextData newTextData;

	private transient boolean incrementRevision = false;

	/**
	 * Set whenever the helper changes the element and never cleared, so once true it stays true
	 * for this instance.
	 */
	private transient boolean successfullApplied = false;

	@Override
	public void applyTo(TextContentElement textContentElement, SaveContext saveContext) {
		// Passing true also fills document versions and expiry dates, which makes every call with
		// smart-name data on both sides count as applied.
		textContentElementSmartNameResolveActionHelper(textContentElement, saveContext, newTextData, true);
	}

	public void textContentElementSmartNameResolveActionHelper(TextContentElement textContentElement, SaveContext saveContext, TextData newTextData, boolean resolveSmartObjectParams) {
		Content parentContent = textContentElement.getParentContent();

		// The parent must be table text or single text content, else textType stays null when
		// compared below; for a table cell both the type and the document version id come from the
		// parent table.
		ContentTextType textType = null;
		if (parentContent instanceof TableTextContent) {
			TableContent parentTableContent = ((TableTextContent) parentContent).getParentTable();
			textType = parentTableContent.getType();
			parentContent = parentTableContent;
		} else if (parentContent instanceof SingleTextContent) {
			textType = ((SingleTextContent) parentContent).getType();
		}

		// Any other text type fails the whole save with the element's content id.
		if (textType.equals(ContentTextType.SMARTNAME)) {

			TextData textData = textContentElement.getTextData();
			if (newTextData instanceof TextDataSmartName && textData instanceof TextDataSmartName) {
				TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
				TextDataSmartName oldTextDataSmartName = (TextDataSmartName) textData;

				String newResolvedString = newTextDataSmartName.getTextDataString();
				// Only the new string is cleaned before the comparison, so a value that differs
				// from the stored one only in what cleaning removes still counts as a change.
				newResolvedString = RCKFormatter.cleanTextDataString(newResolvedString, false, false);
				String oldResolvedString = oldTextDataSmartName.getTextDataString();

				TextDataResolvedStatus newResolvedStatus = newTextDataSmartName.getStatus();
				TextDataResolvedStatus oldResolvedStatus = oldTextDataSmartName.getStatus();

				if (!newResolvedString.equals(oldResolvedString)) {
					oldTextDataSmartName.setTextDataString(newResolvedString);
					successfullApplied = true;
				}

				if (newResolvedStatus != oldResolvedStatus) {
					oldTextDataSmartName.setStatus(newResolvedStatus);
					successfullApplied = true;
				}

				// Ids are rewritten on the new objects before that same list is handed to the
				// stored text data, so the element keeps the rewritten ids.
				if (newTextDataSmartName.getStatus() == TextDataResolvedStatus.RESOLVED) {
					updateResolvedObjectsId(newTextDataSmartName, saveContext);
					oldTextDataSmartName.setResolvedSmartObjects(newTextDataSmartName.getResolvedSmartObjects());
				}

				if (resolveSmartObjectParams) {
					// sets the resolved document version and expiry date
					// of content smart references
					updateResolveObjectParams(saveContext, parentContent.getDocVersionId(), newTextDataSmartName.getResolvedSmartObjects());
					successfullApplied = true;
				}

				// User and time are stamped only when something was applied.
				if (successfullApplied) {
					oldTextDataSmartName.setUser(saveContext.getUserDisplayString());
					oldTextDataSmartName.setUpdated(new Date());
				}
			} else if (newTextData instanceof TextDataSmartName) {
				TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
				String newResolvedString = newTextDataSmartName.getTextDataString();
				newResolvedString = RCKFormatter.cleanTextDataString(newResolvedString, false, false);
				TextDataSmartName elementTextData = new TextDataSmartName();
				elementTextData.setTextDataString(newResolvedString);
				elementTextData.setStatus(newTextDataSmartName.getStatus());
				elementTextData.setUser(saveContext.getUserDisplayString());
				elementTextData.setUpdated(new Date());
				textContentElement.setTextData(elementTextData);
				_logger.log(Level.SEVERE, "The targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
				successfullApplied = true;
			} else {
				TextDataSmartName elementTextData = new TextDataSmartName();
				elementTextData.setUser(saveContext.getUserDisplayString());
				elementTextData.setUpdated(new Date());
				textContentElement.setTextData(elementTextData);
				_logger.log(Level.SEVERE, "A resolve action was executed on an element (" + textContentElement.getContentId() + ") which was not smartnamed! The text data of the element was reset!");
				successfullApplied = true;
			}

			generateVersionComment("Value(s) resolved", null, textContentElement.getContentId());

		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_UNABLE_RESOLVE.parameterize(textContentElement.getContentId()));
		}
	}

	/**
	 * Each id is split on ':'; for a content smart reference with at least three parts, the third
	 * part is looked up in the map from getReferencedDocIds, e.g. "name:attr:7" looks up "7". A
	 * missing key sets a null version. The expiry date is set only when the expiry info lists that
	 * version. With a null map nothing changes.
	 */
	private void updateResolveObjectParams(SaveContext saveContext, String parentDocVersionId, List<TextDataResolvedSmartObject> resolvedSmartObjects) {

		Map<String, String> docRefIdInstMap = saveContext.getReferencedDocIds(parentDocVersionId, "SMART_TEXT_REFERENCES");
		ReferenceDocExpiryInfo referenceDocExpiryInfo = saveContext.getContentExpiryInfo(parentDocVersionId);

		for (TextDataResolvedSmartObject resolvedSmartObject : resolvedSmartObjects) {
			String[] args = resolvedSmartObject.getId().split(":");
			if (docRefIdInstMap != null) {
				if (args.length > 2 && args[0].equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {
					String docVersionId = docRefIdInstMap.get(args[2]);
					resolvedSmartObject.setResolvedDocVersion(docVersionId);
					if (referenceDocExpiryInfo != null && referenceDocExpiryInfo.getDocVersionIds().contains(docVersionId)) {
						resolvedSmartObject.setExpiryDate(referenceDocExpiryInfo.getReferenceDocExpiryDetails(docVersionId).getExpiryDate());
					}
				}
			}
		}
	}

	/**
	 * A make-smart-reference id must have at least three ':' parts, since parts one and two are
	 * read outside the try. Parts are attribute name, child document version id and an optional
	 * language. The id is rebuilt as a content smart reference from attribute name, instance
	 * sequence and language.
	 */
	private void updateResolvedObjectsId(TextDataSmartName newTextDataSmartName, SaveContext saveContext) {
		for (TextDataResolvedSmartObject resolvedSmartObject : newTextDataSmartName.getResolvedSmartObjects()) {
			String id = resolvedSmartObject.getId();
			String[] args = id.split(":");
			String name = args[0];

			if (name.equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {

				String docRefAttrName = args[1];
				String childDocVerID = args[2];
				String language = args.length > 3 ? args[3] : null;

				try {
					// The instance sequence is looked up for the document version the save runs
					// on, not the parent content's version.
					String instanceSeqId = saveContext.getInstanceSeqForDocRef(saveContext.getDocumentVersionID(), childDocVerID, docRefAttrName);

					if (instanceSeqId == null) {
						throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED);
					}

					SmartName textReferenceSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName());
					textReferenceSmartName.getArguments().add(docRefAttrName);
					textReferenceSmartName.getArguments().add(instanceSeqId);

					// The language is appended only when StringUtils.checkForValue accepts it, so
					// "name:attr:9" yields two arguments.
					if (StringUtils.checkForValue(language)) {
						textReferenceSmartName.getArguments().add(language);
					}

					SmartNameStringPart textReferenceSmartNamePart = SmartNameStringPart.makeSmartNamePart(textReferenceSmartName);
					resolvedSmartObject.setId(textReferenceSmartNamePart.getAsSmartName().getFullName());

				} catch (TextContentSaveFailureException e) {
					throw e;
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "Error happend while replacing resolved object Id " + id + "['tcmakesmartreference' to 'tcsmartreference'] " + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean isSuccessFullyApplied() {
		return successfullApplied;
	}


	@Override
	public boolean shouldIncrementRevisionForUpdate() {
		return incrementRevision;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}

/*
 * Applies a new text value to one text content element, but only when the element is editable and
 * the save context reports that the user has seen its latest text data; otherwise applyTo throws a
 * save failure. How the incoming TextData is taken over depends on the parent content's type: rich
 * text is cleaned first, simple text is copied as is, and smart-name text goes through
 * updateSmartTextData followed by resolveSmartText. After that step the element's inherit-from
 * setting becomes "None", inherited content may be refreshed, and a changed text is stamped with
 * user, delegate and time. The flags and version comment set during applyTo are read back
 * afterwards through the getters.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action for updating only the text of a text content element
 */
public class TextContentElementTextDataSaveAction extends TextContentElementSaveAction {

	private static final long serialVersionUID = 6418516240705660886L;

	public static final String TYPE = "TextContentElementTextDataSaveAction";
	/**
	 * the precedence of this saveaction
	 */
	private static final transient short precedence = 45;

	private static final Logger _logger = LogMgr.getLogger(TextContentElementTextDataSaveAction.class);
	
	/**
	 * Source of the new value: only its text string, or for smart names its smart name and status,
	 * is read; the object itself is never stored into the element.
	 */
	private TextData newTextData;
	/**
	 * Set in applyTo for every master element, whether or not its text actually changed.
	 */
	private transient boolean incrementRevision = false;
	/**
	 * True only when applyTo changed the stored text data; an incoming string equal to the current
	 * one leaves it false.
	 */
	private transient boolean successfullApplied = false;
	private transient String comment;

	@Override
	public void applyTo(TextContentElement element, SaveContext saveContext) {
		// Left is the edit permission; right is the error tag handed to the exception in the outer
		// else when editing is refused.
		final Pair<Boolean, ErrorTag> canEdit = element.canEdit();
		if (canEdit.getLeft()) {
			if (saveContext.hasUserSeenLatestTextDataOf(element.getContentId())) {
				TextContent parentContent = element.getParentContent();
				TextData textData = element.getTextData();
				// An element without text data gets a new one of the kind matching the content
				// type, so the comparisons below always have an object to call.
				if (null == textData) {
					if (ContentTextType.SMARTNAME == parentContent.getType()) {
						textData = new TextDataSmartName();
					} else {
						textData = new TextDataNormal();
					}
					element.setTextData(textData);
				}
				if (ContentTextType.RICHTEXT == parentContent.getType()) {
					// The comparison is made against the cleaned string, so input that only
					// differs in what cleaning removes counts as unchanged.
					final String newTextDataString = PCMRichTextFormatter.cleanTextDataString(newTextData.getTextDataString(), false, false);
					if (!textData.getTextDataString().equals(newTextDataString)) {
						textData.setTextDataString(newTextDataString);
						successfullApplied = true;
					}
				} else if (ContentTextType.SIMPLE == parentContent.getType()) {
					final String newTextDataString = newTextData.getTextDataString();
					if (!textData.getTextDataString().equals(newTextDataString)) {
						textData.setTextDataString(newTextDataString);
						successfullApplied = true;
					}
				} else if (ContentTextType.SMARTNAME == parentContent.getType()) {
					// Three cases: both objects are smart-name data and are updated in place; only
					// the incoming one is, so a fresh smart-name data replaces the element's and
					// is filled; or neither is, so the element gets a fresh smart-name data, the
					// incoming text is dropped, and the change still counts as applied.
					if (newTextData instanceof TextDataSmartName && textData instanceof TextDataSmartName) {
						TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
						TextDataSmartName textDataSmartName = (TextDataSmartName)textData;
						successfullApplied = updateSmartTextData(saveContext, newTextDataSmartName, textDataSmartName);
						resolveSmartText(saveContext, element, textDataSmartName);
					} else if (newTextData instanceof TextDataSmartName) {	
						TextDataSmartName newTextDataSmartName = (TextDataSmartName) newTextData;
						TextDataSmartName textDataSmartName = new TextDataSmartName();
						element.setTextData(textDataSmartName);
						successfullApplied = updateSmartTextData(saveContext, newTextDataSmartName, textDataSmartName);
						resolveSmartText(saveContext, element, textDataSmartName);
						_logger.log(Level.SEVERE,"The targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
					} else {
						TextDataSmartName elementTextData = new TextDataSmartName();
						element.setTextData(elementTextData);
						_logger.log(Level.SEVERE,"The passend and targeted TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
						successfullApplied = true;
					}
				}
				// Runs for every content type and even when nothing changed; refreshing inherited
				// content happens only if the parent content allows inheritance.
				element.setInheritContentFrom("None");
				if(parentContent.isAllowInheritContentEnabled()){
					List<TextContentElement> elements = new ArrayList<>();
					updateInheritedContent(saveContext, elements, element);
				}
				if (element.isMaster()) {
					incrementRevision = true;
				}
				if (successfullApplied) {
					// Re-read because the smart-name branches may have replaced the element's text
					// data with a new object.
					textData = element.getTextData();
					textData.setUser(saveContext.getUserDisplayString());
					// The delegate is stamped only when the context carries a delegate user name
					// with a value.
					if(StringUtils.checkForValue(saveContext.getDelegateUserName())) {
						textData.setDelegate(saveContext.getDelegateUserDisplayString());
					}
					textData.setUpdated(new Date());
					// Records the stamped data in the save context under the same content id that
					// the seen-latest check at the top of applyTo consults.
					saveContext.userHasSeenTextData(element.getContentId(), textData);
				}
				// Generated whenever the seen-latest check passes, even if no text changed.
				comment = generateVersionComment("content", null, element.getContentId());
			} else {
				throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_EDIT_NOT_LATEST.parameterize(element.getContentId()));
			}
		} else {
			throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(element.getContentId()), canEdit.getRight());
		}
	}
	
	/**
	 * Returns true when the cleaned smart name differs from the stored one, or when the names
	 * match but the statuses differ; e.g. both names "A" with equal status returns false and
	 * changes nothing.
	 */
	private boolean updateSmartTextData(SaveContext saveContext, TextDataSmartName newTextDataSmartName, TextDataSmartName textDataSmartName) {
		boolean isSuccessfullApplied = false;
		// Cleaning happens before the comparison, so the stored smart name is always the cleaned
		// form.
		String newSmartNameString = PCMRichTextFormatter.cleanTextDataString(newTextDataSmartName.getSmartName(), false, false);
		final String smartNameString = textDataSmartName.getSmartName();
		if (!newSmartNameString.equals(smartNameString)) {
			textDataSmartName.setSmartName(newSmartNameString);
			// Saved-search smart names are left unresolved with empty text for later resolution;
			// any other string is used directly as the text and marked resolved.
			if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(newSmartNameString)) {
				textDataSmartName.setTextDataString("");
				textDataSmartName.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
				
				List<SmartNameStringPart> smartNameParts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(newSmartNameString);
				
				Map<SmartNameStringPart,SmartNameStringPart> replaceMakeTCReferences = new HashMap<>();
				
				for(SmartNameStringPart smartNamePart : smartNameParts) {
					if(smartNamePart.isSmartNamePart()) {
						SmartName smartName = smartNamePart.getAsSmartName();
						// Make-reference smart names carry the reference attribute name and the
						// child document version id as their first two arguments and an optional
						// language as the third; fewer than two arguments fail before the try
						// block.
						if(smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
							final List<String> args = smartName.getArguments();
							String docRefAttrName = args.get(0);
							String childDocVerID = args.get(1);
							String language = null;
							if(args.size() > 2) { 
								language = args.get(2);
							}

							try {
								// The returned pair becomes the first two arguments of a
								// smart-reference smart name; e.g. a result of ("x", 7) with
								// language "fr" yields the arguments "x", "7", "fr".
								final Pair<String, Integer> result = saveContext.makeNewTextContentReference(saveContext.getDocumentVersionID(),
										childDocVerID, docRefAttrName);
								if(result == null) {
									// Thrown inside the try, so the catch below replaces it with
									// the same tag parameterized by child id and attribute name.
									throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED);
								}
								SmartName textReferenceSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName());
								textReferenceSmartName.getArguments().add(result.getLeft());
								textReferenceSmartName.getArguments().add(result.getRight().toString());
								if (null != language) {
									textReferenceSmartName.getArguments().add(language);
								}
								SmartNameStringPart textReferenceSmartNamePart = SmartNameStringPart.makeSmartNamePart(textReferenceSmartName);
								
								replaceMakeTCReferences.put(smartNamePart, textReferenceSmartNamePart);
							} catch (Exception e) {
								_logger.log(Level.SEVERE, e.getMessage(), e);
								throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_MAKE_SMART_REFERENCE_FAILED.parameterize(childDocVerID, docRefAttrName));
							}
						}
					}
				}
				
				// Replacements are applied after the loop, so the list is not modified while it is
				// iterated; the re-encoded string then overwrites the smart name set earlier.
				if (replaceMakeTCReferences.size() > 0) {
					for (SmartNameStringPart replaceEntry : replaceMakeTCReferences.keySet()) {
						smartNameParts.set(smartNameParts.indexOf(replaceEntry), replaceMakeTCReferences.get(replaceEntry));
					}
					
					newSmartNameString = SmartNameEncoding.SAVEDSEARCH.encodeSmartNameString(smartNameParts);
					textDataSmartName.setSmartName(newSmartNameString);
				}
			} else {
				textDataSmartName.setTextDataString(newSmartNameString);
				textDataSmartName.setStatus(TextDataResolvedStatus.RESOLVED);
			}
			
			// Raised on the save context only when the smart name itself changed, not for a mere
			// status change.
			saveContext.setSmartNameTextUpdated(true);
			
			isSuccessfullApplied = true;
		} else if (newTextDataSmartName.getStatus() != textDataSmartName.getStatus()) {
			textDataSmartName.setTextDataString("");
			textDataSmartName.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
			isSuccessfullApplied = true;
		}
		return isSuccessfullApplied;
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
	public String getVersionComment() {
		return comment;
	}

	@Override
	public short getPrecedence() {
		return precedence;
	}

}

/*
 * Abstract base for a document's text content. It holds the document metadata, size, reference
 * info and expected occurrence counts, and leaves element, permission and setting accessors to
 * subclasses; its fields are excluded from JAXB binding. clone gives a copy with its own reference
 * info list and occurrence map. The two update methods store a flag through the abstract setter,
 * then rewrite element text data through getElements; the inherit-only rule uses isOnlySmartText
 * to decide which inherited smart text to keep.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jakarta.xml.bind.annotation.XmlTransient;

import org.json.JSONException;

public abstract class Content implements Serializable, Cloneable {
	private static final long serialVersionUID = -5991813911919239037L;

	/**
	 * A Boolean that starts null; isLatestDocVersion unboxes it, so it must be set before it is
	 * read.
	 */
	@XmlTransient
	protected Boolean isLatestDocVersion;

	/**
	 * Whether approving asks for the user's password again.
	 */
	@XmlTransient
	protected boolean isApprovalPasswordRequired;
	
	@XmlTransient
	protected String docId;

	@XmlTransient
	protected String docName;

	@XmlTransient
	protected String projectName;

	@XmlTransient
	protected String docVersionNumber;

	@XmlTransient
	protected int contentSize;

	@XmlTransient
	protected Map<String, Integer> docRefsExpiryMap = new HashMap<>();

	/**
	 * clone rebuilds this list by passing the new copy to each entry's clone.
	 */
	@XmlTransient
	protected ArrayList<ContentReferenceInfo> referenceInfoList = new ArrayList<ContentReferenceInfo>();

	/**
	 * Never null after construction, because the setter clears the map on null instead of storing
	 * null.
	 */
	@XmlTransient
	protected Map<String, String> expectedNumberOfOccurrences = new HashMap<String, String>();

	public boolean isLatestDocVersion() {
		return isLatestDocVersion;
	}

	public boolean isApprovalPasswordRequired() {
		return isApprovalPasswordRequired;
	}

	public void setIsApprovalPasswordRequired(boolean isApprovalPasswordRequired) {
		this.isApprovalPasswordRequired = isApprovalPasswordRequired;
	}

	public void setIsLatestDocVersion(boolean isLatestDocVersion) {
		this.isLatestDocVersion = isLatestDocVersion;
	}
	
	@XmlTransient
	public String getDocId() {
		return docId;
	}
	
	@XmlTransient
	public String getDocName() {
		return docName;
	}
	
	public void setDocName(String docName) {
		this.docName = docName;
	}
	
	public void setDocId(final String docId) {
		this.docId = docId;
	}

	@XmlTransient
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(final String projectName) {
		this.projectName = projectName;
	}

	@XmlTransient
	public String getDocVersionNumber() {
		return docVersionNumber;
	}
	
	public void setDocVersionNumber(final String docVersionNumber) {
		this.docVersionNumber = docVersionNumber;
	}

	/**
	 * Subclasses implement these per content kind; this class itself calls getElements and the
	 * smart-text setters.
	 */
	public abstract String getContentId();
	
	public abstract ContentState getState();

	public abstract Date getUpdated();

	@XmlTransient
	public abstract String getVersionCompatible();

	public abstract void setVersionCompatible(final String value);

	@XmlTransient
	public abstract String getElementType();

	public abstract void setElementType(final String elementType);

	@XmlTransient
	public abstract List<TextContentPermission> getPermission();

	public abstract void setPermission(final List<TextContentPermission> permission);

	public abstract void addPermission(final TextContentPermission permission);

	public abstract boolean isMasterApprovedFor(final TextContentElement element);

	public abstract boolean contains(final TextContentElement element);

	@XmlTransient
	public abstract String getDocVersionId();

	public abstract void setDocVersionId(final String value);

	@XmlTransient
	public abstract String getProjectId();

	public abstract void setProjectId(final String value);

	public abstract void setApprovalSignatureSettings(final ElectronicSignatureSettings sign);

	public abstract void updateDocumentState();

	/**
	 * Permission checks answer with a Pair of a flag and an ErrorTag.
	 */
	public abstract Pair<Boolean, ErrorTag> canManage();

	public abstract Pair<Boolean, ErrorTag> canAdd(String langTag);

	public abstract Boolean hasAdd();

	public abstract Pair<Boolean, ErrorTag> hasReview(String langtag);

	public abstract Pair<Boolean, ErrorTag> hasEdit(String langtag);

	@XmlTransient
	public abstract String getSearchSource();

	public abstract void setSearchSource(final String value);

	@XmlTransient
	public abstract Boolean isInvariant();

	public abstract void setInvariant(final Boolean value);

	@XmlTransient
	public abstract ContentApprovalType getApprovalType();

	public abstract void setApprovalType(final ContentApprovalType approvalType);

	@XmlTransient
	public abstract ContentTextType getType();

	public abstract void setType(final ContentTextType type);

	public abstract void updateType(final ContentTextType value);

	@XmlTransient
	public abstract String getLocationListAsJSON() throws JSONException;

	@XmlTransient
	public abstract Integer getInstanceId();

	@XmlTransient
	public abstract Boolean isAutoSuggestEnabled();

	public abstract void setAutoSuggest(final Boolean autoSuggest);

	public abstract Set<SmartName> getSmartReferences();

	@XmlTransient
	public abstract Boolean isAllowInheritContentEnabled();

	public abstract void setAllowInheritContent(Boolean allowInheritContent);

	@XmlTransient
	public abstract Boolean isInheritOnlySmartTextEnabled();

	public abstract void setInheritOnlySmartText(Boolean inheritOnlySmartText);

	@XmlTransient
	public abstract Boolean isAllowSingleSmartTextEnabled();

	public abstract void setAllowSingleSmartText(Boolean allowSingleSmartText);

	@XmlTransient
	public abstract String getInheritContentFrom();

	public abstract void setInheritContentFrom(String inheritContentFrom);

	@XmlTransient
	public abstract Pair<List<String>, List<String>> getMasterAndTransLangsAdded();

	@XmlTransient
	public int getContentSize() {
		return contentSize;
	}

	public void setContentSize(int size){
		this.contentSize = size;
	}

	@Override
	public Content clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so without the steps below the copy and the
		// original would share the list and the map; docRefsExpiryMap stays shared.
		Content content = (Content) super.clone();
		
		//clone smart ref list

		final ArrayList<ContentReferenceInfo> clonedReferenceInfoList = new ArrayList<>();
		for (ContentReferenceInfo ref : this.referenceInfoList) {
			// Each entry is cloned with the new copy passed in, not this instance.
			clonedReferenceInfoList.add(ref.clone(content));
		}

		content.setSmartReferenceInfoList(clonedReferenceInfoList);

		// A copy of the map, so puts on the clone's map leave the original unchanged; the String
		// values need no deeper copy.
		Map<String, String> clonedExpectedNumberOfOccurrences = new HashMap<String, String>(expectedNumberOfOccurrences);
		content.setExpectedNumberOfOccurrences(clonedExpectedNumberOfOccurrences);

		return content;
	}
	
	@XmlTransient
	public Map<String, Integer> getDocRefsExpiryMap() {
		return docRefsExpiryMap;
	}

	/**
	 * Stores the given map itself; no copy is made.
	 */
	public void setDocRefsExpiryMap(Map<String, Integer> docRefsExpiryMap) {
		this.docRefsExpiryMap = docRefsExpiryMap;
	}

	@XmlTransient
	public ArrayList<ContentReferenceInfo> getSmartReferenceInfoList() {
		return referenceInfoList;
	}

	/**
	 * The list is stored as given, not copied.
	 */
	public void setSmartReferenceInfoList(ArrayList<ContentReferenceInfo> referenceInfoList) {
		this.referenceInfoList = referenceInfoList;
	}

	@XmlTransient
	public Map<String, String> getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
		// Null clears the current map in place, which also empties a map that a caller handed in
		// earlier and still holds.
		if(null == expectedNumberOfOccurrences) {
			this.expectedNumberOfOccurrences.clear();
		} else {
			// Otherwise the caller's map becomes this content's map.
			this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
		}
	}

	public abstract void updateParentContentForElements();

	public abstract void setNonProjectLanguages(TextContentLanguageSet nonProjectLanguages);

	public abstract void setProjectLanguages(TextContentLanguageSet projectLanguages);

	public abstract void setUserLanguagePermissions(Map<String, UserLanguagePermissions> userLanguagePermissions);

	public abstract void setUserWCRPermissions(UserWCRPermissions permissions);

	public abstract void setUserContentManagerPermissions(UserContentManagerPermissions permissions);
	
	public abstract List<TextContentElement> getElements();

	/** True for the text content of a segment. */
	public Boolean isSegment() {
		// Decided only by the runtime class.
		return this instanceof SegmentTextContent;
	}

	/**
	 * Sets the allow-single-smart-text flag; switching it on empties the smart text of every
	 * element, as the save action of that flag does.
	 */
	public void updateAllowSingleSmartText(Boolean allowSingleSmartText) {
		setAllowSingleSmartText(allowSingleSmartText);
		// Boolean.TRUE.equals treats null like false; switching the flag off leaves element text
		// untouched.
		if (Boolean.TRUE.equals(allowSingleSmartText)) {
			for (TextContentElement element : getElements()) {
				// Each element gets the result of its own createEmptySmartNameTextData call.
				element.setTextData(TextData.createEmptySmartNameTextData());
			}
		}
	}

	/**
	 * Sets the inherit-only-smart-text flag. Switched on, an element that inherits from a
	 * language whose smart text holds other smart names than the content references, or text the
	 * white list does not cover, keeps only empty smart text.
	 */
	public void updateInheritOnlySmartText(Boolean inheritOnlySmartText, Pattern smartInheritWhiteListPattern) {
		setInheritOnlySmartText(inheritOnlySmartText);
		// Null or false only stores the flag.
		if (!Boolean.TRUE.equals(inheritOnlySmartText)) {
			return;
		}
		for (TextContentElement element : getElements()) {
			// The language this element inherits from, matched against the other elements'
			// languages ignoring case.
			String from = element.getInheritContentFrom();
			TextContentElement source = null;
			// The scan does not stop at a match, so when several elements have that language the
			// last one is the source; an element never counts as its own source.
			for (TextContentElement candidate : getElements()) {
				if (from != null && candidate != element && from.equalsIgnoreCase(candidate.getLanguage())) {
					source = candidate;
				}
			}
			// Only a source holding smart-name text data can empty the element; a null from, no
			// source, or other text data leaves it as it is.
			if (source != null && source.getTextData() instanceof TextDataSmartName sourceData
					&& !isOnlySmartText(sourceData.getSmartName(), smartInheritWhiteListPattern)) {
				element.setTextData(TextData.createEmptySmartNameTextData());
			}
		}
	}

	/**
	 * True when the smart name string holds only content smart references and, if a white list is
	 * given, text that the list covers entirely; a null string counts as only smart text.
	 */
	private static boolean isOnlySmartText(String smartNameString, Pattern whiteListPattern) {
		if (smartNameString == null) {
			return true;
		}
		// Markup tags are stripped first with a non-greedy pattern, e.g. "<b>x</b>" gives "x";
		// since . does not match line breaks, a tag split across lines stays.
		for (SmartNameStringPart part : SmartNameEncoding.STANDARD.decodeSmartNameString(smartNameString.replaceAll("\\<.*?\\>", ""))) {
			if (part.isSmartNamePart()) {
				String name = part.getAsSmartName().getName();
				// Only the three CONTENT_*_SMART_REFERENCE names of SmartNameDictionary are
				// accepted.
				if (!name.equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())
						&& !name.equals(SmartNameDictionary.CONTENT_DYNAMIC_SMART_REFERENCE.getName())
						&& !name.equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {
					return false;
				}
			} else if (whiteListPattern != null && !whiteListPattern.matcher(part.getAsText()).replaceAll("").trim().isEmpty()) {
				// Text passes when removing every white-list match leaves only blanks; e.g. with
				// pattern "[,;]" the text " , " passes and "and" fails. Without a white list, text
				// parts are not checked.
				return false;
			}
		}
		// Also true when the string decodes to no parts.
		return true;
	}


}

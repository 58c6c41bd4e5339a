package com.dorviza.webcenter.textcontent;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a serializable reference to one instance of a dynamic element. It is identified by
 * element type, instance number and locale, which together make its key.
 */
public class DynElemRefAttribute implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The lookbehind matches the digits after each "_I". The constructor keeps the last match.
	 */
	private static final Pattern getInstanceRegex = Pattern.compile("(?<=_I)\\d+");
	
	// Instance Sequence
	protected BigInteger instanceSequence = null;

	// Element Type
	protected String elementType = "";

	// Element Content
	protected String content = "";

	// Language Code
	protected String languageCode = "";

	// Localeid
	protected String localeId = "";

	// Text Type
	protected ContentTextType textType;

	// Document Id
	protected String docID = "";

	// MCS Document Version Id
	protected String docVersionID = "";

	// Last Updated Date
	protected Date contentUpdated = null;

	// Status of Element Icon
	protected String elementStatus = "";
	
	// placeholders of this element, where it appears
	private String locationListJSON;
	
	// destContainer.isApproved
	private boolean isContentApproved;
	
	// ChiliPublish variable name to which this dynamic element is pushed
	protected String chiliVariableName = "";

	protected String attributeName = "";
	
	//key: elementtype_iinstancenumber_llocale
	//value: expectednumber
	protected Map<String, String> expectedNumberOfOccurrences = new HashMap<String, String>();
	
	private String elementTagMappingJSON;

	// languages of the locale this reference is placed in
	private List<TextContentLanguage> localeLanguages;

	public DynElemRefAttribute() {}

	public DynElemRefAttribute(String placeholderName) {
		// For example, "NAME_I1_I12" gives instanceSequence 12 and elementType "NAME_I1". The type
		// is cut before the suffix rebuilt by identifier(). So "X_I007" gives "_I7", the suffix is
		// not found, and elementType stays "X_I007".
		Matcher matcher = getInstanceRegex.matcher(placeholderName);
		String lastMatch = null;
		while(matcher.find())
			lastMatch = matcher.group();
		// A name with no "_I" followed by digits is rejected as an invalid parameter.
		if (lastMatch == null)
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Placeholder " + placeholderName + " is invalid.");
		this.instanceSequence = new BigInteger(lastMatch);
		this.elementType = StringUtils.substringBeforeLast(placeholderName, this.identifier());
	}

	// Identifier of attribute
	public String identifier() {
		// If instanceSequence was never set, as with the no-argument constructor, this yields
		// "_Inull".
		return "_I" + this.instanceSequence;
	}

	// String representation of attribute
	public String key(){
		// The format is elementType + "_I" + sequence + "_L" + localeId, e.g. "NAME_I2_Len". This
		// matches the keys described for expectedNumberOfOccurrences.
		return this.elementType + this.identifier() + "_L" + this.localeId;
	}
	
	/**
	 * @return the chiliVariableName
	 */
	public String getChiliVariableName() {
		return chiliVariableName;
	}

	/**
	 * @param chiliVariableName the chiliVariableName to set
	 */
	public void setChiliVariableName(String chiliVariableName) {
		this.chiliVariableName = chiliVariableName;
	}

	/**
	 * @return the elementType
	 */
	public String getElementType() {
		return elementType;
	}

	/**
	 * @param elementType the elementType to set
	 */
	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the instanceSequence
	 */
	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	/**
	 * @param instanceSequence the instanceSequence to set
	 */
	public void setInstanceSequence(BigInteger instanceSequence) {
		this.instanceSequence = instanceSequence;
	}

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * @param languageCode the languageCode to set
	 */
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	/**
	 * @return the localeId
	 */
	public String getLocaleId() {
		return localeId;
	}

	/**
	 * @param localeId the localeId to set
	 */
	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	/**
	 * @return the textType
	 */
	public ContentTextType getTextType() {
		return textType;
	}

	/**
	 * @param textType the textType to set
	 */
	public void setTextType(ContentTextType textType) {
		this.textType = textType;
	}

	/**
	 * @return the docID
	 */
	public String getDocID() {
		return docID;
	}

	/**
	 * @param docID the docID to set
	 */
	public void setDocID(String docID) {
		this.docID = docID;
	}

	/**
	 * @return the docVersionID
	 */
	public String getDocVersionID() {
		return docVersionID;
	}

	/**
	 * @param docVersionID the docVersionID to set
	 */
	public void setDocVersionID(String docVersionID) {
		this.docVersionID = docVersionID;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * @return the contentUpdated
	 */
    public Date getContentUpdated() {
        return contentUpdated;
    }

    /**
     * @param contentUpdated the contentUpdated to set
     */
    public void setContentUpdated(Date contentUpdated) {
        this.contentUpdated = contentUpdated;
    }

    /**
     * @return the elementStatus
     */
    public String getElementStatus() {
        return elementStatus;
    }

    /**
     * @param elementStatus the elementStatus to set
     */
    public void setElementStatus(String elementStatus) {
        this.elementStatus = elementStatus;
    }

	/**
	 * @return the locationListJSON
	 */
	public String getLocationListJSON() {
		return locationListJSON;
	}

	/**
	 * @param locationListJSON the locationListJSON to set
	 */
	public void setLocationListJSON(String locationListJSON) {
		this.locationListJSON = locationListJSON;
	}

	/**
	 * @return the expectedNumberOfOccurrences
	 */
	public Map<String, String> getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	/**
	 * @param expectedNumberOfOccurrences the expectedNumberOfOccurrences to set
	 */
	public void setExpectedNumberOfOccurrences(
			Map<String, String> expectedNumberOfOccurrences) {
		// Null empties the current map in place instead of storing null, so getters never return
		// null. That also empties any map a caller got earlier from the getter. A non-null map is
		// stored by reference.
		if(null == expectedNumberOfOccurrences)
			this.expectedNumberOfOccurrences.clear();
		else 
			this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
	}

	public boolean isContentApproved() {
		return isContentApproved;
	}

	public void setContentApproved(boolean isContentApproved) {
		this.isContentApproved = isContentApproved;
	}

	public String getElementTagMappingJSON() {
		return elementTagMappingJSON;
	}

	/**
	 * @param scMappingJSON The ElementTagMappingJSON to set.
	 */
	public void setElementTagMappingJSON( String scMappingJSON ) {
		this.elementTagMappingJSON = scMappingJSON;
	}

	public List<TextContentLanguage> getLocaleLanguages() {
		return localeLanguages;
	}

	public void setLocaleLanguages(List<TextContentLanguage> localeLanguages) {
		this.localeLanguages = localeLanguages;
	}
}

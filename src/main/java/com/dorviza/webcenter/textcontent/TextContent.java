package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * TextContent
 * 
 * TextContent holds a collection of TextContentElements of a same internal 
 * ElementType. A specific TextContent is identified within the DocumentVersion 
 * with a ContentID created by a combination of the ElementType and the InstanceID<br>
 * e.g. Button_1, Button_2, Button_3 ...<br>
 * <br>
 * 
 * @see TextContentElement
 * 
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlSeeAlso({SingleTextContent.class,TableTextContent.class})
public abstract class TextContent extends Content implements Serializable, Iterable<TextContentElement>{

	// Changing this breaks deserialization of instances serialized with the current value.
	private static final long serialVersionUID = -6247413134778846186L;

	@XmlElement
	protected List<TextContentElement> element = new ArrayList<TextContentElement>();
	
	/**
	 * Internal ElementType value of the TextContent. Must be unique within a DocumentVersion
	 */
	@XmlAttribute(name = "elementType")
	@XmlSchemaType(name = "anySimpleType")
	protected String elementType;
	
	@XmlAttribute(name = "invariant")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean invariant;
	
	@XmlAttribute(name = "approvalType")
	@XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")	
	protected ContentApprovalType approvalType;
	
	/**
	 * The current state of the text content. 
	 * The content state can either be set to {@link ContentState#DRAFT "Draft"} or {@link ContentState#APPROVED "Approved"}. 
	 * The state is automatically updated by the system: as soon as all elements are approved, the textcontent takes on an "Approved" state, while the addition of a new element 
	 * makes the text content come back to a "Draft" state.
	 * @see com.dorviza.webcenter.textcontent.TextContentElement#setState TextContentElement#setState
	 */		
	@XmlAttribute(name = "state")
	@XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")	
	protected ContentState state;
	
	/**
	 * Last time when the text content has been updated
	 */
	@XmlAttribute(name = "updated")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date updated;
	
	// Content is rich text unless set otherwise.
	@XmlAttribute(name = "type")
	@XmlJavaTypeAdapter(ContentTextEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")	
	protected ContentTextType type = ContentTextType.RICHTEXT;
	
	@XmlAttribute(name = "maxchars")
	@XmlSchemaType(name = "NMTOKEN")	
	protected String maxChars;
	
	@XmlAttribute(name = "searchSource")
	protected String searchSource;
	
	/**
	 * Instance of the same ElementType value for the TextContent. Multiple TextContent elements 
	 * can occur within a DocumentVersion with the same ElementType and must be identified with a unique Instance ID.
	 * 
	 */	
	@XmlAttribute(name = "instanceId")
	protected Integer instanceId;
	
	/**
	 * If true then the system automatically proposes pre translations to the user based on existing translations in other contents
	 */
	@XmlAttribute(name = "autoSuggest")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean autoSuggest;
	
	/**
	 * When true the write up translation can be omitted. In this case the translation content is filled with master content
	 */
	@XmlAttribute(name = "allowInheritContent")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected Boolean allowInheritContent;
	
	/**
	 * The master content to inherit from when writeup translation is omitted
	 */
	@XmlAttribute(name = "inheritContentFrom")
	protected String inheritContentFrom;		
	
	// Transient fields are not marshalled and must be set again after unmarshalling.
	@XmlTransient
	protected String docVersionId;
	
	/**
	 * Project ID for WorkflowManager
	 */
	@XmlTransient
	protected String projectId;
	
	@XmlTransient	
	protected ElectronicSignatureSettings approvalSignatureSettings;
	
	/**
	 * The chili variable name for this text content
	 */
	@XmlTransient
	protected String chiliVariableName = "";
	
	// This gives an ID such as "Button" with instance 2 producing "Button_2". A missing instance
	// ID becomes 1, and a null elementType yields "null_1".
	@Override
	public String getContentId() {
		return elementType+"_"+getInstanceId();
	}
	
	// This is the live list. Adding or removing through it skips the parent link and the state
	// update done by addElement and removeElement.
	public List<TextContentElement> getElements() {
		return element;
	}

	public TextContentElement getElement(String contentId) {
		for (TextContentElement element : getElements()) {
			if (element.getContentId().equals(contentId)) {
				return element;
			}
		}
		return null;
	}
	
	/**
	 * TODO rethink if we still need to use language codes for identifying elements
	 * @param langCode
	 * @return
	 */
	public TextContentElement getElementForLanguage(String langCode) {
		TextContentElement langElem = null;
		for (TextContentElement elem: element){
			if (elem.getLanguage().equalsIgnoreCase(langCode)) {
				langElem = elem;
				break;
			}
		}		
		return langElem;
	}
	
	/**
	 * TODO rethink if we should keep using language codes
	 * @param langCode
	 * @return
	 */
	public String getTextValueForLanguage(String langCode) {
		// The lookup is the same as getElementForLanguage, but it returns the text string, or null
		// when no element matches.
		String textValue = null;
		for (TextContentElement elem: element){
			if (elem.getLanguage().equalsIgnoreCase(langCode)) {
				textValue = elem.getTextData().getTextDataString();
				break;
			}
		}		
		return textValue;
	}
	
	// List removal uses equals. The state is recomputed only when something was actually removed.
	public boolean removeElement(TextContentElement element) {
		boolean isRemoved = this.element.remove(element);
		if (isRemoved) {
			updateDocumentState();
		}
		return isRemoved;
	}
	
	@Override
	public void updateParentContentForElements() {
		for (TextContentElement elem : element) {
			elem.setParentContent(this);
		}
	}

	// Languages are matched case-insensitively, so "en" and "EN" count as the same element.
	// Re-adding a language with identical text is a silent no-op: the passed element is neither
	// added nor given a parent. Different text for an existing language throws.
	public void addElement(TextContentElement element) {
		if (getElementForLanguage(element.getLanguage())==null) {
			// the element is added if it didn't exist before
			element.setParentContent(this);
			// The parent is set before adding, and the state is recomputed after, so adding a
			// non-approved element turns the content back to DRAFT.
			this.element.add(element);
			updateDocumentState();
		} else {
			//  in case we try to save again with the same content
			// we just continue and no error is thrown
			if (element.getTextData().getTextDataString().equals(getElementForLanguage(element.getLanguage()).getTextData().getTextDataString())) {
				return;
			} else {
				//  otherwise we throw an error stating that the same language element cannot be added twice
				throw new WebCenterRemoteException(ContentErrorTags.TEXTCONTENT_LANG_ALREADY_ADDED.parameterize(element.getLanguage()));
			}		 
		}
	} 
	
	@Override
	public String getElementType() {
		return elementType;
	}

	// The previous value is kept when the check rejects the new value.
	@Override
	public void setElementType(String value) {
		if (StringUtils.checkForValue(value)) {
			this.elementType = value;	
		}		
	}
	
	// Turning invariant on keeps only master elements. It throws if more than one master exists,
	// and otherwise drops every translation. The field is assigned last, so a throw leaves the
	// flag unchanged. Turning invariant off or setting null only stores the value, and removed
	// translations are not restored.
	@Override
	public void setInvariant(Boolean invariant) {
		// invariant content cannot have more than one master element
		if (null != invariant && invariant && getMasterElements().size() > 1){
				throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
		} else if (!isInvariant() && null !=invariant && invariant) {  
			// remove all the translations elements in case a translated content is changed to invariant
			if (getMasterAndTransLangsAdded()!=null && getMasterAndTransLangsAdded().getLeft().size() > 1) {
				throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
			} else { // remove ALL other translation elements in case a translated content is now set to invariant
				List<TextContentElement> elements = getElements();
				// Removal goes through the iterator because removing from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				for (Iterator<TextContentElement> iterator = elements.iterator(); iterator.hasNext();) {
					TextContentElement element = iterator.next();
					if (!element.isMaster()) {
						iterator.remove();
					}
				}
				// update the document state when a translated element is removed
				updateDocumentState();
			}
		}
		this.invariant = invariant;
	}
	
	@Override
	public Boolean isInvariant() {
		if (null == invariant) {
			return false;
		} else {
			return invariant;
		}		
	}

	@Override
	public void setSearchSource(String searchSource) {
		this.searchSource = searchSource;	
	}	
	
	@Override
	public String getSearchSource() {
		return searchSource;
	};
	
	@Override
	public ContentApprovalType getApprovalType() {
		return approvalType;
	}
	
	@Override
	public Boolean isAutoSuggestEnabled() {
		if (null == autoSuggest) {
			return true;
		} else {
			return autoSuggest;
		}		
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest) {
		this.autoSuggest = autoSuggest;	
	}	
	
	@Override
	public void setApprovalType(ContentApprovalType value) {
		this.approvalType = value;
	}

	@Override
	public ContentState getState() {
		return state;
	}

	public void setState(ContentState value) {
		this.state = value;
	}
	
	@Override
	public Date getUpdated() {
		return updated;
	}
	
	public void setUpdated(Date value) {
		this.updated = value;
	}
	
	@Override
	@XmlTransient
	public abstract String getVersionCompatible() ;
	
	@Override
	public abstract void setVersionCompatible(String versionCompatible) ;

	@Override
	public ContentTextType getType() {
		return type;
	}

	// SMARTNAME forces auto-suggest on. Other types leave the current auto-suggest setting as it
	// is.
	@Override
	public void setType(ContentTextType type) {
		this.type = type;
		if (type == ContentTextType.SMARTNAME) {
			this.setAutoSuggest(true);
		}
	}

	public String getMaxChars() {
		return this.maxChars;
	}
	
	public void setMaxChars(String maxChars) {
		this.maxChars = maxChars;
	}	

	// Nothing happens when the type is unchanged. Every element gets a fresh TextData object, even
	// between RICHTEXT and SMARTNAME, where the string itself is kept as is. Created time and user
	// are copied over, and updated is then set to now.
	@Override
	public void updateType(ContentTextType newType) {
		processTypeChange(newType);
	}

	/**
	 * Converts the text data of every element to the new type. The type is read through getType,
	 * so the text contents of a table convert from the type of their table.
	 */
	public void processTypeChange(ContentTextType newType) {
		if (getType() != newType) {
			for (TextContentElement tcElem: this.element) {
				// reset state of all text elements 
				if (ContentState.DRAFT != tcElem.getState()) {
					tcElem.setState(ContentState.DRAFT);
					tcElem.setUpdated(new Date());
				} 
				TextData textData = tcElem.getTextData();
				String textDataString = textData.getTextDataString();
				// if changing to simple text then all HTML tags needs to be removed from the simple text
				if (ContentTextType.SIMPLE == newType && (ContentTextType.RICHTEXT == getType() || ContentTextType.SMARTNAME == getType())) {
					textDataString = ContentUtil.convertRichToSimpleText(textDataString);
				}
				// if changing from simple text to rich text then we need to replace also all chars to HTML
				else if (ContentTextType.SIMPLE == getType() && (ContentTextType.RICHTEXT == newType || ContentTextType.SMARTNAME == newType)) {
					textDataString = ContentUtil.convertSimpleToRichText(textDataString);
				}
				
				if (ContentTextType.SMARTNAME == newType) {
					// when updating content to SmartName then we need to ensure that AutoSuggest is active
					setAutoSuggest(true);
					
					String textDataSmartNameString = SmartNameEncoding.SAVEDSEARCH.encodePlainText(textDataString);
					
					TextDataSmartName newTextData = new TextDataSmartName(textDataString, textDataSmartNameString, TextDataResolvedStatus.RESOLVED);
					newTextData.setCreated(textData.getCreated());
					newTextData.setUpdated(textData.getUpdated());
					newTextData.setUser(textData.getUser());	
					
					textData = newTextData;
					tcElem.setTextData(newTextData);
				} else {
					// create a new text data instance for new content type
					TextDataNormal newTextData = new TextDataNormal();
					newTextData.setCreated(textData.getCreated());
					newTextData.setUpdated(textData.getUpdated());
					newTextData.setUser(textData.getUser());
					newTextData.setTextDataString(textDataString);
					
					textData = newTextData;
					tcElem.setTextData(newTextData);
				}
				
				// update each text data to new content type
				textData.setUpdated(new Date());
				
				
			}
			// This must stay after the loop, because the conversion branches above read the
			// previous type.
			type = newType;
		}
	}
	
	/**
	 * Checks whether an element is in the collection
	 * 
	 * @param element
	 * @return True or false
	 */
	@Override
	public boolean contains(TextContentElement element){
		return this.element.contains(element);
	}
	
	/**
	 * Checks if the master element of the collection is approved. Additionally checks if 
	 * the element is part of the collection.
	 * 
	 * @param elementToCheck
	 * @return True or false
	 */
	@Override
	public boolean isMasterApprovedFor(TextContentElement elementToCheck){
		// Check if the element to be checked is part of the collection.
		if( !contains(elementToCheck) ) return false;
		
		// Check if the master element is approved.
		for(TextContentElement element : this){
			if(element.isMaster() && element.getState() == ContentState.APPROVED){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if the master element of the collection is approved
	 * 
	 * @return True or false
	 */
	public boolean isMasterApproved(){
		// Check if the master element is approved.
		for(TextContentElement element : this){
			if(element.isMaster() && element.getState() == ContentState.APPROVED){
				return true;
			}
		}
		return false;
	}

	@Override
	@XmlTransient
	public String getDocVersionId() {
		return docVersionId;
	}
	
	@Override
	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}
	
	@Override
	@XmlTransient
	public String getProjectId() {
		return projectId;
	}
	
	@Override
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public void setApprovalSignatureSettings(
			ElectronicSignatureSettings approvalSignatureSettings) {
		this.approvalSignatureSettings = approvalSignatureSettings;		
	}
	
	public ElectronicSignatureSettings getApprovalSignatureSettings() {
		return this.approvalSignatureSettings;
	}

	// The getter writes the default 1 into the field, so the first read changes state, and the
	// value is then marshalled as instanceId.
	@Override
	public Integer getInstanceId() {
		// automatically set default instance ID if not existing
		if (null == instanceId) {
			instanceId = 1;
		}
		return instanceId;
	}

	// Passing null stores the default 1.
	public void setInstanceId(Integer instanceId) {
		// automatically set default instance ID if not existing
		if (null == instanceId) {
			instanceId = 1;
		}
		this.instanceId = instanceId;
	}
	
	/**
	 * Sets the copy locations of each text content element from a JSON object keyed by language code
	 * @param locationList
	 * @throws JSONException 
	 */
	public void setLocationListFromJSON(String locationList) throws JSONException {
		JSONObject json = new JSONObject(locationList);
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String langCode = iterator.next();
			JSONArray jarray = (JSONArray)json.get(langCode);
			List<CopyElementLocation> copyElementLocations = new ArrayList<CopyElementLocation>();
			for (int i=0; i < jarray.length(); i++) {
				JSONObject locJSON = (JSONObject)jarray.get(i);
				CopyElementLocation loc = new CopyElementLocation();
				loc.setOrgx(locJSON.getDouble("orgx"));
				loc.setOrgy(locJSON.getDouble("orgy"));
				loc.setSizex(locJSON.getDouble("sizex"));
				loc.setSizey(locJSON.getDouble("sizey"));
				loc.setOrientation(locJSON.getDouble("orientation"));
				loc.setRotation(locJSON.getDouble("rotation"));
				copyElementLocations.add(loc);
			}
			// The whole location list of the element is replaced, and languages not named in the
			// JSON keep their current locations.
			TextContentElement tcElem = getElementForLanguage(langCode);
			if (tcElem != null) { // languages without an element are skipped
				tcElem.setLocationList(copyElementLocations);
			}			
		}		
	}

	/**
	 * Returns a JSON representation of the location of the title/content text elements when applied to each page,
	 * or null when no element has a location
	 * 
	 * @return
	 * @throws JSONException 
	 */
	@Override
	public String getLocationListAsJSON() throws JSONException {
		JSONObject json = new JSONObject();
		for (TextContentElement tcElem: this.element) {
			List<CopyElementLocation> elemLocationList = tcElem.getLocationList();
			if (elemLocationList != null && !elemLocationList.isEmpty()) {
				JSONArray jarray = new JSONArray();
				for (CopyElementLocation loc: elemLocationList) {
					JSONObject locJSON = new JSONObject();
					locJSON.put("orgx", loc.getOrgx());
					locJSON.put("orgy", loc.getOrgy());
					locJSON.put("sizex", loc.getSizex());
					locJSON.put("sizey", loc.getSizey());
					locJSON.put("orientation", loc.getOrientation());
					locJSON.put("rotation", loc.getRotation());
					jarray.put(locJSON);
				}
				json.put(tcElem.getLanguage(), jarray);			
			}
		}
		if (json.length() == 0) {
			return null;
		} else {
			return json.toString();
		}
	}
	
	/**
	 * Resets the status to draft and keeps the comments.
	 */
	public void resetTextContentDocumentStatusToDraft() {
		resetTextContentDocumentStatusToDraft(false);
	}

	/**
	 * Method for resetting text content status to draft and optionally clear comments
	 * @param isClearComments
	 */
	public void resetTextContentDocumentStatusToDraft(boolean isClearComments) {
		// master and translation elements are all reset to draft
		for (TextContentElement langElement: element) {
			if (langElement.getState() != ContentState.DRAFT) {
				langElement.setState(ContentState.DRAFT);
				langElement.setUpdated(new Date());
				// clear the approvals of the element
				langElement.getApprovals().clear();
				// remove all comments if requested, 
		        // otherwise retains the existing comments
		        if(isClearComments){
		             langElement.getComments().clear();
		        }
			}
		}
		setUpdated(new Date());
		setState(ContentState.DRAFT);
	}
	

	//=== INLINE EDITOR - Reset all Smartnames in this content on the server
	public void resetSmartName() {
		if (type == ContentTextType.SMARTNAME) {
			for (TextContentElement langElement: element) {
				TextData textData = langElement.getTextData();
				if ( textData instanceof TextDataSmartName) {
					TextDataSmartName smartName = (TextDataSmartName)textData;
					smartName.resetSmartName();
				}
			}
		}
	}
	
	/**
	 * TODO resetTranslation status should also be refactored into an utility method
	 */
	public void resetTranslationStatusToDraft(){
		for(TextContentElement tcElem: element){
			if(!tcElem.isMaster() && tcElem.getState() != ContentState.DRAFT){
				tcElem.setState(ContentState.DRAFT);
				tcElem.setUpdated(new Date());
			}
		}
	}
	
	/**
	 * TODO clearTextContentElementComments should be refactored into an utility method if it is used by several classes
	 */
	public void clearTextContentElementComments(){
		for (TextContentElement tcElem: element) {
			tcElem.getComments().clear();
		}
	}
	
	/**
	 * Checks all text elements of the TextContent and sets its state to DRAFT if at least one is not APPROVED, otherwise to APPROVED
	 */
	@Override
	public void updateDocumentState(){
		boolean isTextContentInDraft = false;
		for (TextContentElement textElement: element) {
			if (ContentState.APPROVED != textElement.getState()) {
				isTextContentInDraft = true;
				break;
			}
		}
		if (isTextContentInDraft) {
			setState(ContentState.DRAFT);
		} else {
			setState(ContentState.APPROVED);
		}		
	}

	// This is the live list iterator, so removing through it does not update the content state.
	@Override
	public Iterator<TextContentElement> iterator() {
		return element.iterator();
	}
	
	// This returns a new list, so changes to it do not affect the content.
	public List<TextContentElement> getMasterElements() {
		List<TextContentElement> masterList = new ArrayList<TextContentElement>();
		for (TextContentElement element : this.element) {
			if (element.isMaster()) {
				masterList.add(element);
			}
		}
		return masterList;
	}
	
	/**
	 * Removes every element that is not a master element.
	 */
	public void removeTranslationElements() {
		if (element.removeIf(elem -> !elem.isMaster())) {
			updateDocumentState();
		}
	}

	public List<TextContentElement> getTranslationElements() {
		List<TextContentElement> translationList = new ArrayList<TextContentElement>();
		for (TextContentElement element : this.element) {
			if (!element.isMaster()) {
				translationList.add(element);
			}
		}
		return translationList;
	}
	
	@Override
	public Pair<List<String>, List<String>> getMasterAndTransLangsAdded() {
		List<String> masterList = new ArrayList<String>();
		List<String> translationList = new ArrayList<String>();
		for (TextContentElement element : this.element) {
			if (element.isMaster()) {
				masterList.add(element.language);
			} else {
				translationList.add(element.language);
			}
		}
		return new Pair<List<String>, List<String>>(masterList, translationList);
	}

	@Override
	public Set<SmartName> getSmartReferences() {
		Set<SmartName> smartReferences = new HashSet<SmartName>();
		
		if (this.getType() != ContentTextType.SMARTNAME){
			return smartReferences;
		}
		
		
		for (TextContentElement elem: this.element){
			
			// We first need to check if we are dealing with a smart name
			TextData textData = elem.getTextData();
			if ( textData instanceof TextDataSmartName){
				TextDataSmartName textDataSmartName = (TextDataSmartName)textData;
				String smartNameString = textDataSmartName.getSmartName();
				
				if (SmartNameEncoding.SAVEDSEARCH.containsSmartName(smartNameString)){
					List<SmartNameStringPart> smartNameParts = SmartNameEncoding.SAVEDSEARCH.decodeSmartNameString(smartNameString);
					for (SmartNameStringPart smartNamePart : smartNameParts){
						if (smartNamePart.isSmartNamePart()){
							SmartName smartName = smartNamePart.getAsSmartName();
							if( smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName()) ){
								smartReferences.add(smartName);
							}
						}
					}
				}
					
			}
			
		}
		
		return smartReferences;
	}

	@XmlTransient
	public String getChiliVariableName() {
		return chiliVariableName;
	}

	public void setChiliVariableName(String chiliVariableName) {
		this.chiliVariableName = chiliVariableName;
	}
	
	@Override
	public Boolean isAllowInheritContentEnabled() {
		if (null == allowInheritContent) {
			return false;
		} else {
			return allowInheritContent;
		}		
	}

	@Override
	public void setAllowInheritContent(Boolean allowInheritContent) {
		this.allowInheritContent = allowInheritContent;	
	}	
	
	@Override
	public String getInheritContentFrom() {
		// defaults to "None" when not set
		if (null == inheritContentFrom) {
			return "None";
		}
		return inheritContentFrom;
	}

	@Override
	public void setInheritContentFrom(String inheritContentFrom) {
		this.inheritContentFrom = inheritContentFrom;	
	}
	
	// Only master elements are included, sorted by language. A repeated language keeps the last
	// hash, and a null language makes TreeMap throw NullPointerException.
	public TreeMap<String, Integer> getCustomhashCode() {
		TreeMap<String, Integer> treeMap = new  TreeMap<String, Integer>();
		for (TextContentElement element : this.element) {
			if (element.isMaster()) {
				int hashCode = element.hashCode();
				treeMap.put(element.language, hashCode);	
			}
		}
		return treeMap;
	}
	
}

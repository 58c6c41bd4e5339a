package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "")
@XmlRootElement(name = "wtc")
public class TableContent extends Content implements Serializable, Iterable<TextContent>, Cloneable {

	private static final long serialVersionUID = -9099665818591037644L;

	public static final String LATEST_VESION = "18.1";
	private static Logger _logger = LogMgr.getLogger(TableContent.class);

    @XmlElement(name = "preview")
	protected TablePreview preview;
    @XmlElement(name = "layout")
	protected TableLayout layout;
	@XmlElement
	protected List<TextContentPermission> permission;
	@XmlElement(name ="wcc")
	protected List<TableTextContent> tableTextContents;

	@XmlAttribute(name = "updated")
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date updated;
	@XmlAttribute(name = "structuredElementType")
	@XmlSchemaType(name = "anySimpleType")
	protected String structuredElementType;
	@XmlAttribute(name = "invariant")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
	protected Boolean invariant;
    @XmlAttribute(name = "approvalType")
	@XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentApprovalType approvalType;
	@XmlAttribute(name = "type")
	@XmlJavaTypeAdapter(ContentTextEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentTextType type;
	@XmlAttribute(name = "layoutType")
	@XmlJavaTypeAdapter(ContentLayoutTypeEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentLayoutType layoutType;
	@XmlAttribute(name = "state")
	@XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected ContentState state;
	@XmlAttribute(name = "version")
	@XmlSchemaType(name = "NMTOKEN")
	protected String version;
	@XmlAttribute(name = "searchSource")
	protected String searchSource;
	@XmlAttribute(name = "autoSuggest")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
	protected Boolean autoSuggest;
	@XmlAttribute(name = "allowInheritContent")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
	protected Boolean allowInheritContent;
	@XmlAttribute(name = "inheritContentFrom")
	protected String inheritContentFrom;
	@XmlAttribute(name = "inheritOnlySmartText")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
	protected Boolean inheritOnlySmartText;
	@XmlAttribute(name = "allowSingleSmartText")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
	protected Boolean allowSingleSmartText;
	@XmlTransient
	protected TextContentLanguageSet projectLanguages;
	@XmlTransient
	protected TextContentLanguageSet nonProjectLanguages;
	@XmlTransient
	protected UserContentManagerPermissions userContentManagerPermissions;
	@XmlTransient
	protected Map<String, UserLanguagePermissions> userLanguagePermissions;
	@XmlTransient
	protected UserWCRPermissions userWCRPermissions;
	
	@XmlTransient
	protected String docVersionId;
	
	@XmlTransient
	protected String projectId;
	
	@XmlTransient
	private ElectronicSignatureSettings approvalSignatureSettings;

	@XmlTransient
	protected Integer instanceId;
	
	@XmlTransient
	protected List <CopyElementLocation> locationList;

	@XmlTransient
	private String objType = "TableContent";
	
	/**
	 * Leaves version null, so getVersionCompatible returns "" until one is set. create() stamps
	 * LATEST_VESION.
	 */
	@Deprecated
	public TableContent() {
	}
	
	public TableContent(String version) {
		this.version = version;
	}

	public static TableContent create(){
		return new TableContent(LATEST_VESION);
	}

	 // Returns the wrapped content id.
	@Override
	public String getContentId() {
		return this.structuredElementType;
	}
	// Returns the element type of the wrapped content.
	@Override
	public String getElementType() {
		return this.structuredElementType;
	}
	// Set element type of the wrapped content.
	@Override
	public void setElementType(String value) {
		if(StringUtils.checkForValue(value)) {
			this.structuredElementType = value;
		}
	}

	/**
	 * Returns early for no change and for null, so null never clears a stored value. Turning
	 * invariant on is refused when more than one master language is present, e.g. one content with
	 * masters [en] and another with [en, fr] give two codes. The check comes before
	 * removeTranslationElements, so a refusal changes nothing.
	 */
	@Override
	public void setInvariant(Boolean invariant){
		if(isInvariant()==invariant){
			return;
		}
		if(null==invariant){
			return;
		}

		if(invariant){
			if(getMasterAndTransLangsAdded()!=null && getMasterAndTransLangsAdded().getLeft().size() > 1){
				throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
			}
			removeTranslationElements();
		}
		this.invariant = invariant;
	}

	@Override
	public Boolean isInvariant(){
		if(null==invariant){
			return false;
		}
		return invariant;
	}

	@Override
	public ContentApprovalType getApprovalType() {
		return approvalType;
	}

	@Override
	public void setApprovalType(ContentApprovalType approvalType) {
		this.approvalType = approvalType;
	}

	@Override
	public ContentTextType getType() {
		return type;
	}
	
	/**
	 * Choosing SMARTNAME forces auto-suggest on; switching away leaves it as it was.
	 */
	@Override
	public void setType(ContentTextType textType){
		if(type == textType){
			return;
		}
		this.type = textType;
		if (ContentTextType.SMARTNAME == this.type) {
			setAutoSuggest(true);
		}		

	}

	/**
	 * @return the layoutType
	 */
	public ContentLayoutType getLayoutType() {
		return layoutType;
	}

	/**
	 * @param newLayoutType the layoutType to set
	 */
	public void setLayoutType(ContentLayoutType newLayoutType) {
		this.layoutType = newLayoutType;
		if (this.layoutType == ContentLayoutType.DEFAULT)
			this.layout = null;
	}

	/**
	 * @return the layout
	 */
	public TableLayout getLayout() {
		return layout;
	}

	/**
	 * @param layout the layout to set
	 */
	public void setLayout(TableLayout layout) {
		this.layout = layout;
	}
	
	/**
	 * @param langCode:
	 *            language code
	 * @return : Will return null if no layout exists or no layout is found for this particular language code.
	 */
	public TableLanguageLayoutView getLanguageLayout(String langCode) {
		TableLanguageLayoutView matchingLangLayoutView = null;
		if (this.layout != null) {
			for (TableLanguageLayoutView langLayoutView : this.layout.getLayoutViews()) {
				if (langLayoutView.getLanguage().equalsIgnoreCase(langCode)) {
					matchingLangLayoutView = langLayoutView;
					break;
				}
			}
		}
		return matchingLangLayoutView;
	}

	/**
	 * The layout view of the master layout table: the first view, or null when there is no layout.
	 */
	public TableLanguageLayoutView getLanguageLayout() {
		if (this.layout == null || this.layout.getLayoutViews().isEmpty()) {
			return null;
		}
		return this.layout.getLayoutViews().get(0);
	}

	/**
	 * If the language is part of existing layout, update it, otherwise add a layout.
	 * 
	 * @param layoutView:
	 *            LanguageLayoutView
	 */
	public void setLanguageLayout(TableLanguageLayoutView layoutView) {
		boolean isExisiting = false;
		if (this.layout != null) {
			for (TableLanguageLayoutView langLayoutView : this.layout.getLayoutViews()) {
				if (langLayoutView.getLanguage().equalsIgnoreCase(layoutView.getLanguage())) {
					langLayoutView.setLayoutConfig(layoutView.getLayoutConfig());
					isExisiting = true;
					break;
				}
			}
		} else {
			this.layout = new TableLayout();
		}
		if (!isExisiting) {
			layout.addLayoutView(layoutView);
		}
	}

	/**
	 * Removes the layout views of all languages.
	 */
	public void removeLanguageLayout() {
		this.layout = null;
	}

	/**
	 * Makes sure the table has a layout view for the language; an existing view is kept.
	 */
	public void addLanguageInfo(String langCode) {
		if (getLanguageLayout(langCode) == null) {
			TableLanguageLayoutView layoutView = new TableLanguageLayoutView();
			layoutView.setLanguage(langCode);
			setLanguageLayout(layoutView);
		}
	}

	/**
	 * Removes the layout view of the corresponding language.
	 * 
	 * @param langCode
	 */
	public void removeLanguageLayout(String langCode) {
		if (this.layout != null) {
			TableLanguageLayoutView toBeRemoved = null;
			for (TableLanguageLayoutView langLayoutView : this.layout.getLayoutViews()) {
				if (langLayoutView.getLanguage().equalsIgnoreCase(langCode)) {
					toBeRemoved = langLayoutView;
					break;
				}
			}
			if (toBeRemoved != null) {
				this.layout.removeLayoutView(toBeRemoved);
			}
		} else {
			return;
		}
	}	
	
	/**
	 * Unlike setType, this pushes the change to every text content before storing it and stamps
	 * updated.
	 */
	@Override
	public void updateType(ContentTextType textType){
		if(type != textType){
			if (ContentTextType.SMARTNAME == textType) {
				setAutoSuggest(true);
			}
			for (TextContent textContent : getTextContents()) {
				textContent.processTypeChange(textType);
			}
			this.type = textType;	
			setUpdated(new Date());
		}
	}	
	
	

	/**
	 * An unset version reads as an empty string.
	 */
	@Override
	public String getVersionCompatible() {
		if(version==null){
			return "";
		}
		return version;
	}
	
	@Override	
	public void setVersionCompatible(String version) {
		this.version=version;
	}	

	/**
	 * Gets the value of the permission property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPermission().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TextContentPermission }
	 * 
	 * 
	 */
	@Override
	public List<TextContentPermission> getPermission() {
		if (this.permission == null) {
			this.permission = new ArrayList<TextContentPermission>();
		}
		return this.permission;
	}
	
	@Override
	public void setPermission(List<TextContentPermission> permissionList){
		this.permission=permissionList;
	}	

	/**
	 * Adds permission elements to the existing permission
	 * @param permission - TextContentPermission
	 */
	@Override
	public void addPermission(TextContentPermission permission) {
		this.getPermission().add(permission);
	}

	/**
	 * Gets the managed list of TextContent 
	 * 
	 * @return managed list
	 */
	@Override
	public void updateParentContentForElements() {
		for (TableTextContent textContent : getTextContents()) {
			textContent.setParentTable(this);
			textContent.updateParentContentForElements();
		}
	}

	/**
	 * The elements of all text contents of the table, in table order.
	 */
	@Override
	public List<TextContentElement> getElements() {
		List<TextContentElement> elements = new ArrayList<TextContentElement>();
		for (TextContent textContent : getTextContents()) {
			elements.addAll(textContent.getElements());
		}
		return elements;
	}

	public List<TableTextContent> getTextContents() {
		if (this.tableTextContents == null) {
			this.tableTextContents = new ArrayList<TableTextContent>();
		}
		return this.tableTextContents;
	}
	
	/**
	 * Adds the given TableTextContent to the list and updates the state
	 * 
	 * @param tableTextContent - TableTextContent
	 */
	public void addElement(TableTextContent tableTextContent) {
		// Adding or removing an element can change whether all elements are approved, so the state
		// is recomputed each time.
		getTextContents().add(tableTextContent);
		updateDocumentState();
	}	
	
	/**
	 * Removes this TableTextContent from the list and updates the state
	 * 
	 * @param tableTextContent - TableTextContent
	 */
	public boolean removeElement(TableTextContent tableTextContent){
		boolean isRemoved = this.tableTextContents.remove(tableTextContent);
		if(isRemoved) {
			updateDocumentState();
		}
		return isRemoved;
	}		
	
	/**
	 * Returns the existing content for the same element type and instance id instead of adding a
	 * duplicate. A new one starts as DRAFT, points back to this table, and is added through
	 * addElement so the table state is recomputed.
	 */
	public TableTextContent createNewElement(String elementType, Integer instanceId){
		TableTextContent textContent = getTextContentForElemCode(elementType, instanceId);
		
		if (textContent == null) {
			textContent = new TableTextContent();

			textContent.setState(ContentState.DRAFT);
			textContent.setUpdated(new Date());
			textContent.setElementType(elementType);
			textContent.setInstanceId(instanceId);
			textContent.setParentTable(this);

			addElement(textContent);
		}

		return textContent;
	}	
	
	/**
	 * Removing translations can change approval, so the state is recomputed afterwards.
	 */
	public void removeTranslationElements(){
		for (TextContent textContent : getTextContents()) {
			textContent.removeTranslationElements();		
		}
		updateDocumentState();
	}
	

	/**
	 * @return the preview
	 */
	public TablePreview getPreview() {
		return preview;
	}
	
	/**
	 * @param preview :the preview to set
	 */
	public void setPreview(TablePreview preview) {
		this.preview = preview;
	}
	
	/**
	 * Reading the state is not passive: updateDocumentState runs first, so this getter can change
	 * state and stamp updated.
	 */
	@Override
	public ContentState getState(){
		updateDocumentState();
		return this.state;
	}
	
	/**
	 * Only a move to APPROVED is guarded; any other state is accepted. The same condition drives
	 * updateDocumentState, so a failed approval leaves state and updated untouched.
	 */
	public void setState(ContentState newState){
		if(newState == state){
			return;
		}
		if (!(isElementsApproved() && isTextDataResolved()) && newState == ContentState.APPROVED) {
			_logger.log(Level.SEVERE, "You can only approve the table when all its elements are approved and the content of these elements are resolved.");
			throw new WebCenterRemoteException(ContentErrorTags.CONTENT_SIGNEDOFF_NOT_ALLOWED,
					"You can only approve the table when all its elements are approved and the content of these elements are resolved.");
		}

		this.state = newState;
		setUpdated(new Date());
	}

	@Override
	public void updateDocumentState() {
		if (isElementsApproved() && isTextDataResolved()) {
			if (ContentTextType.SMARTNAME != getType() && this.state != ContentState.APPROVED) {
				this.state = ContentState.APPROVED;
				setUpdated(new Date());
			}
		} else {
			if (this.state != ContentState.DRAFT) {
				this.state = ContentState.DRAFT;
				setUpdated(new Date());
			}
		}
	}

	/**
	 * Hidden elements are ignored. A table with no text contents, or with contents that have no
	 * visible elements, counts as approved, so a non-SMARTNAME empty table reads as APPROVED.
	 */
	public boolean isElementsApproved() {
		boolean isTextDataApproved = true;
		for (TextContent textContent : getTextContents()) {
			List<TextContentElement> elements = textContent.getElements();
			for (TextContentElement element : elements) {
				if (element.isHidden()) {
					continue;
				}
				if (ContentState.APPROVED != element.getState()) {
					isTextDataApproved = false;
					break;
				}
			}
			if (!isTextDataApproved) {
				break;
			}
		}
		return isTextDataApproved;
	}

	/**
	 * Always true unless the type is SMARTNAME. Elements whose data is not TextDataSmartName are
	 * logged and skipped rather than blocking resolution, and hidden elements are not skipped
	 * here.
	 */
	public boolean isTextDataResolved() {
		boolean isTextDataResolved = true;
		if (ContentTextType.SMARTNAME != getType()) {
			return isTextDataResolved;
		}
		for (TextContent textContent : getTextContents()) {
			List<TextContentElement> elements = textContent.getElements();
			for (TextContentElement element : elements) {
				TextData textData = element.getTextData();
				if (!(textData instanceof TextDataSmartName)) {
					_logger.log(Level.SEVERE,
							"The TextData is not of the type TextDataSmartName, this has to be the case due to the text type!");
					continue;
				}
				TextDataSmartName smartTextData = (TextDataSmartName) textData;
				if (TextDataResolvedStatus.RESOLVED != smartTextData.getStatus()) {
					isTextDataResolved = false;
					break;
				}
			}
			if (!isTextDataResolved) {
				break;
			}
		}
		return isTextDataResolved;
	}	
	
	@Override
	public boolean contains(TextContentElement element){
		for (TextContent textContent : this) {
			if(textContent.contains(element)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Answered by the first text content holding the element; false when none does.
	 */
	@Override
	public boolean isMasterApprovedFor(TextContentElement elementToCheck){
		for (TextContent textContent : this) {
			if(textContent.contains(elementToCheck)){
				return textContent.isMasterApprovedFor(elementToCheck);
		}
			
		}
		return false;
	}	

	@Override
	public Date getUpdated() {
		return this.updated;
	}	

	/**
	 * Sets the value of the updated property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setUpdated(Date value) {
		this.updated = value;
	}


	/**
	 *  Returns the document version id of corresponding document
	 */
	@Override
	@XmlTransient
	public String getDocVersionId() {
		return this.docVersionId;
	}	
	
	
	@Override
	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;		
	}	
	
	/**
	 *  Returns the projectId of corresponding document
	 */
	@Override
	@XmlTransient
	public String getProjectId() {
		return this.projectId;
	}	
	
	
	@Override
	public void setProjectId(String projectId) {
		this.projectId = projectId;
		
	}


	@Override
	public void setApprovalSignatureSettings(ElectronicSignatureSettings approvalSignatureSettings) {
		this.approvalSignatureSettings = approvalSignatureSettings;
	}	
	
	public ElectronicSignatureSettings getApprovalSignatureSettings() {
		return approvalSignatureSettings;
	}


	/**
	 * Find out if this table contains elements that have translations in languages that are assigned to
	 * the project as master lang and the current table has edit rights on that particular master language 
	 * @return
	 */
	public boolean hasEditOnProjMasterLanguage() {

		List<String> masterLangCodes = getAllTableLangCodes().getLeft();
		for ( String masterLangCode : masterLangCodes) {
			TextContentLanguage masterLanguage = projectLanguages.getLanguageByCode(masterLangCode, true);
			if (masterLanguage != null) {
				if (Boolean.TRUE.equals(hasEdit(masterLanguage.getLanguageCode()).getLeft())) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Codes keep the order of first appearance without duplicates. A code can appear in both lists
	 * if it is master on one element and a translation on another.
	 */
	public Pair<List<String>, List<String>> getAllTableLangCodes() {

		List<String> masterLangCodes = new ArrayList<String>();
		List<String> transLangCodes = new ArrayList<String>();

		for (TableTextContent tableTextContent : tableTextContents) {
			for (TextContentElement element : tableTextContent.getElements()) {
				String langCode = element.getLanguage();
				if (element.isMaster()) {
					if (!(masterLangCodes.contains(langCode)))
						masterLangCodes.add(langCode);
				} else {
					if (!(transLangCodes.contains(langCode)))
						transLangCodes.add(langCode);
				}
			}
		}
		return new Pair<List<String>, List<String>>(masterLangCodes, transLangCodes);
	}


	/**
	 * Sets the user permissions
	 * 
	 * @param userContentManagerPermissions - UserContentManagerPermissions
	 */
	public void setUserContentManagerPermissions(UserContentManagerPermissions userContentManagerPermissions) {
		this.userContentManagerPermissions = userContentManagerPermissions;
	}

	/**
	 * Returns the user permissions
	 * 
	 * @return userContentManagerPermissions - UserContentManagerPermissions
	 */
	public UserContentManagerPermissions getUserContentManagerPermissions() {
		return this.userContentManagerPermissions;
	}		
	public UserWCRPermissions getUserWCRPermissions() {
		return userWCRPermissions;
	}


	public void setUserWCRPermissions(UserWCRPermissions userWCRPermissions) {
		this.userWCRPermissions = userWCRPermissions;
	}
	


	/**
	 * Checks if user can manage the corresponding table
	 * 
	 * @return true - can manage
	 * @return false -  cannot manage
	 */
	@Override
	public Pair<Boolean, ErrorTag> canManage() {

		// First check if it is latest version and there is a WCR permission
		if(isLatestDocVersion()==false){
			return new Pair<Boolean,ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}

		Pair<Boolean,ErrorTag> result = hasProperWcrPermissions();
		if(result.getLeft()){
			// we have WCR permissions. we continue
		} else {
			// Return the error
			return result;
		}

		if(userContentManagerPermissions.hasContentManagerPermissions()){
			return new Pair<Boolean, ErrorTag>(true, null);
		}else{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE);	
		}

	}


	/**
	 * Check if we can add translation for a language
	 * @return
	 */
	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode) {
		// Check first if you are a content manager =>
		// if you are a content manager you can add and we don't need to check the add permission
		Pair<Boolean, ErrorTag> canManage = canManage();
		if(canManage.getLeft()){
			return new Pair<Boolean, ErrorTag> (true, null);
		}

		if(this.userLanguagePermissions == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermissions = this.userLanguagePermissions.get(langCode);
		if(userLanguagePermissions == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if(isLatestDocVersion()==false){
			return new Pair<Boolean,ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}

		Pair<Boolean,ErrorTag> result = hasProperWcrPermissions();
		if(result.getLeft()){
			// we have WCR permissions. we continue
		} else {
			// Return the error
			return result;
		}

		if(userLanguagePermissions.hasAddPermission()){
			return new Pair<Boolean,ErrorTag>(true, null);
		}else{
			return new Pair<Boolean,ErrorTag>(false,ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE);
		}
	}

	/**
	 * Master languages are tried before translation languages, stopping at the first one allowed.
	 * projectLanguages must be set.
	 */
	@Override
	public Boolean hasAdd(){
		Boolean hasAdd = false;
		for (TextContentLanguage textContentLanguage : this.projectLanguages.getMasterLanguages()) {
			Pair<Boolean, ErrorTag> canAdd = canAdd(textContentLanguage.getLanguageCode());
			if(canAdd.getLeft()){
				hasAdd = true;
				break;
			}
		}
		if(!hasAdd){
			for (TextContentLanguage textContentLanguage : this.projectLanguages.getTranslationLanguages()) {
				Pair<Boolean, ErrorTag> canAdd = canAdd(textContentLanguage.getLanguageCode());
				if(canAdd.getLeft()){
					hasAdd = true;
					break;
				}
			}
		}
		return hasAdd;
	}

	protected Pair<Boolean, ErrorTag> hasProperWcrPermissions(){
		if(this.userWCRPermissions==null){
			return new Pair<Boolean,ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if(this.userWCRPermissions.hasProperWcrPermissions()){
			return new Pair<Boolean,ErrorTag>(true, null);
		}else{
			return new Pair<Boolean,ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NO_WCR_CHECKIN); 
		}
	}
	public void setUserLanguagePermissions(Map<String, UserLanguagePermissions> userLanguagePermissions) {
		this.userLanguagePermissions = userLanguagePermissions;
	}

	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode) {
		if(this.userLanguagePermissions == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermission = this.userLanguagePermissions.get(langCode);
		if(userLanguagePermission == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if(userLanguagePermission.hasReviewPermission()){
			Pair<Boolean,ErrorTag> result = hasProperWcrPermissions();
			if(result.getLeft()){
				// we have WCR permissions. we continue
			} else {
				// Return the error
				return result;
			}

			if(isLatestDocVersion()){
				return new Pair<Boolean, ErrorTag>(true, null);
			}else{
				return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
			}

		}else{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_APPROVAL_ROLE);
		}
	}	

	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode)  {
		if(this.userLanguagePermissions == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		UserLanguagePermissions userLanguagePermission = this.userLanguagePermissions.get(langCode);
		if(userLanguagePermission == null){
			return new Pair<Boolean, ErrorTag> (false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}

		if(userLanguagePermission.hasEditPermission()){
			Pair<Boolean,ErrorTag> result = hasProperWcrPermissions();
			if(result.getLeft()){
				// we have WCR permissions. we continue
			} else {
				// Return the error
				return result;
			}

			if(isLatestDocVersion()){
				return new Pair<Boolean, ErrorTag>(true, null);
			}else{
				return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
			}
		}else{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_EDITOR_ROLE);
		}
	}

	/**
	 * Sets the projectLanguages
	 * @param projectLanguages - TextContentLanguageSet
	 */
	public void setProjectLanguages(TextContentLanguageSet projectLanguages) {
		this.projectLanguages = projectLanguages;
	}

	/**
	 * Returns the projectLanguages of the document
	 * @return projectLanguages - TextContentLanguageSet 
	 */
	public TextContentLanguageSet getProjectLanguages() {
		return this.projectLanguages;
	}
	
	public TextContentLanguageSet getNonProjectLanguages() {
		return this.nonProjectLanguages;
	}	
	
	public void setNonProjectLanguages(TextContentLanguageSet nonProjectLanguages) {
		this.nonProjectLanguages = nonProjectLanguages;
	}

	/**
	 * Never returns null: an unset id reads as 1 and is stored as 1.
	 */
	@Override
	public Integer getInstanceId() {
		if(null==instanceId){
			instanceId = 1;
		}
		return instanceId;
	}
	
	/**
	 * Null is stored as 1, keeping this consistent with getInstanceId.
	 */
	public void setInstanceId(Integer instanceId) {
		if(null==instanceId){
			instanceId = 1;
		}
		this.instanceId = instanceId;		
	}	
	
	public List<CopyElementLocation> getLocationList() {
		return locationList;
	}
	
	public void setLocationList(List<CopyElementLocation> locationList) {
		this.locationList = locationList;
	}
	
	@Override
	public String getSearchSource() {
		return searchSource;
	}
	
	@Override
	public void setSearchSource(String searchSource) {
		this.searchSource = searchSource;
	}

	/**
	 * Produces one key, the instance id, mapped to the locations, e.g. instance 2 with two
	 * locations gives {"2":[..., ...]}. Returns null for a missing or empty list.
	 */
	@Override
	public String getLocationListAsJSON() throws JSONException {
		if(locationList != null && !locationList.isEmpty()){
			JSONObject json = new JSONObject();
			JSONArray jarray = new JSONArray(locationList);
			json.put(getInstanceId().toString(), jarray);
			return json.toString();
		}
		return null;
	}
	/**
	 * Finds the text content corresponding to this element code
	 * @param elementCode - String, the element type
	 * @return TextContent the TextContent corresponding to this elementCode, or "null" if this TextContent doesn't exist
	 */
	public TableTextContent getTextContentForElemCode(String elementCode, Integer instanceId) {
		TableTextContent textContent = null;
		for (TableTextContent txtCont : getTextContents()) {
			if (txtCont.getElementType().equalsIgnoreCase(elementCode) && txtCont.getInstanceId().equals(instanceId))   {
				textContent = txtCont;
				break;
			}
			}
		return textContent;
		}
	
	/**
	 * Gets string value of the table element for specified language 
	 * @param langCode - String, the language code
	 * @param elementCode - String, the element type
	 * @return String, the String value of table element 
	 */
	public String getTableElementValue(String langCode, String elementCode, Integer instanceId) {

		String tableValue = null;

		TableTextContent tableTextContent = getTextContentForElemCode(elementCode, instanceId);
		if (tableTextContent != null) {
			TextContentElement tableElement = tableTextContent.getElementForLanguage(langCode);
			if (tableElement != null) {
				tableValue = tableElement.getTextData().getTextDataString();
			}
		}

		return tableValue;
	}

	/**
	 * Gets all table elements beloning to language parameter 
	 * @param languageCode :  String, the language code
	 * @return
	 * textContElemList : List<TextContentElement> List of elements belonging to specified language
	 */
	public List<TextContentElement> getLanguageElements(String languageCode) {
		List<TextContentElement> textContElemList = new ArrayList<>();

		for (TableTextContent tableTextContent : this.tableTextContents) {
			for (TextContentElement textContentElement : tableTextContent.getElements()) {
				if (textContentElement.getLanguage().equalsIgnoreCase(languageCode)) {
					textContElemList.add(textContentElement);
				}
			}
		}

		return textContElemList;
	}	

	/**
	 * Gets the ContentState of elements beloning to selected language
	 * @param languageCode : String, language code of element
	 * @return ContentState :
	 * 1) if all elements in language are ContentState.DRAFT return ContentState.DRAFT
	 * 2) if all elements or at least some of them are ContentState.READY_FOR_APPROVAL but not all of them ContentState.DRAFT return ContentState.READY_FOR_APPROVAL  
	 * 3) if there are some elements with ALL states(ContentState.DRAFT, ContentState.READY_FOR_APPROVAL, ContentState.APPROVED) return ContentState.DRAFT
	 * 4) if all elements in language are ContentState.APPROVED return ContentState.APPROVED
	 */
	public ContentState getStatusForLanguageElements(String languageCode) {
		ContentState contentState = null;

		//need to check if all elements are approved
		for (TableTextContent tableTextContent : this.tableTextContents) {
			for (TextContentElement textContentElement : tableTextContent.getElements()) {
				if (textContentElement.getLanguage().equals(languageCode)) {
					if (textContentElement.getState() == ContentState.REJECTED) {
						return ContentState.REJECTED;
					} else if (textContentElement.getState() == ContentState.DRAFT) {
						contentState = ContentState.DRAFT;
					} else if (textContentElement.getState() == ContentState.READY_FOR_APPROVAL
							&& contentState != ContentState.DRAFT) {
						contentState = ContentState.READY_FOR_APPROVAL;
					} else if (textContentElement.getState() == ContentState.APPROVED
							&& contentState != ContentState.DRAFT && contentState != ContentState.READY_FOR_APPROVAL) {
						contentState = ContentState.APPROVED;
					}
				}

			}
		}

		return contentState;
	}	
	
	/**
	 * Returns null only when the list was never created, which is distinct from an empty result.
	 * Codes are merged through HashSets, so each appears once per list, in no fixed order.
	 */
	@Override
	public Pair<List<String>, List<String>> getMasterAndTransLangsAdded(){
		if (this.tableTextContents == null) {
			return null;
		}
		HashSet<String> masterHashset = new HashSet<String>();
		HashSet<String> transHashset = new HashSet<String>();

		for (TableTextContent tableTextContent : this.tableTextContents) {
			Pair<List<String>, List<String>> masterAndTransLang = tableTextContent.getMasterAndTransLangsAdded();
			masterHashset.addAll(masterAndTransLang.getLeft());
			transHashset.addAll(masterAndTransLang.getRight());
		}
		return new Pair<List<String>, List<String>>(new ArrayList<String>(masterHashset), new ArrayList<String>(transHashset));
	}	
	
	/**
	 * 
	 * <reset all TableTextContents inside TableContent to in draft, update time>
	 * 
	 */
	public void resetTableContentDocumentStatusToDraft() {
		resetTableContentDocumentStatusToDraft(false);
	}

	/**
	 * As above, and clears the elements' comments when isClearComments is set.
	 */
	public void resetTableContentDocumentStatusToDraft(boolean isClearComments) {
		if (this.tableTextContents != null) {
			for (TextContent textContent : tableTextContents) {
				textContent.resetTextContentDocumentStatusToDraft(isClearComments);
				textContent.setUpdated(new Date());
			}
		}
			setState(ContentState.DRAFT);
		    setUpdated(new Date());
	}	
	
	/**
	 * ClearTableContentComments will clear all the Comments from textcontent Elements.
	 */
	public void ClearTableContentComments() {
		if (this.tableTextContents != null) {
			for (TextContent textContent : tableTextContents) {
				textContent.clearTextContentElementComments();
			}
		}
	}	
	
	

	/**
	 * reset the table according to smartnames
	 */
	public void resetSmartName() {
		// Only SMARTNAME tables are reset; other types are left as they are.
		if (this.type == ContentTextType.SMARTNAME) {
			for (TextContent textContent : tableTextContents) {
				textContent.resetSmartName();
				textContent.setUpdated(new Date());
			}
		}
	}	
	
	

	/**
	 * A never-created list gives an empty iteration. remove() deletes from the live list without
	 * recomputing the table state.
	 */
	@Override
	public Iterator<TextContent> iterator() {
		return new Iterator<TextContent>() {
			Iterator<TableTextContent> tableTextIterator = tableTextContents!=null ? tableTextContents.iterator(): null;
			@Override
			public boolean hasNext() {
				if(tableTextIterator==null){
					return false;
				}
				return tableTextIterator.hasNext();
			}

			@Override
			public TextContent next() {
				return tableTextIterator.next();
			}

			@Override
			public void remove() {
				tableTextIterator.remove();
			}

		};
	}

	@Override
	public String toString() {
		StringBuilder textContentSb = new StringBuilder();
		for (TextContent elements : this) {
			textContentSb.append(elements);
		}

		StringBuilder permissionSb = new StringBuilder();
		if(null != permission){
		for (TextContentPermission permissions : this.permission) {
			permissionSb = permissionSb.append(permissions);
		}
		}
		

		return "TableTextContent ==> \nStructuredElementType:" + this.structuredElementType + "; DocVersionId: " + this.docVersionId + "; Invariant:" + this.invariant
				+ "; ApprovalType:" + this.approvalType + "; TextType:" + this.type + "; LayoutType:" + this.layoutType
				+ "; State:" + this.state + "; Updated:" + this.updated + "; ; Version:" + this.version +"; instanceId:" + getInstanceId() + "\nPermission:{" + permissionSb + "}\nElementsArray:{"
				+ textContentSb + "\n}\n\n";
	}
	
	/**
	 * Unset means enabled.
	 */
	@Override	
	public Boolean isAutoSuggestEnabled(){
		if(null==autoSuggest){
			return true;
		}
		return autoSuggest;
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest) {
		this.autoSuggest = autoSuggest;		
	}



	@Override
	public Set<SmartName> getSmartReferences() {
		Set<SmartName> allMySmartReferences = new HashSet<SmartName>();
		if(getType() == ContentTextType.SMARTNAME) {
			for (TextContent textContent : getTextContents()) {
				Set<SmartName> smartReferences = textContent.getSmartReferences();
				allMySmartReferences.addAll(smartReferences);
			}
		}
		return allMySmartReferences;
	}
	
	/**
	 * Unset means disabled.
	 */
	@Override
	public Boolean isAllowInheritContentEnabled(){
			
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
	
	/**
	 * Unset reads as "None".
	 */
	@Override
	public String getInheritContentFrom(){
		if (null == inheritContentFrom) {
			return "None";

		} else {
			return inheritContentFrom;
		}
	}	
	
	@Override
	public void setInheritContentFrom(String inheritContentFrom) {
		this.inheritContentFrom = inheritContentFrom;		
	}

	/**
	 * Unset means disabled.
	 */
	@Override
	public Boolean isInheritOnlySmartTextEnabled() {
		return Boolean.TRUE.equals(inheritOnlySmartText);
	}

	@Override
	public void setInheritOnlySmartText(Boolean inheritOnlySmartText) {
		this.inheritOnlySmartText = inheritOnlySmartText;
	}

	/**
	 * Unset means disabled.
	 */
	@Override
	public Boolean isAllowSingleSmartTextEnabled() {
		return Boolean.TRUE.equals(allowSingleSmartText);
	}

	@Override
	public void setAllowSingleSmartText(Boolean allowSingleSmartText) {
		this.allowSingleSmartText = allowSingleSmartText;
	}

	/**
	 * super.clone() shares every field. Preview, layout, permissions, text contents and locations
	 * are then copied; the transient permission, language and signature objects stay shared with
	 * the source.
	 */
	@Override
	public TableContent clone() throws CloneNotSupportedException {
		TableContent tableContent = (TableContent) super.clone(); // shallow copy
		// deep copy
		if(preview!=null){
			tableContent.setPreview(preview.clone());
		}
		if(layout!=null){
			tableContent.setLayout(layout.clone());
		}
		if(permission!=null){
			List<TextContentPermission> clonePermission = new ArrayList<TextContentPermission>();
			for(TextContentPermission perm: this.permission){
				clonePermission.add(perm.clone());
			}
			tableContent.setPermission(clonePermission);
		}

		if(this.tableTextContents!=null){
			List<TableTextContent> cloneTableTextContents = new ArrayList<TableTextContent>();
			for (TableTextContent tableTextContent : this.tableTextContents) {
				// the cloned elements get the cloned table as their parent
				cloneTableTextContents.add(tableTextContent.clone(tableContent)); 
			}
			// Assigned directly rather than through addElement, so cloning neither recomputes the
			// state nor stamps updated.
			tableContent.tableTextContents = cloneTableTextContents;
		}
		if(this.locationList!=null){
			List<CopyElementLocation> cloneLocationList = new ArrayList<CopyElementLocation>();
			for (CopyElementLocation location : this.locationList) {
				cloneLocationList.add(location.clone()); 
			}
			tableContent.setLocationList(cloneLocationList);
		}
		return tableContent;

	}



}

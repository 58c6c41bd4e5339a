/*
 * Collects the settings of one content entry for the content SDK: document name and version, base
 * template, text and approval properties, status, attribute values, role mappings, language sets
 * and per-language data, table layout rows, referenced headers and nutrients sheet entries,
 * element types per cell and locales per index. Most String setters trim their input and ignore
 * anything StringUtils.checkForValue rejects, leaving the earlier value in place, while
 * setDocumentName and setElementType throw WebCenterRemoteException instead. Collection getters
 * hand out the live collections, so a caller's changes go straight into this object. Equality and
 * hashing depend only on the document name.
 */
package com.dorviza.webcenter.sdk.pcm;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.SDKErrorTags;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentState;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ContentSDKInfo {

	/**
	 * The parameters are kept for setTemplate, which resolves template names through them.
	 */
	public ContentSDKInfo(ContentSDKParameters params) {
		this.params = params;
	}

	/**
	 * Declared after the constructor, but its null initializer runs before the constructor body,
	 * so the constructor's assignment is what remains.
	 */
	private ContentSDKParameters params = null;

	public ContentSDKParameters getParams() {
		return this.params;
	}

	/**
	 * The Row index of the Content Entry
	 */
	private Integer rowIndex = -1;

	/**
	 * Document Name
	 */
	private String documentName = null;
	
	/**
	 * Document extention
	 */
	private String documentExt = null;

	/**
	 * Document Version id
	 */
	private String docVersionId = null;

	/**
	 * Base Content Template for the Entry
	 */
	private Content template = null;

	/**
	 * Text Element Type
	 */
	private String elementType = null;

	/**
	 * Approval type for the Content 
	 */
	private String approvalSetup = null;

	/**
	 * Text Content Type 
	 */
	private String textType = null;

	/**
	 * Smart text Search propery for the content entry.
	 */
	private String smartTextSearch = null;

	/**
	 * Autosuggestion propery for the content entry.
	 */
	private String enableAutoSuggestion = null;

	/**
	 * Invariant propery for the content entry.
	 */
	private String invariant = null;

	/**
	 * Inherit from information for the content entry.
	 */
	private String inheritContentFrom = null;

	/**
	 * Inherit only smart text information for the content entry.
	 */
	private String inheritOnlySmartText = null;

	/**
	 * Allow only single smart text information for the content entry.
	 */
	private String allowOnlySingleSmartText = null;

	/**
	 * Approval Status for the Content Entry
	 */
	private ContentState status = ContentState.DRAFT;

	/**
	 * Attributes Values for the content entry.
	 * Map attribute name to value.
	 */
	private Map<String,String> attributeValues = new HashMap<String,String>();

	/**
	 * Permissions for the entry. addRoleMapping adds to this set, while setRoleMappings replaces
	 * the reference with the caller's set, which later additions then modify.
	 */
	private Set<TextContentPermission> roleMappings = new HashSet<TextContentPermission>();

	/**
	 * Supported Project Language Set for the Content Entry
	 */
	private TextContentLanguageSet projectLanguageSet = null;
	private TextContentLanguageSet allLanguageSet = null;

	/**
	 * Derault Project Language for the Content Entry
	 */
	private String defaultLanguage = null;

	/**
	 * Editor Character Limit information for the Content Entry
	 */
	private String charLimit = null;

	/**
	 * Languages Data for the content entry
	 */
	private Set<ContentSDKLanguage> languagesData = new HashSet<ContentSDKLanguage>();

	/**
	 * Layout Type information for the content entry
	 */
	private String layoutType = null;

	/**
	 * Preview Name for the content entry
	 */
	private String previewName = null;

	/**
	 * Preview Type for the content entry
	 */
	private String previewType = null;

	/**
	 * List of Table Layout Rows configured for the content entry
	 */
	private List<TableLayoutRow> tableLayoutRows = new ArrayList<TableLayoutRow>();

	/**
	 * Referenced Headers sheet entries of the content entry, by reference keyword
	 */
	private Map<String,ReferencedSheetEntry> headersSheetEntries = new HashMap<String,ReferencedSheetEntry>();

	/**
	 * Referenced Nutrient sheet entries of the content entry, by reference keyword
	 */
	private Map<String,ReferencedSheetEntry> nutrientsSheetEntries = new HashMap<String,ReferencedSheetEntry>();

	/**
	 * Element Type information available for the content.
	 * Map cell ID to pair of element type and index.
	 */
	private Map<String,Pair<String,Integer>> elementTypeInfo = new HashMap<String,Pair<String,Integer>>();

	/**
	 * The locales for which the information is configured for the content entry.
	 */
	private Map<Integer, String> locales = new HashMap<Integer, String>();

	private int noOfColumns = 0; 
	/**
	 * Set and read as given, with no trimming or blank check.
	 */
	private String checksumValue;

	public String getDocumentName() {
		return this.documentName;
	}

	/**
	 * Blank or missing names fail with SDK_PARAM_MISSING instead of being skipped like most other
	 * fields. Because equals and hashCode use only this field, changing it while the object sits
	 * in a hash-based collection leaves it filed under its old hash.
	 */
	public void setDocumentName(String documentName) throws WebCenterRemoteException {
		if(StringUtils.checkForValue(documentName)){
			this.documentName = FileUtils.createValidFilename(documentName.trim(), new Vector<String>());
		}else{
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING, "Document Name is missing.");
		}
	}
	
	public String getDocumentExt() {
		return documentExt;
	}

	/**
	 * A null or blank extension is ignored and the previous value kept, the same pattern the
	 * trimming setters below follow.
	 */
	public void setDocumentExt(String documentExt) {
		if(StringUtils.checkForValue(documentExt)){
			this.documentExt = documentExt.trim();
		}
	}

	public String getDocVersionId() {
		return this.docVersionId;
	}

	public void setDocVersionId(String docVersionId) {
		if(StringUtils.checkForValue(docVersionId)){
			this.docVersionId = docVersionId.trim();
		}
	}

	public Content getTemplate() {
		return this.template;
	}

	/**
	 * Requires the params given to the constructor to look the trimmed name up; a blank name
	 * leaves the current template untouched.
	 */
	public void setTemplate(String templateName) {
		if(StringUtils.checkForValue(templateName)){
			this.template = this.params.getTemplate(templateName.trim());
		}
	}

	public String getApprovalSetup() {
		return this.approvalSetup;
	}

	public void setApprovalSetup(String approvalSetup) {
		if(StringUtils.checkForValue(approvalSetup)){
			this.approvalSetup = approvalSetup.trim();
		}
	}

	public String getTextType() {
		return this.textType;
	}

	public void setTextType(String textType) {
		if(StringUtils.checkForValue(textType)){
			this.textType = textType.trim();
		}
	}

	public ContentState getStatus() {
		return this.status;
	}

	/**
	 * Unlike the other setters, a blank or null value is not ignored: it goes untrimmed to
	 * ContentState.getEnumFor, and whatever that returns replaces the DRAFT default.
	 */
	public void setStatus(String status) {
		status = StringUtils.checkForValue(status)?status.trim():status;
		this.status = ContentState.getEnumFor(status);
	}

	public String getSmartTextSearch() {
		return this.smartTextSearch;
	}

	public void setSmartTextSearch(String smartTextSearch) {
		if(StringUtils.checkForValue(smartTextSearch)){
			this.smartTextSearch = smartTextSearch.trim();
		}
	}

	public String getEnableAutoSuggestion() {
		return this.enableAutoSuggestion;
	}

	public void setEnableAutoSuggestion(String enableAutoSuggestion) {
		if(StringUtils.checkForValue(enableAutoSuggestion)){
			this.enableAutoSuggestion = enableAutoSuggestion.trim();
		}
	}

	public String getInvariant() {
		return this.invariant;
	}

	public void setInvariant(String invariant) {
		if(StringUtils.checkForValue(invariant)){
			this.invariant = invariant.trim();
		}
	}

	public String getInheritContentFrom() {
		return this.inheritContentFrom;
	}

	public void setInheritContentFrom(String inheritContentFrom) {
		if(StringUtils.checkForValue(inheritContentFrom)){
			this.inheritContentFrom = inheritContentFrom.trim();
		}
	}

	public String getInheritOnlySmartText() {
		return this.inheritOnlySmartText;
	}

	public void setInheritOnlySmartText(String inheritOnlySmartText) {
		if(StringUtils.checkForValue(inheritOnlySmartText)){
			this.inheritOnlySmartText = inheritOnlySmartText.trim();
		}
	}

	public String getAllowOnlySingleSmartText() {
		return this.allowOnlySingleSmartText;
	}

	public void setAllowOnlySingleSmartText(String allowOnlySingleSmartText) {
		if(StringUtils.checkForValue(allowOnlySingleSmartText)){
			this.allowOnlySingleSmartText = allowOnlySingleSmartText.trim();
		}
	}

	public String getLayoutType() {
		return this.layoutType;
	}

	public void setLayoutType(String layoutType) {
		if(StringUtils.checkForValue(layoutType)){
			this.layoutType = layoutType.trim();
		}
	}

	public String getPreviewName() {
		return this.previewName;
	}

	public void setPreviewName(String previewName) {
		if(StringUtils.checkForValue(previewName)){
			this.previewName = previewName.trim();
		}
	}

	public String getPreviewType() {
		return this.previewType;
	}

	public void setPreviewType(String previewType) {
		if(StringUtils.checkForValue(previewType)){
			this.previewType = previewType.trim();
		}
	}

	/**
	 * The live map from index to locale string, filled through addLocale or by callers changing it
	 * directly.
	 */
	public Map<Integer, String> getLocales() {
		return this.locales;
	}

	/**
	 * A blank locale or a null index is skipped. A second locale for the same index replaces the
	 * first: adding "de" and then "fr" at 2 leaves 2 -> "fr".
	 */
	public void addLocale(String locale, Integer index) {
		if(!StringUtils.checkForValue(locale)){
			return ;
		}
		if(null == index){
			return ;
		}
		this.locales.put(index, locale);
	}

	public List<TableLayoutRow> getTableLayoutRows() {
		return this.tableLayoutRows;
	}

	/**
	 * Rows keep insertion order; nothing is checked, so null or repeated rows are stored as given.
	 */
	public void addTableLayoutRow(TableLayoutRow tableLayoutRow) {
		this.tableLayoutRows.add(tableLayoutRow);
	}

	public Map<String, ReferencedSheetEntry> getHeadersSheetEntries() {
		return this.headersSheetEntries;
	}
	public ReferencedSheetEntry getHeadersSheetentry(String refKeyword) {
		return this.headersSheetEntries.get(refKeyword);
	}

	/**
	 * Keys are stored as given, without the trimming addAttributeValue applies, and a repeated
	 * keyword replaces the earlier entry; the nutrients map below behaves the same way.
	 */
	public void addHeadersSheetEntry(String refKeyword, ReferencedSheetEntry entry) {
		this.headersSheetEntries.put(refKeyword, entry);
	}

	public Map<String, ReferencedSheetEntry> getNutrientsSheetEntries() {
		return this.nutrientsSheetEntries;
	}
	public ReferencedSheetEntry getNutrientsSheetEntry(String refKeyword) {
		return this.nutrientsSheetEntries.get(refKeyword);
	}

	public void addNutrientsSheetEntry(String refKeyword, ReferencedSheetEntry entry) {
		this.nutrientsSheetEntries.put(refKeyword, entry);
	}

	public Map<String, Pair<String, Integer>> getElementTypesInfo() {
		return this.elementTypeInfo;
	}
	/**
	 * Returns null for a cell ID that was never added.
	 */
	public Pair<String, Integer> getElementTypeInfo(String cellID) {
		return this.elementTypeInfo.get(cellID);
	}

	/**
	 * A repeated cell ID replaces the earlier type and index pair.
	 */
	public void addElementTypeInfo(String cellID, Pair<String, Integer> elementType) {
		this.elementTypeInfo.put(cellID, elementType);
	}
	public Map<String, String> getAttributeValues() {
		return this.attributeValues;
	}

	/**
	 * Both parts are trimmed, and the pair is dropped if either is blank. For example, (" size ",
	 * " 10 ") is stored as "size" -> "10", and a later value for the same trimmed name overwrites
	 * it.
	 */
	public void addAttributeValue(String name, String value) {
		if(!StringUtils.checkForValue(name)){
			return;
		}
		if(!StringUtils.checkForValue(value)){
			return;
		}
		this.attributeValues.put(name.trim(), value.trim());
	}

	/**
	 * Returns the live set, so adding to it has the same effect as addRoleMapping.
	 */
	public Set<TextContentPermission> getRoleMapping() {
		return this.roleMappings;
	}

	public void addRoleMapping(TextContentPermission roleMapping) {
		this.roleMappings.add(roleMapping);
	}
	
	public void setRoleMappings(Set<TextContentPermission> roleMappings) {
		this.roleMappings = roleMappings;
	}

	public String getDefaultLanguage() {
		return this.defaultLanguage;
	}

	/**
	 * Stored as given, with no trimming or blank check, unlike most String setters here.
	 */
	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public TextContentLanguageSet getProjectLanguageSet() {
		return this.projectLanguageSet;
	}

	public void setProjectLanguageSet(TextContentLanguageSet projectLanguageSet) {
		this.projectLanguageSet = projectLanguageSet;
	}

	public TextContentLanguageSet getAllLanguageSet() {
		return this.allLanguageSet;
	}

	public void setAllLanguageSet(TextContentLanguageSet allLanguageSet) {
		this.allLanguageSet = allLanguageSet;
	}

	public int getNoOfColumns() {
		return this.noOfColumns;
	}

	public void setNoOfColumns(int noOfColumns) {
		this.noOfColumns = noOfColumns;
	}

	public Integer getRowIndex() {
		return this.rowIndex;
	}

	/**
	 * Starts at -1 until set; any Integer, including null, is accepted.
	 */
	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getElementType() {
		return this.elementType;
	}

	/**
	 * Like setDocumentName, a missing value is an error rather than being ignored.
	 */
	public void setElementType(String elementType) throws WebCenterRemoteException{
		if(StringUtils.checkForValue(elementType)){
			this.elementType = elementType.trim();
		}else{
			throw new WebCenterRemoteException(SDKErrorTags.SDK_PARAM_MISSING, "Element type information missing.");
		}
	}

	public String getCharLimit() {
		return this.charLimit;
	}

	/**
	 * Kept as trimmed text; no numeric check is made here.
	 */
	public void setCharLimit(String charLimit) {
		if(!StringUtils.checkForValue(charLimit)){
			return ;
		}
		this.charLimit = charLimit.trim();
	}

	public Set<ContentSDKLanguage> getLanguagesData () {
		return this.languagesData;
	}

	/**
	 * Linear scan comparing language codes case-insensitively, so "EN" finds an entry coded "en".
	 * Returns null when nothing matches; if several entries match, the first in the set's
	 * iteration order wins.
	 */
	public ContentSDKLanguage getLanguageData (String langaugeCode) {
		for (ContentSDKLanguage languageData : this.languagesData) {
			if(languageData.getLangCode().equalsIgnoreCase(langaugeCode)){
				return languageData;
			}
		}
		return null;
	}

	/**
	 * Whether a repeated language is dropped depends on ContentSDKLanguage's own equals and
	 * hashCode.
	 */
	public void addLanguageData (ContentSDKLanguage languageData) {
		this.languagesData.add(languageData);
	}

	public String getChecksumValue() {
		return checksumValue;
	}

	public void setChecksumValue(String checksumValue) {
		this.checksumValue = checksumValue;
	}

	/**
	 * Uses only documentName: 31 for a null name, otherwise 31 plus the name's hash, which matches
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.documentName == null) ? 0 : this.documentName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
            return true;
        }
		if (obj == null) {
            return false;
        }
		// Exact class comparison, so a subclass instance never equals a ContentSDKInfo.
		if (getClass() != obj.getClass()) {
            return false;
        }
		ContentSDKInfo other = (ContentSDKInfo) obj;
		// Two entries are equal when both names are null or the names are equal, whatever their
		// other fields hold.
		if (this.documentName == null) {
			if (other.documentName != null) {
	            return false;
	        }
		} else if (!this.documentName.equals(other.documentName)) {
            return false;
        }
		return true;
	}
}

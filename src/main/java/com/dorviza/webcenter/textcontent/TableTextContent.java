/*
 * Represents the text content of a table, tied to a parent TableContent: it keeps its own
 * elements, but reads and writes permissions, version data, type, approval, search, suggestion and
 * inheritance settings through the parent. Setters for permissions, version compatibility and the
 * latest-version flag throw UnsupportedOperationException, as those values come from the parent.
 * The parent link is set by afterUnmarshal or clone(parent) and must be in place before any
 * delegating call. Each element's hidden flag is taken from the parent's layout view for that
 * element's language.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlTransient;

public class TableTextContent extends TextContent implements Serializable, Cloneable {

	private static final long serialVersionUID = 1426111322636459282L;
	
	/**
	 * Not serialized; after Java deserialization it is null until setParentTable is called, and
	 * every delegating method would then throw NullPointerException.
	 */
	private transient TableContent tableContent;

	/**
	 * Kept out of JAXB binding so the parent is not marshalled as part of its own child.
	 */
	@XmlTransient
	public TableContent getParentTable() {
		return this.tableContent;
	}

	public void setParentTable(TableContent parent) {
		this.tableContent = parent;
	}

	@Override
	@XmlTransient
	public List<TextContentPermission> getPermission() {
		// Returns the table's list, so this content shares the table's permissions.
		return this.tableContent.getPermission();
	}

	@Override
	public void setPermission(List<TextContentPermission> permissionList) {
		// Values held by the table can't be set through this object; addPermission,
		// setVersionCompatible and setIsLatestDocVersion fail the same way.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addPermission(TextContentPermission permission) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setVersionCompatible(String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLatestDocVersion() {
		return this.tableContent.isLatestDocVersion();
	}

	@Override
	public void setIsLatestDocVersion(boolean isLatest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getVersionCompatible() {
		return this.tableContent.getVersionCompatible();
	}

	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode) {
		return this.tableContent.hasReview(langCode);
	}

	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode) {
		return this.tableContent.hasEdit(langCode);
	}

	@Override
	public Pair<Boolean, ErrorTag> canManage() {
		return this.tableContent.canManage();
	}

	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode) {
		return this.tableContent.canAdd(langCode);
	}

	@Override
	public Boolean hasAdd() {
		return this.tableContent.hasAdd();
	}

	@Override
	public void updateType(ContentTextType textType) {
		this.tableContent.updateType(textType);
	}

	/**
	 * JAXB passes the enclosing object, which must be a TableContent; anything else fails with
	 * ClassCastException. The parent is set before the loop because updateVisibility reads the
	 * table's layout views.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		this.setParentTable((TableContent) parent);
		for (TextContentElement element : this.getElements()) {
			updateVisibility(element);
		}
	}

	/**
	 * Sets an element's hidden flag from the table layout for its language. A null element, or a
	 * language with no layout view, leaves the flag as it was. Example: an element in language de
	 * with content ID c7 becomes hidden if the de layout has a td with data-id c7 that has class
	 * HiddenCol or sits in a HiddenRow row, and visible otherwise.
	 */
	public void updateVisibility(TextContentElement element) {

		if (element == null) {
			return;
		}

		TableLanguageLayoutView layoutView = this.tableContent.getLanguageLayout(element.getLanguage());

		if (layoutView == null) {
			return;
		}

		// The content ID is matched against the data-id values collected by
		// TableLanguageLayoutView.
		element.setHidden(layoutView.isElementHidden(element.getContentId()));

	}

	@Override
	public String getDocVersionId() {
		return this.tableContent.getDocVersionId();
	}

	@Override
	public Boolean isInvariant() {
		return this.tableContent.isInvariant();
	}

	@Override
	public void setInvariant(Boolean isInvariant) {
		// Changing the invariant flag here changes it for the whole table, since the value lives
		// on the parent.
		this.tableContent.setInvariant(isInvariant);
	}

	@Override
	public ContentApprovalType getApprovalType() {
		return this.tableContent.getApprovalType();
	}

	@Override
	public void setApprovalType(ContentApprovalType approvalType) {
		this.tableContent.setApprovalType(approvalType);
	}

	@Override
	public ContentTextType getType() {
		return this.tableContent.getType();
	}

	@Override
	public void setType(ContentTextType textType) {
		this.tableContent.setType(textType);
	}

	@Override
	public void setSearchSource(String searchSource) {
		this.tableContent.setSearchSource(searchSource);
	}

	@Override
	public String getSearchSource() {
		return this.tableContent.getSearchSource();
	}

	@Override
	public Boolean isAutoSuggestEnabled() {
		return this.tableContent.isAutoSuggestEnabled();
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest) {
		this.tableContent.setAutoSuggest(autoSuggest);
	}

	@Override
	public Boolean isAllowInheritContentEnabled() {
		return this.tableContent.isAllowInheritContentEnabled();
	}

	@Override
	public void setAllowInheritContent(Boolean allowInheritContent) {
		this.tableContent.setAllowInheritContent(allowInheritContent);
	}

	@Override
	public String getInheritContentFrom() {
		return this.tableContent.getInheritContentFrom();
	}

	@Override
	public void setInheritContentFrom(String inheritContentFrom) {
		this.tableContent.setInheritContentFrom(inheritContentFrom);
	}
	
	@Override
	public Boolean isInheritOnlySmartTextEnabled() {
		return this.tableContent.isInheritOnlySmartTextEnabled();
	}

	@Override
	public void setInheritOnlySmartText(Boolean inheritOnlySmartText) {
		this.tableContent.setInheritOnlySmartText(inheritOnlySmartText);
	}

	@Override
	public Boolean isAllowSingleSmartTextEnabled() {
		return this.tableContent.isAllowSingleSmartTextEnabled();
	}

	@Override
	public void setAllowSingleSmartText(Boolean allowSingleSmartText) {
		this.tableContent.setAllowSingleSmartText(allowSingleSmartText);
	}

	@Override
	public void setProjectLanguages(TextContentLanguageSet projectLanguages) {
		this.tableContent.setProjectLanguages(projectLanguages);
	}

	@Override
	public void setNonProjectLanguages(TextContentLanguageSet nonProjectLanguages) {
		this.tableContent.setNonProjectLanguages(nonProjectLanguages);
	}

	@Override
	public void setUserLanguagePermissions(Map<String, UserLanguagePermissions> userLanguagePermissions) {
		this.tableContent.setUserLanguagePermissions(userLanguagePermissions);
	}

	@Override
	public void setUserWCRPermissions(UserWCRPermissions userWCRPermissions) {
		this.tableContent.setUserWCRPermissions(userWCRPermissions);
	}

	@Override
	public void setUserContentManagerPermissions(UserContentManagerPermissions userContentManagerPermissions) {
		this.tableContent.setUserContentManagerPermissions(userContentManagerPermissions);
	}

	@Override
    public String toString() {
        // Appends each element's own toString in order; with no elements the array section is
        // empty.
        StringBuilder elementsSb = new StringBuilder();
        for (TextContentElement elements : element)
            elementsSb = elementsSb.append(elements);

        return "TextContentFile ==> \nElementType:" + elementType +
                "; State:" + state +
                ("; Updated:" + updated) +
                ("; instanceId:" + instanceId + "}") +
                ("\nElementsArray:{" + elementsSb + "\n}\n\n");
    }

    /**
     * The copy is pointed at the given parent so it delegates to the new table rather than to this
     * one's.
     */
    public TableTextContent clone(TableContent parent) throws CloneNotSupportedException {
        TableTextContent tableTextContent = (TableTextContent) super.clone();
        tableTextContent.setParentTable(parent);
        return tableTextContent;
    }

}

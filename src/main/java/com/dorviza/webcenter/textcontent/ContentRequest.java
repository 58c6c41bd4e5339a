/*
 * Carries the options for loading one Content document version: the version ID, optional target
 * project, folder and template project, and boolean switches that callers read through is, should
 * and need getters. By default a request asks for user permissions, project languages,
 * smart-referenced content and the resolved-text check, and leaves every other switch off.
 * onlyForBackend builds the one preset variant, which turns three of those defaults off. An
 * instance is a plain mutable holder, so whichever setter runs last decides the value.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

public class ContentRequest implements Serializable {
	/**
	 * Serial version
	 */
	private static final long serialVersionUID = 834477931505161556L;
	private String docVersionId = null;
	private String targetProjectId = null;
	private String targetFolderId = null;
	private String templateProjectId = null;
	private boolean fromProjectCreation = false;
	/**
	 * Read and written through isForNewContent and setForNewContent, not under its own name.
	 */
	private boolean willBeNew = false;
	private boolean isNewDocOperation = false;
	private boolean retainStatus = false;
	/**
	 * Exposed as needUserPermissions and setNeedUserPermissions; it defaults to true, so a request
	 * from either constructor asks for user permissions unless a caller clears it.
	 */
	private boolean needEffectiveElementPermissions = true;
	private boolean loadLatest = false;
	private boolean needProjectLanguages = true;

	/**
	 * Read through shouldIncludeReferencedContent and set through
	 * setShouldIncludeReferencedContent; true by default.
	 */
	private boolean shouldIncludeSmartReferencedContent = true;
	// Whether unresolved smart text should be checked
	private boolean shouldCheckResolvedText = true;

	/**
	 * Name of the ContentTextType to update the TextType of this Text Content to; null when no update is requested.
	 */
	private String updateTextTypeAs = null;

	/**
	 * What the caller of a bulk load knows this request by; its response carries it back.
	 */
	private String requestIdentifier = null;
	
	/**
	 * Creates a ContentRequest in its most basic form, for actions on the database level: no user permissions,
	 * no referenced content and no check of resolved text.
	 */
	public static ContentRequest onlyForBackend(String docVersionId) {
		// Only the three switches below change, so needProjectLanguages stays true and loadLatest
		// stays false in a backend request.
		ContentRequest contentRequest = new ContentRequest(docVersionId);
		contentRequest.setNeedUserPermissions(false);
		contentRequest.setShouldIncludeReferencedContent(false);
		contentRequest.setShouldCheckResolvedText(false);
		return contentRequest;
	}

	/**
	 * Every other field keeps its declared default here; targetProjectId stays null.
	 */
	public ContentRequest(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	/**
	 * Same defaults as the one-argument constructor, with the target project filled in.
	 */
	public ContentRequest(String docVersionId, String targetProjectId) {
		this.docVersionId = docVersionId;
		this.targetProjectId = targetProjectId;
	}

	public String getDocVersionId() {
		return docVersionId;
	}

	public void setDocVersionId(String docVersionId) {
		this.docVersionId = docVersionId;
	}

	public String getTargetProjectId() {
		return targetProjectId;
	}

	public void setTargetProjectId(String targetProjectId) {
		this.targetProjectId = targetProjectId;
	}

	public String getTargetFolderId() {
		return targetFolderId;
	}

	public String getRequestIdentifier() {
		return requestIdentifier;
	}

	public void setRequestIdentifier(String requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}

	public void setTargetFolderId(String targetFolderId) {
		this.targetFolderId = targetFolderId;
	}

	public boolean isFromProjectCreation() {
		return fromProjectCreation;
	}

	public void setFromProjectCreation(boolean fromProjectCreation) {
		this.fromProjectCreation = fromProjectCreation;
	}

	public String getTemplateProjectId() {
		return templateProjectId;
	}

	public void setTemplateProjectId(String templateProjectId) {
		this.templateProjectId = templateProjectId;
	}

	public boolean isForNewContent() {
		return willBeNew;
	}

	public void setForNewContent(boolean willBeNew) {
		this.willBeNew = willBeNew;
	}

	public boolean isNewDocOperation() {
		return isNewDocOperation;
	}

	public void setNewDocOperation(boolean isNewDocOperation) {
		this.isNewDocOperation = isNewDocOperation;
	}

	public boolean shouldRetainStatus() {
		return retainStatus;
	}

	public void setShouldRetainStatus(boolean retainStatus) {
		this.retainStatus = retainStatus;
	}

	public boolean needUserPermissions() {
		return this.needEffectiveElementPermissions;
	}

	public void setNeedUserPermissions(boolean needUserPermissions) {
		this.needEffectiveElementPermissions = needUserPermissions;
	}

	public boolean needProjectLanguages() {
		return this.needProjectLanguages;
	}

	public void setNeedProjectLanguages(boolean needProjectLanguages) {
		this.needProjectLanguages = needProjectLanguages;
	}

	public boolean isLoadLatest() {
		return this.loadLatest;
	}

	public void setLoadLatest(boolean loadLatest) {
		this.loadLatest = loadLatest;
	}

	public void setShouldIncludeReferencedContent(boolean shouldIncludeSmartReferencedContent) {
		this.shouldIncludeSmartReferencedContent = shouldIncludeSmartReferencedContent;
	}

	public boolean shouldIncludeReferencedContent() {
		return this.shouldIncludeSmartReferencedContent;
	}

	public void setShouldCheckResolvedText(boolean shouldCheckResolvedText) {
		this.shouldCheckResolvedText = shouldCheckResolvedText;
	}

	public boolean shouldCheckResolvedText() {
		return this.shouldCheckResolvedText;
	}

	public ContentTextType updateTextTypeAs() {
		// A null name gives null, meaning no text-type update is requested; any other name is
		// passed to ContentTextType.getEnumFor, so the stored string must be one that method maps.
		return updateTextTypeAs != null ? ContentTextType.getEnumFor(updateTextTypeAs) : null;
	}
}

/*
 * Carries the settings for one download of a document version. The version and document are fixed
 * at construction; the strategy, file name, perspective, content length, URL, approval stamp
 * settings and task message are filled in through setters afterwards. Most optional settings come
 * back wrapped in Optional, so callers test presence rather than null, but the file name and
 * strategy are returned raw and may be null until set. clone carries every setting over to another
 * version and document.
 */
package com.dorviza.webcenter.document.dto;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.io.Serializable;
import java.net.URL;
import java.util.Optional;

public class DownloadConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DocVersion version;

	private final Document document;

	private DownloadStrategy downloadStrategy;

	private String downloadFileName;

	private String perspectiveName;

	private long contentLength;

	private URL downloadURL;

	private ApprovalStampConfiguration approvalStampConfiguration;

	private String taskMessage;

	/**
	 * Only the version and document are set here; contentLength starts at 0 and every other
	 * setting stays null until its setter runs.
	 */
	public DownloadConfiguration(DocVersion version, Document document) {
		super();
		this.version = version;
		this.document = document;
	}

	/**
	 * Builds a new configuration for the given version and document, then copies each mutable
	 * setting across by plain assignment. The copy therefore shares the same URL and approval
	 * stamp configuration objects with this one rather than holding its own.
	 */
	public DownloadConfiguration clone(DocVersion version, Document document) {
		final DownloadConfiguration copy = new DownloadConfiguration(version, document);
		copy.downloadFileName = this.downloadFileName;
		copy.contentLength = this.contentLength;
		copy.downloadURL = this.downloadURL;
		copy.downloadStrategy = this.downloadStrategy;
		copy.perspectiveName = this.perspectiveName;
		copy.taskMessage = this.taskMessage;
		copy.approvalStampConfiguration = this.approvalStampConfiguration;
		return copy;
	}

	public void setApprovalStampConfiguration(ApprovalStampConfiguration approvalStampConfiguration) {
		this.approvalStampConfiguration = approvalStampConfiguration;
	}

	public void setPerspectiveName(String perspectiveName) {
		this.perspectiveName = perspectiveName;
	}

	public Document getDocument() {
		return document;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public Optional<ApprovalStampConfiguration> getApprovalStampConfiguration() {
		return Optional.ofNullable(approvalStampConfiguration);
	}

	public Optional<String> getTaskMessage() {
		return Optional.ofNullable(taskMessage);
	}

	/**
	 * The stamp is switched on by nothing but the presence of an approval stamp configuration, so
	 * this is true exactly when getApprovalStampConfiguration would be non-empty.
	 */
	public boolean isAddApprovalStamp() {
		return approvalStampConfiguration != null;
	}

	public void setTaskMessage(String taskMessage) {
		this.taskMessage = taskMessage;
	}

	public DownloadStrategy getDownloadStrategy() {
		return downloadStrategy;
	}

	public void setDownloadStrategy(DownloadStrategy downloadStrategy) {
		this.downloadStrategy = downloadStrategy;
	}

	public Optional<String> getPerspectiveName() {
		return Optional.ofNullable(perspectiveName);
	}

	public Optional<URL> getDownloadURL() {
		return Optional.ofNullable(downloadURL);
	}

	public void setDownloadURL(URL downloadURL) {
		this.downloadURL = downloadURL;
	}

	public DocVersion getVersion() {
		return version;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getContentLength() {
		return contentLength;
	}

}

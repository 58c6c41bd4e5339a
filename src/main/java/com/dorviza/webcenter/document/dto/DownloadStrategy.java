package com.dorviza.webcenter.document.dto;

/**
 * How a download delivers the file, as decided by the download handlers.
 */
public enum DownloadStrategy {
	DEFAULT_DOCUMENT,
	DEFAULT_PERSPECTIVE,
	CHILI_PERSPECTIVE,
	PAGELIST,
	STRUCTURED_CONTENT,
	DOWNLOAD_URL,
	CONVERSION_TASK
}

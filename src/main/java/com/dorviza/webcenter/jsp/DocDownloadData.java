package com.dorviza.webcenter.jsp;

/**
 * A file made ready for download: the name the browser saves it under and where it lies.
 */
public class DocDownloadData {

	private final String downloadName;
	private final String downloadDocPath;

	public DocDownloadData(String downloadName, String downloadDocPath) {
		this.downloadName = downloadName;
		this.downloadDocPath = downloadDocPath;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public String getDownloadDocPath() {
		return downloadDocPath;
	}
}

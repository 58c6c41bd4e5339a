package com.dorviza.webcenter.reports.proofreport;

import java.io.Serializable;

/**
 * The generated proof report as ProofReportReader.open hands it back: file name, MIME type and
 * size in bytes.
 */
public class ProofReportFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String fileType;
	private long fileSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}

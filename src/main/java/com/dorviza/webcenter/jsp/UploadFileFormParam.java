package com.dorviza.webcenter.jsp;

import java.io.File;

/**
 * A file field of a submitted form (UploadMgr): the name of the file on the user's machine and
 * the file it was saved to; both empty when the field held no file.
 */
public class UploadFileFormParam {

	private final String origFileName;
	private final File diskFile;

	public UploadFileFormParam(String origFileName, File diskFile) {
		this.origFileName = origFileName;
		this.diskFile = diskFile;
	}

	public String getOrigFileName() {
		return origFileName;
	}

	public File getDiskFile() {
		return diskFile;
	}
}

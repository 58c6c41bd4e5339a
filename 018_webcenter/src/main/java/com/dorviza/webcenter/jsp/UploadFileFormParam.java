package com.dorviza.webcenter.jsp;

import java.io.File;

/**
 * A file field of an uploaded form: the name the file had on the sender's machine and the file
 * the upload was stored in on the server. A file field left empty has an empty original name and
 * no disk file.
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

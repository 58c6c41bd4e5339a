package com.dorviza.webcenter.document;

import java.io.Serializable;

/**
 * What an upload knows about the file besides its content: the document name to use, the file's
 * original name, the document type it should get and, once stored, the path of the file.
 */
public class UploadDocProperties implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String docName;
	private final String originalDocName;
	private String targetDocTypeId;
	private String docFileSpec;

	public UploadDocProperties(String docName, String originalDocName)
	{
		this.docName = docName;
		this.originalDocName = originalDocName;
	}

	public String getDocName()
	{
		return docName;
	}

	public String getOriginalDocName()
	{
		return originalDocName;
	}

	public String getTargetDocTypeId()
	{
		return targetDocTypeId;
	}

	public void setTargetDocTypeId(String targetDocTypeId)
	{
		this.targetDocTypeId = targetDocTypeId;
	}

	public void setDocFileSpec(String docFileSpec)
	{
		this.docFileSpec = docFileSpec;
	}
}

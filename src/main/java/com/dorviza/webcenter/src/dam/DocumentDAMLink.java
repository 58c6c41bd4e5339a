package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

/**
 * Links a document version to the document that stands for it in a DAM connection (table
 * Document_DAM_Link): the version, the connection and the external document ID.
 */
public class DocumentDAMLink extends BaseObject implements Serializable
{
	protected String _DocVerId = "";
	protected String _DAMId = "";
	protected String _ExternalDocId = "";

	public DocumentDAMLink()
	{
	}

	@Override
	public void clear()
	{
		super.clear();
		_DocVerId = "";
		_DAMId = "";
		_ExternalDocId = "";
	}

	public String getDocVersionId()
	{
		return _DocVerId;
	}

	public void setDocVerId(String docVerId)
	{
		if (null == docVerId || docVerId.equals(_DocVerId))
			return;
		_DocVerId = docVerId;
		_Modified = true;
	}

	public String getDAMId()
	{
		return _DAMId;
	}

	public void setDAMId(String damId)
	{
		if (null == damId || damId.equals(_DAMId))
			return;
		_DAMId = damId;
		_Modified = true;
	}

	public String getExternalDocId()
	{
		return _ExternalDocId;
	}

	public void setExternalDocID(String externalDocId)
	{
		if (null == externalDocId || externalDocId.equals(_ExternalDocId))
			return;
		_ExternalDocId = externalDocId;
		_Modified = true;
	}
}

/*
 * Adds a document ID to PerspectiveStorage; clear() resets it to empty, and setDocID ignores null
 * and sets _Modified only when the value actually changes.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class DocumentStorage extends PerspectiveStorage implements Serializable 
{
	protected String _docID = "";
	
	public DocumentStorage()
	{
		super();
	}
	
	/**
	 * clear
	 */
	@Override
	public void clear()
	{
		super.clear();
		_docID = "";
	}
	
	/**
	 * @return The docID
	 */
	public String getDocID()
	{
		return _docID;
	}
	
	/**
	 * @param docid
	 */
	public void setDocID(String docid)
	{
		if (null == docid)
		{
			return;
		}
		if (0 != docid.compareTo(_docID))
		{
			_docID = docid;
			_Modified = true;
		}
	}
}

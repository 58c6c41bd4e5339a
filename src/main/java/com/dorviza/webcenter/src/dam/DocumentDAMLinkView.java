/*
 * Pairs a document DAM link with the DAM connection it points at, as DocumentDAMLinkMgrDB returns
 * it for an archived version; both references are fixed at construction and returned as they are.
 */
package com.dorviza.webcenter.src.dam;

import java.io.Serializable;

/**
 * A document DAM link together with the DAM connection it points at.
 */
public class DocumentDAMLinkView implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final DocumentDAMLink _DocumentDAMLink;
	private final DAMConnection _DAMConnection;

	/**
	 * Neither argument is checked, so a null is stored and returned as given.
	 */
	public DocumentDAMLinkView(DocumentDAMLink documentDAMLink, DAMConnection damConnection)
	{
		_DocumentDAMLink = documentDAMLink;
		_DAMConnection = damConnection;
	}

	public DocumentDAMLink getDocumentDAMLink()
	{
		return _DocumentDAMLink;
	}

	public DAMConnection getDAMConnection()
	{
		return _DAMConnection;
	}
}

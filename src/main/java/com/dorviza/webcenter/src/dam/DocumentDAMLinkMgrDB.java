package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Loads document DAM links with their connections.
 */
public class DocumentDAMLinkMgrDB
{
	/**
	 * The cloud archiving link of the DocVersion with its connection; empty when the version is not
	 * archived or the connection does not load.
	 */
	public Optional<DocumentDAMLinkView> findArchivedDocumentByDocVersionID(AppContext ctx, String docVersionID) throws SQLException
	{
		List<DocumentDAMLink> links = new DocumentDAMLinkDB().loadArchivedDocVersions(ctx, Collections.singletonList(docVersionID));
		if (links.isEmpty())
		{
			return Optional.empty();
		}
		DocumentDAMLink link = links.get(0);
		DAMConnection damConnection = new DAMConnection();
		if (!new DAMConnectionDB().load(ctx, link.getDAMId(), damConnection))
		{
			return Optional.empty();
		}
		return Optional.of(new DocumentDAMLinkView(link, damConnection));
	}
}

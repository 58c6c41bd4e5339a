package com.dorviza.webcenter.list.scriptableview;

import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.list.definition.ListDefinition;
import com.dorviza.webcenter.list.definition.QueryDefinition;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.Statement;
import com.google.inject.Inject;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Turns the query of a scriptable view list's definition into the database view the list reads,
 * named by the list's table name; a view already under that name is replaced. A definition that
 * holds no query gives no list.
 */
public class ScriptableViewListHandler {

	@Inject
	private AppContext ctx;

	public ScriptableViewListCreationResult prepareScriptableViewDefinition(WcList list) {
		Optional<String> query = list.definition()
				.flatMap(ListDefinition::getQueryDefinition)
				.flatMap(QueryDefinition::getQuery);
		if (query.isEmpty()) {
			return new ScriptableViewListCreationResult(null);
		}
		String view = list.getWcrDatabaseTable();
		try (Statement s = ctx.getConnection().createStatement()) {
			if (ctx.getDbtype() == DBType.ORACLE) {
				s.execute("create or replace view " + view + " as " + query.get());
			} else {
				s.execute("drop view if exists " + view);
				s.execute("create view " + view + " as " + query.get());
			}
		} catch (SQLException e) {
			throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTNOTCREATEDINDB, e.getMessage());
		}
		return new ScriptableViewListCreationResult(list);
	}
}

/*
 * Each test gets an in-memory H2 database in SQL Server mode, loaded from the schema script,
 * wrapped in an AppContext, and Guice builds the handler with that context bound. A list whose
 * column info XML carries a query goes through prepareScriptableViewDefinition. The view named
 * after the list's table is then queried with plain SQL. Teardown drops every object before
 * closing the connection, so the next test starts from an empty schema.
 */
package com.dorviza.webcenter.list.scriptableview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.list.definition.ListDefinition;
import com.dorviza.webcenter.list.definition.QueryDefinition;
import com.dorviza.webcenter.list.io.ListDefinitions;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;
import com.google.inject.Guice;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A scriptable view list's query becomes the view the list reads, on the H2 stand-in with the shipped schema. */
class ScriptableViewListHandlerTest {
	/**
	 * The list's database table name, under which the handler creates the view that rows() counts.
	 */
	private static final String VIEW = "Q_00001_0000000042";

	private Connection con;
	private AppContext ctx;
	private ScriptableViewListHandler handler;

	@BeforeEach
	void setUp() throws Exception {
		// MODE=MSSQLServer matches the SQL Server select formatter set below; NON_KEYWORDS=VALUE
		// lets VALUE serve as a plain identifier; IGNORECASE makes string comparisons
		// case-insensitive.
		con = DriverManager.getConnection("jdbc:h2:mem:scriptableview;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
		// Only AppContext is bound; Guice builds the handler and any other dependency it asks for
		// on its own.
		handler = Guice.createInjector(binder -> binder.bind(AppContext.class).toInstance(ctx)).getInstance(ScriptableViewListHandler.class);
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

	/**
	 * The list's column info is the XML form of a definition holding only the query definition,
	 * with script "users"; a null query gives a definition without one.
	 */
	private static WcList list(String query) {
		QueryDefinition queryDefinition = new QueryDefinition();
		queryDefinition.setScript("users");
		queryDefinition.setQuery(query);
		ListDefinition definition = new ListDefinition();
		definition.setQueryDefinition(queryDefinition);
		WcList list = new WcList();
		list.setWcrDatabaseTable(VIEW);
		list.setColumnInfoXML(ListDefinitions.toXML(definition).getBytes(StandardCharsets.UTF_8));
		return list;
	}

	private int rows(String table) throws Exception {
		// The table name is concatenated into the SQL; callers pass only constants.
		try (ResultSet rs = con.createStatement().executeQuery("select count(*) from " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void theQueryBecomesTheListsViewAndAnUpdateReplacesIt() throws Exception {
		// "where 1 = 0" yields a view with no rows, yet checkDatabaseTable finds it, so the view
		// exists even when empty.
		assertTrue(handler.prepareScriptableViewDefinition(list("select Id from Users where 1 = 0")).getList().isPresent());
		assertEquals(0, rows(VIEW));
		assertTrue(new WcListMgrDB().checkDatabaseTable(ctx, VIEW));

		// A second call with the same table name replaces the view, so its row count now matches
		// Users.
		handler.prepareScriptableViewDefinition(list("select Id from Users"));
		assertEquals(rows("Users"), rows(VIEW));
	}

	@Test
	void aDefinitionWithoutQueryGivesNoList() {
		// A definition with no query gives an empty list Optional rather than an exception.
		assertTrue(handler.prepareScriptableViewDefinition(list(null)).getList().isEmpty());
	}
}

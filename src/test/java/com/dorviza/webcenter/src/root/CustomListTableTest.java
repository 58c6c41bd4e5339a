/*
 * Checks ListManagerTMBean.validateListTable against a named in-memory H2 database in SQL Server
 * mode. The database is loaded from the classpath schema script before each test and emptied after
 * it. list() builds a WcList naming one table and stores a one-column ListDefinition as UTF-8 XML
 * in its column info, and validation must find that table and column in the schema.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.list.definition.ColumnDefinition;
import com.dorviza.webcenter.list.definition.ListDefinition;
import com.dorviza.webcenter.list.io.ListDefinitions;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlSelectFormatter;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A custom list is kept only in an existing table of the schema that has its columns (H2 stand-in, shipped schema). */
class CustomListTableTest {
	private Connection con;
	private AppContext ctx;
	private final ListManagerTMBean bean = new ListManagerTMBean();
	private final WcListMgrDB listMgrDB = new WcListMgrDB();

	@BeforeEach
	void setUp() throws Exception {
		// MODE=MSSQLServer matches the SQL Server select formatter set below, IGNORECASE=TRUE
		// makes string comparison case-insensitive, and NON_KEYWORDS=VALUE lets VALUE be used as
		// an identifier.
		con = DriverManager.getConnection("jdbc:h2:mem:customlist;MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE");
		con.createStatement().execute("RUNSCRIPT FROM 'classpath:schema/webcenter.sql'");
		ctx = new AppContext(con, 1);
		ctx.setSqlSelectFormatter(new SqlServerSqlSelectFormatter(""));
	}

	@AfterEach
	void tearDown() throws Exception {
		// Drops everything, so the next test's RUNSCRIPT starts from an empty database of the same
		// name.
		con.createStatement().execute("DROP ALL OBJECTS");
		con.close();
	}

	private static WcList list(String table, String column) {
		ListDefinition definition = new ListDefinition();
		definition.setColumns(List.of(new ColumnDefinition(column, column, false)));
		WcList list = new WcList();
		list.setName("Customers");
		list.setWcrDatabaseTable(table);
		// The column definition is serialised to XML and stored as UTF-8 bytes in the list's
		// column info.
		list.setColumnInfoXML(ListDefinitions.toXML(definition).getBytes(StandardCharsets.UTF_8));
		return list;
	}

	@Test
	void aMissingTableOrColumnIsRejected() throws Exception {
		// Users does have a UserName column, so this call must return without an exception.
		bean.validateListTable(list("Users", "UserName"), listMgrDB, ctx, true);

		// An existing table with an unknown column, and an unknown table with the last flag false,
		// must each end in SQLException.
		assertThrows(SQLException.class, () -> bean.validateListTable(list("Users", "Shoe_Size"), listMgrDB, ctx, true));
		assertThrows(SQLException.class, () -> bean.validateListTable(list("Customer_Rows", "UserName"), listMgrDB, ctx, false));
	}
}

/*
 * Builds a seven-row Items table before each test, with item3 marked deleted, then runs SQL from
 * the select and update formatters against it and compares the names returned. Each formatter is
 * cleared and given a view before fields are added. getStatement, getPagedStatement,
 * getWithColsStatement and getUpdateStatement then render the collected parts as SQL text. The
 * last test opens Oracle-mode databases of its own and checks that byte values survive an insert.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.sqlformatter.querydsl.QueryDSLSqlUpdateFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The SQL Server formatters run against H2 in its SQL Server mode, the Oracle ones in its Oracle mode.
 */
class SqlServerFormatterTest {
	/**
	 * Both are opened for each test in createItems and closed in close(). st is shared by names()
	 * and the test bodies.
	 */
	private Connection con;
	private Statement st;

	@BeforeEach
	void createItems() throws SQLException {
		// An unnamed in-memory database belongs to this one connection, so each test starts from
		// fresh rows and closing it discards them.
		con = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer");
		st = con.createStatement();
		st.execute("CREATE TABLE Items (ID VARCHAR(16), Name NVARCHAR(50), Deleted SMALLINT)");
		for (int i = 1; i <= 7; i++) {
			// Only row 3 gets Deleted = 1, making it the one row the not-deleted condition must
			// drop.
			st.execute("INSERT INTO Items VALUES ('00001_000000000" + i + "', 'item" + i + "', " + (i == 3 ? 1 : 0) + ")");
		}
	}

	@AfterEach
	void close() throws SQLException {
		con.close();
	}

	/**
	 * Collects the Name column of every returned row, in result order.
	 */
	private List<String> names(String sql) throws SQLException {
		List<String> names = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				names.add(rs.getString("Name"));
			}
		}
		return names;
	}

	@Test
	void pagesTheFilteredRowsInOrder() throws SQLException {
		SqlSelectFormatter f = new SqlServerSqlSelectFormatter("");
		f.clear();
		f.setView("Items");
		f.addResultField("Name");
		f.addNotDeletedWhereField();
		f.addStringWhereField("item7", "Name", FormatterWhereField.StringOperators.NOTEQUAL, (short) -1);
		f.addOrderByField("Name", SqlSelectFormatter.Order.DESCENDING);

		// The filtered rows in descending order are item6, item5, item4, item2, item1. Page 1 of
		// size 2 gives item4 and item2, so pages count from 0.
		assertEquals(List.of("item4", "item2"), names(f.getPagedStatement(1, 2)));
	}

	@Test
	void groupsOrConditionsInParentheses() throws SQLException {
		SqlSelectFormatter f = new SqlServerSqlSelectFormatter("");
		f.clear();
		f.setView("Items");
		f.addResultField("Name");
		f.addIdWhereField("00001_0000000001", "ID", (short) 1, 2, FormatterWhereField.GroupFormatting.BEGINGROUPING);
		f.addIdWhereField("00001_0000000003", "ID", (short) 1, 1, FormatterWhereField.GroupFormatting.ENDGROUPING);
		f.addNotDeletedWhereField();

		// Ids 1 and 3 are ORed inside parentheses, and the not-deleted condition then excludes
		// item3. Without the grouping, the AND would bind to the second id alone.
		assertEquals(List.of("item1"), names(f.getStatement()));
	}

	@Test
	void clippedStatementKeepsTheFirstRowsAndTheWholeTotal() throws SQLException {
		SqlSelectFormatter f = new SqlServerSqlSelectFormatter("");
		f.clear();
		f.setView("Items");
		f.addNotDeletedWhereField();
		// Start 0 with 2 rows returns item1 and item2. Each row still carries totalItems 6, the
		// count of all not-deleted rows before clipping: 7 − 1.
		String sql = f.getWithColsStatement("id, name", "Items.ID as id, Items.Name as name", " ORDER BY Items.ID ASC ",
				f.getSubClauseStatement(), 0, 2);

		List<String> names = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				names.add(rs.getString("name"));
				assertEquals(6, rs.getInt("totalItems"));
			}
		}
		assertEquals(List.of("item1", "item2"), names);
	}

	@Test
	void updateConcatenatesWithPlus() throws SQLException {
		SqlUpdateFormatter u = new SqlServerSqlUpdateFormatter("").clone();
		u.clear();
		u.setView("Items");
		// SQL Server joins strings with +, so Name becomes 'x-' + Name: item2 turns into x-item2.
		u.hierarchicalBoardSimpleConcat("Name", "x-", "Name");
		u.addIdWhereField("00001_0000000002", "ID");
		st.execute(u.getUpdateStatement());

		assertEquals(List.of("x-item2"), names("SELECT Name FROM Items WHERE ID = '00001_0000000002'"));
	}

	/** Both Oracle update formatters, the plain one and the Querydsl one of the archive database. */
	@Test
	void oracleInsertKeepsBytesThatAreNoText() throws SQLException {
		// These bytes are chosen to be no valid text, so any conversion through a string would
		// change them.
		byte[] bytes = {(byte) 0xFF, 0x00, (byte) 0xC3, 0x27};
		for (SqlUpdateFormatter u : List.of(new OracleSqlUpdateFormatter(""), new QueryDSLSqlUpdateFormatter(DBType.ORACLE))) {
			// Each formatter gets a fresh Oracle-mode database, since both create the same Reports
			// table.
			try (Connection oracle = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle"); Statement s = oracle.createStatement()) {
				s.execute("CREATE TABLE Reports (ID VARCHAR(16), Definition VARBINARY(100))");
				u.clear();
				u.setView("Reports");
				u.addIdField("ID", "00001_0000000001");
				u.addBytesField("Definition", bytes);
				// The rendered insert must carry the exact bytes, which are compared byte for byte
				// below.
				s.execute(u.getInsertStatement());
				try (ResultSet rs = s.executeQuery("SELECT Definition FROM Reports")) {
					rs.next();
					assertArrayEquals(bytes, rs.getBytes(1));
				}
			}
		}
	}
}

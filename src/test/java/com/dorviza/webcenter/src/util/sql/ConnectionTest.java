/*
 * Wraps a raw H2 connection in the project's Connection, with its two other arguments null. It
 * checks that a statement prepared through the wrapper still throws SQLException when the database
 * fails.
 */
package com.dorviza.webcenter.src.util.sql;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** The connection wrapper the DB classes run their statements through, on H2. */
class ConnectionTest {

	@Test
	void aFailingPreparedStatementThrowsTheDatabaseError() throws Exception {
		try (java.sql.Connection con = DriverManager.getConnection("jdbc:h2:mem:")) {
			PreparedStatement ps = new Connection(con, null, null).prepareStatement("SELECT CAST(? AS INT)");
			// "ten" cannot be cast to INT, so the failure comes when the query runs, not when it
			// is prepared.
			ps.setString(1, "ten");
			assertThrows(SQLException.class, ps::executeQuery);
		}
	}
}

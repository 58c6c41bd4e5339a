package com.dorviza.webcenter.task.migration.basic.db;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Id generator of the command-line imports, which run without the server's id bean: it raises the
 * site's counter column in the Sites table over the import's own connection and returns the new
 * value.
 */
public class SitesIdGenerator extends IdGenerator {

	private final Connection connection;

	public SitesIdGenerator(Connection connection) {
		this.connection = connection;
	}

	@Override
	public boolean isInited() {
		return connection != null;
	}

	@Override
	public int getNextAvailableIndex(int siteID, String indexName) throws SQLException {
		// The column name comes from IdGenerator's own constants, never from input.
		try (PreparedStatement update = connection.prepareStatement(
				"UPDATE Sites SET " + indexName + " = " + indexName + " + 1 WHERE ID = ?")) {
			update.setInt(1, siteID);
			if (update.executeUpdate() != 1)
				throw new SQLException("No Sites row with ID " + siteID);
		}
		try (PreparedStatement select = connection.prepareStatement("SELECT " + indexName + " FROM Sites WHERE ID = ?")) {
			select.setInt(1, siteID);
			try (ResultSet rs = select.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}

/*
 * Answers, for a batch of keys, whether a matching live row exists. It builds one parameterized
 * SELECT per batch, then reruns the same prepared statement once per key with freshly bound
 * values, mapping each key to the outcome.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For a FetchHandler: whether an undeleted row of a view holds the given values in the given
 * columns (the key lists the values in column order) and, when a flag column is named, the flag.
 */
public class ExistByForeignKeyFetcher implements Fetcher<AppContext, List<String>, Boolean> {

	private final List<String> _columns;
	private final String _view;
	private final String _flagColumn;
	private final boolean _flag;

	public ExistByForeignKeyFetcher(List<String> columns, String view, String flagColumn, boolean flag) {
		_columns = columns;
		_view = view;
		_flagColumn = flagColumn;
		_flag = flag;
	}

	@Override
	public String getBulkIdentifier() {
		// Every setting that shapes the query goes into this identifier, so fetchers that differ
		// in any of them get distinct identifiers.
		return getClass().getName() + ":" + _view + ":" + _columns + ":" + _flagColumn + "=" + _flag;
	}

	@Override
	public Map<List<String>, Boolean> load(AppContext ctx, List<List<String>> keys) throws SQLException {
		// The Deleted placeholder comes first and is always bound to false.
		StringBuilder statement = new StringBuilder("SELECT " + BaseObjectDB.ID + " FROM " + _view + " WHERE " + BaseObjectDB.DELETED + " = ?");
		for (String column : _columns) {
			statement.append(" AND ").append(column).append(" = ?");
		}
		if (null != _flagColumn) {
			statement.append(" AND ").append(_flagColumn).append(" = ?");
		}
		Map<List<String>, Boolean> result = new HashMap<>();
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(statement.toString())) {
			for (List<String> key : keys) {
				int index = 1;
				ps.setBoolean(index++, false);
				// Each key needs exactly one value per column, in order; otherwise binding or
				// execution fails with SQLException.
				for (String value : key) {
					ps.setString(index++, value);
				}
				if (null != _flagColumn) {
					// Here index equals the column count plus two, so two columns put the flag at
					// parameter 4.
					ps.setBoolean(index, _flag);
				}
				try (ResultSet rs = ps.executeQuery()) {
					// Only the presence of a first row matters; duplicate keys overwrite one
					// entry.
					result.put(key, rs.next());
				}
			}
		}
		return result;
	}
}

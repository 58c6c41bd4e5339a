package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.querydsl.core.QueryMetadata;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLSerializer;

import java.util.Map;

/**
 * SQLSerializer that writes an UPDATE on one line: querydsl puts a fixed line break between the
 * table and the SET keyword, which is written as a space here. The templates' own line breaks are
 * already replaced by SQLTemplateCustomizer; values are left as they are.
 */
public class NoNewLineInUpdateSQLSerializer extends SQLSerializer {

	private boolean inUpdate;
	/** position of the line break written after the update's table, -1 before it */
	private int breakAfterTable = -1;

	public NoNewLineInUpdateSQLSerializer(final Configuration conf, final boolean dml) {
		super(conf, dml);
	}

	@Override
	protected void serializeForUpdate(final QueryMetadata metadata, final RelationalPath<?> entity,
			final Map<Path<?>, Expression<?>> updates) {
		inUpdate = true;
		try {
			super.serializeForUpdate(metadata, entity, updates);
		} finally {
			inUpdate = false;
		}
	}

	@Override
	public Void visit(final Path<?> path, final Void context) {
		super.visit(path, context);
		// the table of the update is the first path written; the line break follows it
		if (inUpdate && breakAfterTable < 0 && path.equals(entity)) {
			breakAfterTable = getLength();
		}
		return null;
	}

	@Override
	public String toString() {
		final String sql = super.toString();
		if (breakAfterTable >= 0 && breakAfterTable < sql.length() && sql.charAt(breakAfterTable) == '\n') {
			return sql.substring(0, breakAfterTable) + ' ' + sql.substring(breakAfterTable + 1);
		}
		return sql;
	}
}

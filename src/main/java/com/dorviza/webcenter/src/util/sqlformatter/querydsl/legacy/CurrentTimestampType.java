package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.querydsl.sql.types.AbstractType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Literal type of {@link CurrentTimestamp}: written as the database's own current time expression
 * (for example sysdate), bound as the current time of this machine.
 */
class CurrentTimestampType extends AbstractType<CurrentTimestampType.CurrentTimestamp> {

	enum CurrentTimestamp {
		INSTANCE
	}

	private final String literal;

	CurrentTimestampType(final String literal) {
		super(Types.TIMESTAMP);
		this.literal = literal;
	}

	@Override
	public Class<CurrentTimestamp> getReturnedClass() {
		return CurrentTimestamp.class;
	}

	@Override
	public String getLiteral(final CurrentTimestamp value) {
		return literal;
	}

	@Override
	public CurrentTimestamp getValue(final ResultSet rs, final int startIndex) throws SQLException {
		return null;
	}

	@Override
	public void setValue(final PreparedStatement st, final int startIndex, final CurrentTimestamp value) throws SQLException {
		st.setTimestamp(startIndex, new Timestamp(System.currentTimeMillis()));
	}
}

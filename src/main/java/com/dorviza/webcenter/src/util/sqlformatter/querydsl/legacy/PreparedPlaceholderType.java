package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.querydsl.sql.types.AbstractType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Literal type of {@link Placeholder}: in a statement written with literals it stays a "?", so the
 * value is bound later through JDBC.
 */
class PreparedPlaceholderType extends AbstractType<PreparedPlaceholderType.Placeholder> {

	enum Placeholder {
		INSTANCE
	}

	PreparedPlaceholderType() {
		super(Types.OTHER);
	}

	@Override
	public Class<Placeholder> getReturnedClass() {
		return Placeholder.class;
	}

	@Override
	public String getLiteral(final Placeholder value) {
		return "?";
	}

	@Override
	public Placeholder getValue(final ResultSet rs, final int startIndex) throws SQLException {
		return null;
	}

	@Override
	public void setValue(final PreparedStatement st, final int startIndex, final Placeholder value) throws SQLException {
		// the value is bound by the caller of the written statement
	}
}

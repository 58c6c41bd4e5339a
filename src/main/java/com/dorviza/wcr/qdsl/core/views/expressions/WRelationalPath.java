/*
 * Base for table and view path definitions in the fixed schema, registering typed column wrappers
 * with their JDBC metadata. Each column kind has a pair of factories. One builds the column from
 * the metadata's name, and the other forces the JDBC type (and for some kinds the size) before
 * registering the column's path and metadata on this table.
 */
package com.dorviza.wcr.qdsl.core.views.expressions;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * Base class for all webcenter domain models constants
 */
public class WRelationalPath<T> extends RelationalPathBase<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Schema that will be used for all tables
	 */
	public final static String SCHEMA = "webcenter";

	/**
	 * The alias becomes the path variable used in generated SQL, while SCHEMA and the table name
	 * form the qualified table.
	 */
	protected WRelationalPath(final Class<? extends T> type, final String alias, final String table) {
		super(type, PathMetadataFactory.forVariable(alias), SCHEMA, table);
	}

	protected WRelationalPath(final Class<? extends T> type, final String table) {
		// The table name doubles as the alias.
		this(type, table, table);
	}
	
	/**
	 * Add column meta data
	 * @param column 	The column
	 * @param md		The metadata
	 */
	protected <V extends IColumn<?, ?>> V addMetadata(V column, final ColumnMetadata md) {
		// add registers the path as a column of this table, and metadata is then attached to it.
		// The column itself is returned so the factories can hand it back.
		addMetadata(add(column.getPath()), md);
		return column;
	}
	
	protected final TimestampColumn createTimestampColumn(final ColumnMetadata md) {
		return createTimestampColumn(new TimestampColumn(this, md.getName()), md);
	}

	protected final TimestampColumn createTimestampColumn(final TimestampColumn col, final ColumnMetadata md) {
		// Type, size and digits are forced whatever md carried; only its name and other settings
		// survive.
		return addMetadata(col, md.ofType(Types.TIMESTAMP).withSize(23).withDigits(3));
	}
	
	protected final BinaryColumn createBinaryColumn(final ColumnMetadata md) {
		return createBinaryColumn(new BinaryColumn(this, md.getName()), md);
	}

	protected final BinaryColumn createBinaryColumn(final BinaryColumn col, ColumnMetadata md) {
		// ColumnMetadata methods return new instances, so each result is reassigned. An unsized
		// binary column gets Integer.MAX_VALUE, and an explicit size is kept.
		md = md.ofType(Types.VARBINARY);
		if (!md.hasSize()) {
			md = md.withSize(Integer.MAX_VALUE);
		}
		return addMetadata(col, md);
	}
	
	protected final ObjectIDColumn createObjectIDColumn(final ColumnMetadata md) {
		return createObjectIDColumn(new ObjectIDColumn(this, md.getName()), md);
	}

	protected final ObjectIDColumn createObjectIDColumn(final ObjectIDColumn col, final ColumnMetadata md) {
		// Object IDs are stored as VARCHAR with size 16.
		return addMetadata(col, md.ofType(Types.VARCHAR).withSize(16));
	}

	
	protected final BooleanColumn createBooleanColumn(final ColumnMetadata md) {
		return createBooleanColumn(new BooleanColumn(this, md.getName()), md);
	}

	protected final BooleanColumn createBooleanColumn(final BooleanColumn col, final ColumnMetadata md) {
		// Booleans are SMALLINT with size 5, matching the short 1 or 0 that ExpressionListBuilder
		// uses for boolean constants.
		return addMetadata(col, md.ofType(Types.SMALLINT).withSize(5));
	}
	
	protected final StringColumn createStringColumn(final ColumnMetadata md) {
		return createStringColumn(new StringColumn(this, md.getName()), md);
	}

	protected final StringColumn createStringColumn(final StringColumn col, final ColumnMetadata md) {
		// Only the type is forced, so the string length comes from md.
		return addMetadata(col, md.ofType(Types.VARCHAR));
	}
	
	protected final TextColumn createTextColumn(final ColumnMetadata md) {
		return createTextColumn(new TextColumn(this, md.getName()), md);
	}

	protected final TextColumn createTextColumn(final TextColumn col, final ColumnMetadata md) {
		// CLOB leaves md's size settings untouched.
		return addMetadata(col, md.ofType(Types.CLOB));
	}
	
	protected final ShortColumn createSmallIntColumn(final ColumnMetadata md) {
		return createSmallIntColumn(new ShortColumn(this, md.getName()), md);
	}

	protected final ShortColumn createSmallIntColumn(final ShortColumn col, final ColumnMetadata md) {
		return addMetadata(col, md.ofType(Types.SMALLINT).withSize(5));
	}
	
	protected final IntColumn createIntColumn(final ColumnMetadata md) {
		return createIntColumn(new IntColumn(this, md.getName()), md);
	}

	protected final IntColumn createIntColumn(final IntColumn col, final ColumnMetadata md) {
		// INTEGER gets size 10, while doubles below take only the type.
		return addMetadata(col, md.ofType(Types.INTEGER).withSize(10));
	}
	
	protected final DoubleColumn createDoubleColumn(final ColumnMetadata md) {
		return createDoubleColumn(new DoubleColumn(this, md.getName()), md);
	}

	protected final DoubleColumn createDoubleColumn(final DoubleColumn col, final ColumnMetadata md) {
		return addMetadata(col, md.ofType(Types.DOUBLE));
	}
	
}

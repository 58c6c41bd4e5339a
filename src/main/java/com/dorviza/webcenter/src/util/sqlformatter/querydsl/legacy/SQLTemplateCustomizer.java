/*
 * Shared dialect setup for QueryDSL SQL templates. A subclass supplies the SQL snippets through
 * the abstract methods, while the three functional interfaces let it pass in the template's own
 * setPrecedence, add and addCustomType methods. customize applies the changes in a fixed order: it
 * sets precedence, flattens newlines in the template's String fields, then registers extra
 * operators, operator overrides and custom literal types.
 */
package com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy;

import com.dorviza.webcenter.src.util.StringHelper;
import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;
import com.querydsl.sql.SQLTemplates;
import com.querydsl.sql.types.BytesType;
import com.querydsl.sql.types.DoubleType;
import com.querydsl.sql.types.TimestampType;
import com.querydsl.sql.types.Type;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HexFormat;

abstract class SQLTemplateCustomizer {

	/**
	 * Each interface matches one method reference taken from a templates subclass, such as
	 * this::setPrecedence.
	 */
	@FunctionalInterface
	interface SetPrecedence {
		void doIt(final int currentPrecendence, final Operator... operators);
	}

	@FunctionalInterface
	interface OperatorAdd {
		void doIt(final Operator operation, final String template);
	}

	@FunctionalInterface
	interface CustomTypeAdd {
		void doIt(final Type<?> type);
	}

	private final SetPrecedence precedenceSetter;
	private final OperatorAdd addOperator;
	private final CustomTypeAdd customTypeAdder;

	SQLTemplateCustomizer(final SetPrecedence precedenceSetter, final OperatorAdd addOprator,
			final CustomTypeAdd customTypeAdder) {
		this.precedenceSetter = precedenceSetter;
		this.addOperator = addOprator;
		this.customTypeAdder = customTypeAdder;
	}

	/**
	 * Customizes the the given template
	 *
	 * @param templates
	 *            Sqltemplate to extend
	 */
	public void customize(final SQLTemplates templates) {
		// Sets 115 as Precendece of AND, NOT, OR, XNOR and XOR
		precedenceSetter.doIt(115, Ops.AND,
				Ops.NOT,
				Ops.OR,
				Ops.XNOR,
				Ops.XOR);

		// Runs before the operator registrations below, so templates added afterwards are not
		// touched by the newline replacement.
		ReflectionUtil.replaceNewLinesWithSpaceInPrivateFields(() -> templates);

		addExtraOperators();
		overwriteOperators();
		overwriteTypes();
	}

	private void addExtraOperators() {
		// Extra operators
		addOperator.doIt(LegacyOps.BITANDEQUAL, bitAndEqualTemplate());
		addOperator.doIt(LegacyOps.DELETED_NAME, deletedNameTemplate());
		addOperator.doIt(LegacyOps.CLOB_EQUALS, clobEqualsTemplate());
		addOperator.doIt(LegacyOps.TO_TIMESTAMP, toTimestampTemplate());
		addOperator.doIt(LegacyOps.LEGACY_TO_CHAR, legacyToCharTemplate());
		addOperator.doIt(LegacyOps.TO_TIMESTAMP_FOR_UPDATEINSERT, toTimestampForInsertUpdateTemplate());

	}

	private void overwriteOperators() {
		// Overwritten to have their own impl
		addOperator.doIt(Ops.ALIAS, aliasTemplate());
		addOperator.doIt(Ops.SUBSTR_2ARGS, substringTemplate());

		// like operators are special
		Arrays.stream(LikeOverride.values())
				.forEach(likeOverride -> addOperator.doIt(likeOverride.ops, likeOverride.pattern));
	}

	private void overwriteTypes() {
		// Now overwrite the used Types with their own literals
		this.customTypeAdder.doIt(new TimestampType() {
			@Override
			public String getLiteral(final Timestamp value) {
				// The subclass format is fetched on every literal, so each timestamp literal is
				// formatted with a fresh formatter.
				return SQLTemplateCustomizer.this.timestampToLiteralFormat().format(value);
			}
		});
		this.customTypeAdder.doIt(new DoubleType() {
			@Override
			public String getLiteral(final Double value) {
				return StringHelper.convertDoubleToString(value);
			}
		});
		this.customTypeAdder.doIt(new PreparedPlaceholderType());
		this.customTypeAdder.doIt(new BytesType() {

			@Override
			public String getLiteral(final byte[] value) {
				// The database-specific literal is built from the bytes as hex digits, so no charset
				// can change them.
				return SQLTemplateCustomizer.this.bytesTypeLiteral(HexFormat.of().withUpperCase().formatHex(value));
			}
		});
		// The current timestamp literal is read once, when the types are registered.
		this.customTypeAdder.doIt(new CurrentTimestampType(currentTimestampTypeLiteral()));
	}

	/**
	 * Each template uses {0}, {1} and so on for the operator's arguments, in the order the
	 * operator receives them.
	 */
	protected abstract String bitAndEqualTemplate();

	protected abstract String deletedNameTemplate();

	protected abstract String clobEqualsTemplate();

	protected abstract String toTimestampTemplate();

	protected abstract String legacyToCharTemplate();

	protected abstract String toTimestampForInsertUpdateTemplate();

	protected abstract String aliasTemplate();

	protected abstract String substringTemplate();

	protected abstract SimpleDateFormat timestampToLiteralFormat();

	protected abstract String bytesTypeLiteral(final String str);

	protected abstract String currentTimestampTypeLiteral();

}

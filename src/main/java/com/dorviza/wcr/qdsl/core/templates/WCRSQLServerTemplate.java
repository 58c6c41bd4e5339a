package com.dorviza.wcr.qdsl.core.templates;

import com.querydsl.sql.SQLServer2012Templates;
import com.querydsl.sql.SQLTemplates;

import java.lang.reflect.Field;
import java.util.Set;

public class WCRSQLServerTemplate extends SQLServer2012Templates {

	/**
	 * Querydsl's SQL Server 2012 keyword set, read by reflection because the field is not public.
	 */
	private final static Set<String> qdslKeywords;
	static {
		try {
			Class<?> aClass = SQLTemplates.class.getClassLoader().loadClass("com.querydsl.sql.Keywords");
			Field sqlserver2012 = aClass.getDeclaredField("SQLSERVER2012");
			sqlserver2012.setAccessible(true);
			qdslKeywords = (Set<String>)sqlserver2012.get(null);
		} catch (Exception e) {
			// A lookup failure aborts class initialization, so no instance is built without the
			// keyword set.
			throw new RuntimeException(e);
		}
	}

    public  WCRSQLServerTemplate() {
        super();
		new SQLTemplateCustomizer( (op, template, precedence) -> this.add(op, template, precedence) ) {
			// No upper() here, so these comparisons are only as case-insensitive as the database
			// comparison is.
			@Override protected String notEqualsIgnoreCase() { return "{0} != {1}"; }
			@Override protected String equalsIgnoreCase() { return "{0} = {1}"; }
			@Override protected String likeIgnoreCase() { return "{0} like {1}"; }
			@Override protected String startsWithIgnoreCase() { return "{0} like {1%%} escape '\\'"; }
			@Override protected String bitAndTemplate() { return "{0} & {1}"; }
		}.customize(this);

		// prevent Ordering nullsFirst
		this.setNullsFirst("");
		// Empty strings drop both null-ordering suffixes from ORDER BY.
		this.setNullsLast("");
    }

	// Quotes identifiers that are not plain names or that match a keyword in upper case
	protected boolean requiresQuotes(String identifier, boolean precededByDot) {
		// Check if the first character is a valid starting character
		char firstChar = identifier.charAt(0);
		// charAt(0) above throws on an empty identifier, so reaching here means it has at least
		// one character.
		if (!(Character.isLetter(firstChar) || firstChar == '_')) {
			return true;
		}

		// Check if all characters in the string are valid identifier characters
		for (char c : identifier.toCharArray()) {
			if (!(Character.isLetterOrDigit(c) || c == '_')) {
				return true;
			}
		}

		// After a dot, as in table.column, reserved words stay unquoted when the dialect allows
		// it.
		if (precededByDot && this.isSupportsUnquotedReservedWordsAsIdentifier()) {
			return false;
		}

		// The set is matched in upper case, so "order" becomes ORDER and gets quoted.
		return qdslKeywords.contains(identifier.toUpperCase());
	}

}

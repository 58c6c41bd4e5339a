/*
 * PostgreSQL dialect built like the Oracle one: upper() on both operands for case-insensitive
 * equality and like, and the & operator for bitwise and.
 */
package com.dorviza.wcr.qdsl.core.templates;

import com.querydsl.sql.PostgreSQLTemplates;

public class WCRPostgreSQLTemplate extends PostgreSQLTemplates {

    public  WCRPostgreSQLTemplate() {
        super();

        new SQLTemplateCustomizer( (op, template, precedence) -> this.add(op, template, precedence) ) {
			@Override protected String equalsIgnoreCase() { return "upper({0}) = upper({1})"; }
			@Override protected String notEqualsIgnoreCase() { return "upper({0}) != upper({1})"; }
			@Override protected String likeIgnoreCase() { return "upper({0}) like upper({1})"; }
			// Starts-with declares backslash as the escape character for the prefix pattern built
			// from the second operand.
			@Override protected String startsWithIgnoreCase() { return "upper({0}) like upper({1%%}) escape '\\'"; }
			@Override protected String bitAndTemplate() { return "{0} & {1}"; }
		}.customize(this);
    }

}

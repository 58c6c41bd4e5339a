/*
 * Oracle dialect that overrides the parent's defaults right after its constructor runs.
 * Comparisons ignore case by applying upper() to both operands, and bitwise and renders as
 * Oracle's BITAND function.
 */
package com.dorviza.wcr.qdsl.core.templates;

import com.querydsl.sql.OracleTemplates;

public class WCROracleTemplate extends OracleTemplates {

    public  WCROracleTemplate() {
        super();

		new SQLTemplateCustomizer( (op, template, precedence) -> this.add(op, template, precedence) ) {
			@Override	protected String equalsIgnoreCase() { return "upper({0}) = upper({1})"; }
			@Override	protected String notEqualsIgnoreCase() { return "upper({0}) != upper({1})"; }
			@Override	protected String likeIgnoreCase() { return "upper({0}) like upper({1})"; }
			@Override	protected String startsWithIgnoreCase() { return "upper({0}) like upper({1%%}) escape '\\'"; }
			@Override	protected String bitAndTemplate() { return "BITAND({0}, {1})"; }
		}.customize(this);
    }
}

/*
 * Registers one shared set of operator templates on a Querydsl SQLTemplates. customize reads
 * existing precedences from the templates and passes each operator, its SQL text and a precedence
 * to the callback given at construction. Subclasses supply only the dialect text for
 * case-insensitive comparison, like, starts-with and bitwise and, while both union templates are
 * fixed here.
 */
package com.dorviza.wcr.qdsl.core.templates;

import com.querydsl.core.types.Operator;
import com.querydsl.core.types.Ops;
import com.querydsl.sql.SQLOps;
import com.querydsl.sql.SQLTemplates;

abstract class SQLTemplateCustomizer {

	@FunctionalInterface
	interface OperatorAdd {
		void doIt(Operator op, String template, int precedence);
	}

	private final OperatorAdd addOperator;

	public SQLTemplateCustomizer(OperatorAdd addOperator) {
		this.addOperator = addOperator;
	}

	public void customize(SQLTemplates templates) {
		// Not-equals ignoring case reuses this equals precedence, so the two operators bind alike
		// when nested in larger expressions.
		int equalsIgnoreCasePrecendence = templates.getPrecedence(Ops.EQ_IGNORE_CASE);

		addOperator.doIt(Ops.EQ_IGNORE_CASE, equalsIgnoreCase(), equalsIgnoreCasePrecendence);
		addOperator.doIt(ExtendedOps.NE_IGNORE_CASE, notEqualsIgnoreCase(), equalsIgnoreCasePrecendence);

		// Bitwise and has no precedence of its own here and borrows the one of logical AND.
		addOperator.doIt(ExtendedOps.BIT_AND, bitAndTemplate(), templates.getPrecedence(Ops.AND));

		addOperator.doIt(Ops.LIKE_IC, likeIgnoreCase(), templates.getPrecedence(Ops.LIKE_IC));

		addOperator.doIt(Ops.STARTS_WITH_IC, startsWithIgnoreCase(), templates.getPrecedence(Ops.STARTS_WITH_IC));

		addOperator.doIt(SQLOps.UNION, "{0} union {1}", templates.getPrecedence(SQLOps.UNION));
		addOperator.doIt(SQLOps.UNION_ALL, "{0} union all {1}", templates.getPrecedence(SQLOps.UNION_ALL));
	}

	protected abstract String equalsIgnoreCase();
	protected abstract String notEqualsIgnoreCase();
	protected abstract String likeIgnoreCase();
	protected abstract String startsWithIgnoreCase();
	protected abstract String bitAndTemplate();
}

/*
 * Describes a two-column view for Querydsl SQL queries: both columns hold object IDs and are
 * flagged not null, and a shared TABLE instance serves queries that need no variable of their own.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

public class QChiliSetupForDocVersionView extends WRelationalPath<QChiliSetupForDocVersionView> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "CHILI_SETUP_FOR_DOCVERSION";

	public static final QChiliSetupForDocVersionView TABLE = new QChiliSetupForDocVersionView();

	/**
	 * Indexes 1 and 2 give each column's position in the view's column metadata, following
	 * declaration order.
	 */
	public final ObjectIDColumn setupID = createObjectIDColumn(named("SETUP_ID").notNull().withIndex(1));
	public final ObjectIDColumn docversionID = createObjectIDColumn(named("DOCVERSION_ID").notNull().withIndex(2));

	public QChiliSetupForDocVersionView(String variable) {
		super(QChiliSetupForDocVersionView.class, variable, TABLE_NAME);
	}

	public QChiliSetupForDocVersionView() {
		super(QChiliSetupForDocVersionView.class, TABLE_NAME);
	}
}
